/*
 * Declares Retrofit endpoints for a site's inspections: paged listing, single reads, approval
 * crews, and PUT calls that apply, approve, cancel, attach documents, and update or save an
 * inspection. Every path sits under the site id, and each method returns an RxJava Observable. PUT
 * bodies are serialized by the converter configured on the Retrofit instance.
 */
package jp.evralin.dandoliworks.domain.repositories

import io.reactivex.Observable
import jp.evralin.dandoliworks.domain.models.ApprovalCrew
import jp.evralin.dandoliworks.domain.models.ApproveComment
import jp.evralin.dandoliworks.domain.models.Inspection
import jp.evralin.dandoliworks.domain.models.NewInspectionDocuments
import jp.evralin.dandoliworks.domain.models.NewInspectionItem
import jp.evralin.dandoliworks.domain.models.NewInspectionUploadDocuments
import jp.evralin.dandoliworks.domain.repositories.response.ListResponseData
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData
import jp.evralin.dandoliworks.domain.repositories.response.ResponseDataWithError
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface InspectionApiService {

    /**
     * limit defaults to 40 when the caller omits it, as InspectionRepository does.
     */
    @GET("sites/{site_id}/site_inspections")
    fun getSiteInspections(
        @Path("site_id") siteId: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int = 40
    ): Observable<ListResponseData<List<Inspection>>>

    @GET("sites/{site_id}/site_inspections/{site_inspections_id}")
    fun getSiteInspection(
        @Path("site_id") siteId: Int,
        @Path("site_inspections_id") siteInspectionId: Int
    ): Observable<ResponseData<Inspection>>

    @GET("sites/{siteId}/site_inspections/{siteInspectionId}/approval_crews")
    fun getApprovalCrews(
        @Path("siteId") siteId: Int,
        @Path("siteInspectionId") siteInspectionId: Int
    ): Observable<ResponseData<List<ApprovalCrew>>>

    /**
     * Apply, approve and cancel answer with ResponseDataWithError, while the two document uploads
     * answer with ResponseData.
     */
    @PUT("sites/{siteId}/site_inspections/{siteInspectionId}/apply")
    fun putApply(
        @Path("siteId") siteId: Int,
        @Path("siteInspectionId") siteInspectionId: Int
    ): Observable<ResponseDataWithError<Any>>

    /**
     * Approve and cancel send the comment in an ApproveComment body, while apply sends no body.
     */
    @PUT("sites/{siteId}/site_inspections/{siteInspectionId}/approve")
    fun putApprove(
        @Path("siteId") siteId: Int,
        @Path("siteInspectionId") siteInspectionId: Int,
        @Body comment: ApproveComment
    ): Observable<ResponseDataWithError<Any>>

    @PUT("sites/{siteId}/site_inspections/{siteInspectionId}/cancel")
    fun putCancel(
        @Path("siteId") siteId: Int,
        @Path("siteInspectionId") siteInspectionId: Int,
        @Body comment: ApproveComment
    ): Observable<ResponseDataWithError<Any>>

    @PUT("sites/{siteId}/site_inspections/{siteInspectionId}/update_documents")
    fun putInspectionUploadDocuments(
        @Path("siteId") siteId: Int,
        @Path("siteInspectionId") siteInspectionId: Int,
        @Body documents: NewInspectionUploadDocuments
    ): Observable<ResponseData<Any>>

    @PUT("sites/{siteId}/site_inspections/{siteInspectionId}/documents")
    fun putInspectionDocuments(
        @Path("siteId") siteId: Int,
        @Path("siteInspectionId") siteInspectionId: Int,
        @Body documents: NewInspectionDocuments
    ): Observable<ResponseData<Any>>

    /**
     * Update and save PUT the same NewInspectionItem. Save targets the /save sub-path, and its
     * response type is ResponseData rather than ResponseDataWithError.
     */
    @PUT("sites/{site_id}/site_inspections/{id}")
    fun putSiteInspections(
        @Path("site_id") siteId: Int, @Path("id") id: Int,
        @Body inspectionItem: NewInspectionItem
    ): Observable<ResponseDataWithError<Inspection>>

    @PUT("sites/{site_id}/site_inspections/{id}/save")
    fun saveSiteInspections(
        @Path("site_id") siteId: Int, @Path("id") id: Int,
        @Body inspectionItem: NewInspectionItem
    ): Observable<ResponseData<Inspection>>

}
