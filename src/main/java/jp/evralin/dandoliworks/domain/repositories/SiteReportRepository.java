/*
 * Wraps SiteReportApiService in Observables for reading, creating, editing, deleting and
 * reordering construction reports and their details. Each method applies retry(1), delivers on the
 * Android main thread and subscribes on the io scheduler. The reads unwrap the payload with
 * getData(), while the writes keep the ResponseDataWithError wrapper for callers to inspect. The
 * create and update methods take their path ids from the model object itself.
 */
package jp.evralin.dandoliworks.domain.repositories;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import jp.evralin.dandoliworks.domain.models.NewReport;
import jp.evralin.dandoliworks.domain.models.NewReportDetail;
import jp.evralin.dandoliworks.domain.models.Report;
import jp.evralin.dandoliworks.domain.models.ReportDetail;
import jp.evralin.dandoliworks.domain.models.SiteReportSummary;
import jp.evralin.dandoliworks.domain.models.SiteReportTemplate;
import jp.evralin.dandoliworks.domain.models.UpdReportDetail;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseDataWithError;

public final class SiteReportRepository {
    public static final Companion Companion = new Companion();
    private final SiteReportApiService apiService;

    public SiteReportRepository(SiteReportApiService apiService) {
        this.apiService = apiService;
    }

    /**
     * Emits only the summary list taken from the envelope.
     */
    public final Observable<List<SiteReportSummary>> getReportSummaryList(int siteId) {
        // requests at most 100 summaries
        Observable<List<SiteReportSummary>> result = apiService.getReportSummaryList(siteId, 100)
                .retry(1)
                .map(it -> it.getData())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        return result;
    }

    /**
     * Backed by the getReportDetailList endpoint and unwrapped to a single Report.
     */
    public final Observable<Report> getReport(int siteId, int reportId) {
        Observable<Report> result = apiService.getReportDetailList(siteId, reportId)
                .retry(1)
                .map(it -> it.getData())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        return result;
    }

    /**
     * The site id comes from newReport.getSite_id(), so that field must be set. A failed request
     * is resubscribed once, which can send the POST again.
     */
    public final Observable<ResponseDataWithError<Report>> createReport(NewReport newReport) {
        Observable<ResponseDataWithError<Report>> result = apiService.createReport(newReport.getSite_id(), newReport)
                .retry(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        return result;
    }

    public final Observable<ResponseDataWithError<ReportDetail>> createReportDetail(NewReportDetail detail) {
        // The identity map passes each response through unchanged; site and report ids are read
        // from the detail.
        Observable<ResponseDataWithError<ReportDetail>> result = apiService.createDetail(detail.getSite_id(), detail.getReport_id(), detail)
                .retry(1)
                .map(it -> it)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        return result;
    }

    public final Observable<ResponseDataWithError<ReportDetail>> updateReportDetail(UpdReportDetail detail) {
        // The site, report and detail ids all come from the UpdReportDetail, which is also the
        // request body.
        Observable<ResponseDataWithError<ReportDetail>> result = apiService.updateDetail(detail.getSite_id(), detail.getReport_id(), detail.getDetail_id(), detail)
                .retry(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        return result;
    }

    /**
     * Takes explicit ids, unlike the create and update methods.
     */
    public final Observable<ResponseDataWithError<Object>> deleteReportDetail(int siteId, int reportId, int detailId) {
        Observable<ResponseDataWithError<Object>> result = apiService.deleteDetail(siteId, reportId, detailId)
                .retry(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        return result;
    }

    /**
     * Unwraps the template list for the given site.
     */
    public final Observable<List<SiteReportTemplate>> getReportTemplateList(int siteId) {
        Observable<List<SiteReportTemplate>> result = apiService.getReportTemplateList(siteId)
                .retry(1)
                .map(it -> it.getData())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        return result;
    }

    /**
     * id fills the report_id path slot, and the list order is the order sent to the server.
     */
    public final Observable<ResponseDataWithError<Object>> changeDetailOrder(int siteId, int id, List<Integer> list) {
        Observable<ResponseDataWithError<Object>> result = apiService.changeDetailOrder(siteId, id, list)
                .retry(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        return result;
    }

    /**
     * Has only a private constructor, so the static Companion field holds the only instance; it
     * has no members.
     */
    public static final class Companion {
        private Companion() {}
    }
}
