/*
 * Declares the site construction report endpoints as a Retrofit interface whose calls return
 * RxJava Observables. Relative paths resolve against the Retrofit base URL, @Path values fill the
 * braces, and @Query values become query parameters. The reads return ResponseData or
 * ListResponseData, while every write returns ResponseDataWithError.
 */
package jp.evralin.dandoliworks.domain.repositories;

import io.reactivex.Observable;

import java.util.List;

import jp.evralin.dandoliworks.domain.models.NewReport;
import jp.evralin.dandoliworks.domain.models.NewReportDetail;
import jp.evralin.dandoliworks.domain.models.Report;
import jp.evralin.dandoliworks.domain.models.ReportDetail;
import jp.evralin.dandoliworks.domain.models.SiteReportSummary;
import jp.evralin.dandoliworks.domain.models.SiteReportTemplate;
import jp.evralin.dandoliworks.domain.models.UpdReportDetail;
import jp.evralin.dandoliworks.domain.repositories.response.ListResponseData;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseDataWithError;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SiteReportApiService {
    /**
     * limit is sent as a query parameter; the repository passes 100.
     */
    @GET("sites/{site_id}/construction_reports")
    Observable<ListResponseData<List<SiteReportSummary>>> getReportSummaryList(
            @Path("site_id") int siteId,
            @Query("limit") int limit);

    /**
     * Fetches one Report by site and report id, not a list.
     */
    @GET("sites/{site_id}/construction_reports/{report_id}")
    Observable<ResponseData<Report>> getReportDetailList(@Path("site_id") int siteId,
                                                    @Path("report_id") int report_id);

    /**
     * The NewReport body is serialized by the Retrofit converter; the site id is also sent in the
     * path.
     */
    @POST("sites/{site_id}/construction_reports")
    Observable<ResponseDataWithError<Report>> createReport(
            @Path("site_id") int siteId,
            @Body NewReport newReport);

    @POST("sites/{site_id}/construction_reports/{report_id}/details")
    Observable<ResponseDataWithError<ReportDetail>> createDetail(
            @Path("site_id") int siteId,
            @Path("report_id") int reportId,
            @Body NewReportDetail detail);

    /**
     * Three path ids select the detail, and the UpdReportDetail body carries the new values.
     */
    @PUT("sites/{site_id}/construction_reports/{report_id}/details/{detail_id}")
    Observable<ResponseDataWithError<ReportDetail>> updateDetail(
            @Path("site_id") int siteId,
            @Path("report_id") int reportId,
            @Path("detail_id") int detailId,
            @Body UpdReportDetail detail);

    /**
     * DELETE with no body; the reply has no typed payload.
     */
    @DELETE("sites/{site_id}/construction_reports/{report_id}/details/{detail_id}")
    Observable<ResponseDataWithError<Object>> deleteDetail(
            @Path("site_id") int siteId,
            @Path("report_id") int reportId,
            @Path("detail_id") int detailId);

    /**
     * The site id travels as a query parameter here, not in the path.
     */
    @GET("site_construction_report_templates")
    Observable<ListResponseData<List<SiteReportTemplate>>> getReportTemplateList(@Query("site_id") int siteId);

    /**
     * Form encoding sends each list element as its own sort_idx[] field in list order, so [3, 1,
     * 2] becomes sort_idx[]=3, sort_idx[]=1, sort_idx[]=2.
     */
    @FormUrlEncoded
    @PUT("sites/{site_id}/construction_reports/{report_id}/sort")
    Observable<ResponseDataWithError<Object>> changeDetailOrder(
            @Path("site_id") int siteId,
            @Path("report_id") int reportId,
            @Field("sort_idx[]") List<Integer> sortIndexes);
}
