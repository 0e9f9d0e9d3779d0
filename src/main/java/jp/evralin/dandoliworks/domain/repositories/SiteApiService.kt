/*
 * Declares the Retrofit HTTP API for construction sites and the data hung off them: site lists and
 * details, casts, workers, managers, offices and comments with their mitayo marks. Each method
 * maps to one relative endpoint and returns an RxJava Observable of a response envelope, so no
 * request is sent until a caller subscribes. Reads mostly come back as ListResponseData, and most
 * writes as ResponseDataWithError. Site ids travel as Int path values, while comment ids, and the
 * site id for image edits, travel as String.
 */
package jp.evralin.dandoliworks.domain.repositories

import io.reactivex.Observable

import jp.evralin.dandoliworks.domain.models.Cast
import jp.evralin.dandoliworks.domain.models.Comment
import jp.evralin.dandoliworks.domain.models.CrewIds
import jp.evralin.dandoliworks.domain.models.ListNewSiteCast
import jp.evralin.dandoliworks.domain.models.Manager
import jp.evralin.dandoliworks.domain.models.Mitayo
import jp.evralin.dandoliworks.domain.models.NewComment
import jp.evralin.dandoliworks.domain.models.NewManager
import jp.evralin.dandoliworks.domain.models.NewNotification
import jp.evralin.dandoliworks.domain.models.Owner
import jp.evralin.dandoliworks.domain.models.Selection
import jp.evralin.dandoliworks.domain.models.Site
import jp.evralin.dandoliworks.domain.models.SiteCast
import jp.evralin.dandoliworks.domain.models.SiteImage
import jp.evralin.dandoliworks.domain.models.Worker
import jp.evralin.dandoliworks.domain.repositories.response.ListResponseData
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData
import jp.evralin.dandoliworks.domain.repositories.response.ResponseDataWithError

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface SiteApiService {
    /**
     * Both parameters have defaults, so a bare call fetches page 1 with 20 sites.
     */
    @GET("recentsites")
    fun getRecentSiteList(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20
    ): Observable<ListResponseData<List<Site>>>


    @GET("sites")
    fun getSiteList(
        @Query("dashboard") dashboard: String?,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("status[]") status: List<Int>?,
        @Query("keyword") keyword: String?,
        @Query("admin_id[]") adminIds: List<Int>?,
        @Query("sub_admin_id[]") subAdminIds: List<Int>?,
        @Query("partner_id[]") partnerIds: List<Int>?,
        @Query("type_id[]") typeIds: List<Int>?,
        @Query("office_id[]") officeIds: List<Int>?,
        @Query("construction_date_from") constructionDateFrom: String?,
        @Query("construction_date_to") constructionDateTo: String?,
        @Query("complete_date_from") completeDateFrom: String?,
        @Query("complete_date_to") completeDateTo: String?,
        @Query("order") order: String?,
        @Query("prime_contract_place") primeContractPlace: String?,
        @Query("in_house_only") inHouseOnly: String?
    ): Observable<ListResponseData<List<Site>>>

    /**
     * A single site still comes back in the ListResponseData envelope, the same type the list
     * calls use.
     */
    @GET("sites/{site_id}")
    fun getSite(
        @Path("site_id") siteId: Int
    ): Observable<ListResponseData<Site>>

    /**
     * The body is a NewNotification, not a Site, yet the reply is typed as a Site envelope.
     */
    @PUT("sites/{site_id}/note")
    fun putMessage(
        @Path("site_id") siteId: Int,
        @Body site: NewNotification
    ): Observable<ListResponseData<Site>>

    @PUT("sites/{site_id}")
    fun putSite(
        @Path("site_id") siteId: Int,
        @Body site: Site
    ): Observable<ResponseDataWithError<Site>>

    /**
     * Unlike the other site calls, the id is a String here. The whole image list is serialized as
     * one JSON array body.
     */
    @PUT("sites/{site_id}/owner_site_images")
    fun editSiteImages(
        @Path("site_id") siteId: String,
        @Body siteImages: List<SiteImage>
    ): Observable<ResponseDataWithError<Site>>

    @PUT("sites/{site_id}/owners/{owner_id}")
    fun putOwner(
        @Path("site_id") siteId: Int,
        @Path("owner_id") ownerId: Int,
        @Body owner: Owner
    ): Observable<ResponseDataWithError<Owner>>

    /**
     * PUT takes one SiteCast, while the POST below takes a ListNewSiteCast wrapper. Both type the
     * payload as Any, so callers can only inspect the envelope.
     */
    @PUT("sites/{site_id}/casts")
    fun putSiteCasts(
        @Path("site_id") siteId: Int,
        @Body siteCast: SiteCast
    ): Observable<ResponseDataWithError<Any>>

    @POST("sites/{site_id}/casts")
    fun postSiteCast(
        @Path("site_id") siteId: Int,
        @Body siteCasts: ListNewSiteCast
    ): Observable<ResponseDataWithError<Any>>

    @GET("sites/{site_id}/casts")
    fun getSiteCasts(
        @Path("site_id") siteId: Int
    ): Observable<ListResponseData<List<SiteCast>>>

    @GET("sites/{site_id}/unworkers")
    fun getUnWorkers(
        @Path("site_id") siteId: Int?,
        @Query("company") company: String?,
        @Query("name") name: String?,
        @Query("office_id") officeId: Int?,
        @Query("tag_id") tagId: Int?,
        @Query("user_code") userCode: String?,
        @Query("page") page: Int?,
        @Query("limit") limit: Int = 20
    ): Observable<ListResponseData<ArrayList<Worker>>>

    /**
     * Page and limit default to null, so they are left out of the URL unless the caller supplies
     * them.
     */
    @GET("select/uncasts")
    fun getUnCasts(
        @Query("site_id") siteId: Int,
        @Query("cast_id") castId: Int,
        @Query("page") page: Int? = null,
        @Query("limit") limit: Int? = null
    ): Observable<ListResponseData<List<Selection>>>

    @GET("sites/{site_id}/unmanagers")
    fun getUnManagers(
        @Path("site_id") siteId: Int
    ): Observable<ListResponseData<ArrayList<Selection>>>

    @POST("sites/{site_id}/managers")
    fun addManager(
        @Path("site_id") siteId: Int,
        @Body manager: NewManager
    ): Observable<ResponseData<ArrayList<Manager>>>

    /**
     * Bulk removal is a POST with the CrewIds in the body. Removing a single worker uses a DELETE
     * with the id in the path.
     */
    @POST("sites/{site_id}/workers/delete")
    fun deleteWorkers(
        @Path("site_id") siteId: Int,
        @Body crewIds: CrewIds
    ): Observable<ResponseDataWithError<Any>>

    /**
     * Returns the same envelope as the bulk removal above, so callers can treat both calls alike.
     */
    @DELETE("sites/{site_id}/workers/{worker_id}")
    fun deleteWorker(
        @Path("site_id") siteId: Int,
        @Path("worker_id") workerId: Int
    ): Observable<ResponseDataWithError<Any>>

    /**
     * Same filtering rules as getUnWorkers: null filters are dropped, a null site id fails, and
     * limit defaults to 20.
     */
    @GET("sites/{site_id}/workers")
    fun getSiteWorkers(
        @Path("site_id") siteId: Int?,
        @Query("office_id") officeId: Int?,
        @Query("tag_id") tagId: Int?,
        @Query("company") company: String?,
        @Query("company_id") companyId: Int?,
        @Query("name") name: String?,
        @Query("user_code") userCode: String?,
        @Query("page") page: Int?,
        @Query("limit") limit: Int = 20
    ): Observable<ListResponseData<ArrayList<Worker>>>

    /**
     * Adding uses the same CrewIds body as the bulk delete, but returns a plain ResponseData.
     */
    @POST("sites/{site_id}/workers")
    fun addWorker(
        @Path("site_id") siteId: Int,
        @Body crewIds: CrewIds
    ): Observable<ResponseData<Any>>

    @GET("sites/{site_id}/managers")
    fun getSiteManagers(
        @Path("site_id") siteId: Int
    ): Observable<ListResponseData<ArrayList<Manager>>>

    @HTTP(method = "DELETE", path = "sites/{site_id}/managers", hasBody = true)
    fun deleteManager(
        @Path("site_id") siteId: Int,
        @Body manager: Manager
    ): Observable<ResponseDataWithError<Any>>

    @GET("select/offices")
    fun getOffices(): Observable<ListResponseData<ArrayList<Selection>>>

    @DELETE("sites/{site_id}/casts/{site_cast_id}")
    fun deleteSiteCast(
        @Path("site_id") siteId: Int,
        @Path("site_cast_id") siteCastId: Int
    ): Observable<ResponseDataWithError<Any>>

    /**
     * Keyed by comment id alone, with no site id in the path.
     */
    @GET("site_comments/{comment_id}/mitayo")
    fun getMitayo(
        @Path("comment_id") commentId: String
    ): Observable<ListResponseData<ArrayList<Mitayo>>>

    @GET("casts")
    fun getCasts(): Observable<ResponseData<List<Cast>>>

    /**
     * Limit comes before page and defaults to 10. A caller who wants the default must pass page by
     * name.
     */
    @GET("sites/{site_id}/comments")
    fun getComments(
        @Path("site_id") siteId: Int,
        @Query("limit") limit: Int = 10,
        @Query("page") page: Int
    ): Observable<ListResponseData<ArrayList<Comment>>>

    /**
     * Adding and editing both send a NewComment, and both type the payload as Any.
     */
    @POST("sites/{site_id}/comments")
    fun addComment(
        @Path("site_id") siteId: Int,
        @Body comment: NewComment
    ): Observable<ResponseDataWithError<Any>>

    @PUT("sites/{site_id}/comments/{comment_id}")
    fun editComment(
        @Path("site_id") siteId: Int,
        @Path("comment_id") commentId: String,
        @Body comment: NewComment
    ): Observable<ResponseDataWithError<Any>>

    @DELETE("sites/{site_id}/comments/{comment_id}")
    fun deleteComment(
        @Path("site_id") siteId: Int,
        @Path("comment_id") commentId: String
    ): Observable<ResponseDataWithError<Any>>

    /**
     * Takes no body. The comment id in the path is the only input, and the same holds for the
     * release call below.
     */
    @POST("site_comments/{comment_id}/mitayo")
    fun mitayoDone(
        @Path("comment_id") commentId: String
    ): Observable<ResponseDataWithError<Any>>

    @POST("site_comments/{comment_id}/mitayo/release")
    fun releaseMitayo(
        @Path("comment_id") commentId: String
    ): Observable<ResponseDataWithError<Any>>

    /**
     * Returns the site's crew as Selection entries rather than full Worker objects.
     */
    @GET("sites/{site_id}/crews")
    fun getSiteCrewList(@Path("site_id") siteId: Int): Observable<ListResponseData<ArrayList<Selection>>>

}
