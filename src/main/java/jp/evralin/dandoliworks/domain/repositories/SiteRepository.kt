/*
 * Wraps each call of a site API service in one reactive pipeline, so callers get comments, casts,
 * workers, managers, owners and sites without handling threads themselves. Every method takes the
 * Observable the service returns, adds a single retry, subscribes on the IO scheduler and delivers
 * results on the Android main thread. Some methods pass the response envelope through, while
 * others map it down to its data field. The class keeps no state beyond the service it is given,
 * so its methods need no call order of their own.
 */
package jp.evralin.dandoliworks.domain.repositories

import io.reactivex.Observable

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import jp.evralin.dandoliworks.domain.models.Cast
import jp.evralin.dandoliworks.domain.models.Comment
import jp.evralin.dandoliworks.domain.models.CrewIds
import jp.evralin.dandoliworks.domain.models.ListNewSiteCast
import jp.evralin.dandoliworks.domain.models.Manager
import jp.evralin.dandoliworks.domain.models.Mitayo
import jp.evralin.dandoliworks.domain.models.NewComment
import jp.evralin.dandoliworks.domain.models.NewManager
import jp.evralin.dandoliworks.domain.models.NewNotification
import jp.evralin.dandoliworks.domain.models.NewSiteCast
import jp.evralin.dandoliworks.domain.models.Owner
import jp.evralin.dandoliworks.domain.models.Selection
import jp.evralin.dandoliworks.domain.models.Site
import jp.evralin.dandoliworks.domain.models.SiteCast
import jp.evralin.dandoliworks.domain.models.Worker
import jp.evralin.dandoliworks.domain.repositories.response.ListResponseData
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData
import jp.evralin.dandoliworks.domain.repositories.response.ResponseDataWithError

/**
 * Each method uses the same operator order. Because retry(1) comes first, an error makes the
 * service Observable be subscribed once more, giving at most two attempts, and only a second
 * failure reaches the subscriber. subscribeOn(Schedulers.io()) applies to the subscription
 * wherever it stands in the chain, so the service Observable is subscribed on an IO thread.
 * observeOn(AndroidSchedulers.mainThread()) hands items and errors to the main thread, where UI
 * code can use them.
 */
class SiteRepository(private val apiService: SiteApiService) {

    /**
     * Returns the whole ListResponseData envelope rather than its data, so the caller reads the
     * comment list and the other envelope fields itself; siteId is passed by position and page by
     * name.
     */
    fun getComments(siteId: Int, page: Int): Observable<ListResponseData<ArrayList<Comment>>> {
        return apiService.getComments(siteId, page = page)
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * The map step runs after retry, so unwrapping happens only on a response that arrived, and
     * subscribers receive just the list of Mitayo entries, not the envelope.
     */
    fun getMitayo(commentId: String): Observable<ArrayList<Mitayo>> {
        return apiService.getMitayo(commentId)
            .retry(1)
            .map { it.data }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * A failed request is sent once more because of retry(1), so the server can receive this
     * action twice if the first attempt reached it before the error.
     */
    fun mitayoDone(commentId: String): Observable<ResponseDataWithError<Any>> {
        return apiService.mitayoDone(commentId)
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * Like mitayoDone, the envelope is passed through unmapped, unlike getMitayo, which keeps only
     * the data.
     */
    fun releaseMitayo(commentId: String): Observable<ResponseDataWithError<Any>> {
        return apiService.releaseMitayo(commentId)
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * Keeps only the data field, so subscribers get the site's crew as a list of Selection items.
     */
    fun getSiteCrewList(siteId: Int): Observable<ArrayList<Selection>> {
        return apiService.getSiteCrewList(siteId)
            .retry(1)
            .map { it.data }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun getOffice(): Observable<ListResponseData<ArrayList<Selection>>> {
        return apiService.getOffices()
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun getCasts(): Observable<ResponseData<List<Cast>>> {
        return apiService.getCasts()
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * The service takes a list body, so the single cast is wrapped in a one-element list; a retry
     * sends that same wrapper object again.
     */
    fun postSiteCast(siteId: Int, newSiteCast: NewSiteCast): Observable<ResponseDataWithError<Any>> {
        val list = ListNewSiteCast(mutableListOf(newSiteCast))
        return apiService.postSiteCast(siteId, list)
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun getSiteCasts(siteId: Int): Observable<ListResponseData<List<SiteCast>>> {
        return apiService.getSiteCasts(siteId)
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * Both ids go to the service as given, and the result envelope is returned unmapped.
     */
    fun deleteSiteCast(siteId: Int, siteCastId: Int): Observable<ResponseDataWithError<Any>> {
        return apiService.deleteSiteCast(siteId, siteCastId)
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * The cast in the map step checks only the outer ListResponseData class at runtime, since
     * generic arguments are erased; the element type is first checked when a caller reads a
     * Worker. Every filter defaults to null so callers name only the ones they use, but page has
     * no default and must always be given.
     */
    fun getWorkers(
        siteId: Int,
        officeId: Int? = null,
        tagId: Int? = null,
        company: String? = null,
        companyId: Int? = null,
        name: String? = null,
        userCode: String? = null,
        page: Int
    ): Observable<ListResponseData<ArrayList<Worker>>> {
        // Each filter is passed to the service parameter of the same name, so office_id, tag_id,
        // company, company_id, name and user_code each reach the query key they name.
        return apiService.getSiteWorkers(
            siteId,
            officeId = officeId,
            tagId = tagId,
            company = company,
            companyId = companyId,
            name = name,
            userCode = userCode,
            page = page
        )
            .retry(1)
            .map { it as ListResponseData<ArrayList<Worker>> }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * page and limit may be null and are forwarded unchanged; this method adds no default of its
     * own.
     */
    fun getUnCasts(
        siteId: Int,
        castId: Int,
        page: Int?,
        limit: Int?
    ): Observable<ListResponseData<List<Selection>>> {
        return apiService.getUnCasts(siteId, castId, page, limit)
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun getUnWorkers(
        siteId: Int,
        company: String? = null,
        name: String? = null,
        company_id: Int? = null,
        tag_id: Int? = null,
        s_code: String? = null,
        page: Int
    ): Observable<ListResponseData<ArrayList<Worker>>> {
        // company_id and s_code are passed on as officeId and userCode. The remaining filters keep
        // their names, and each one defaults to null when omitted.
        return apiService.getUnWorkers(
            siteId,
            company = company,
            name = name,
            officeId = company_id,
            tagId = tag_id,
            userCode = s_code,
            page = page
        )
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * Returns ResponseData, while deleteWorkers returns ResponseDataWithError, although both send
     * the same CrewIds body.
     */
    fun addWorker(siteId: Int, crewIds: CrewIds): Observable<ResponseData<Any>> {
        return apiService.addWorker(siteId, crewIds)
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * The same CrewIds type serves for adding and removing, so one selection of crew can be used
     * for either call.
     */
    fun deleteWorkers(siteId: Int, crewIds: CrewIds): Observable<ResponseDataWithError<Any>> {
        return apiService.deleteWorkers(siteId, crewIds)
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * Keeps only the data field, giving the list of Selection items for the site.
     */
    fun getUnManagers(siteId: Int): Observable<ArrayList<Selection>> {
        return apiService.getUnManagers(siteId)
            .retry(1)
            .map { it.data }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * Keeps only the data field, so subscribers get Manager objects rather than the envelope.
     */
    fun getManagers(siteId: Int): Observable<ArrayList<Manager>> {
        return apiService.getSiteManagers(siteId)
            .retry(1)
            .map { it.data }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * The response is mapped to its data list, so the subscriber receives a list of Manager
     * objects instead of a status envelope.
     */
    fun addManager(siteId: Int, newManager: NewManager): Observable<ArrayList<Manager>> {
        return apiService.addManager(siteId, newManager)
            .retry(1)
            .map { it.data }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * The whole Manager object is handed to the service, not just an id.
     */
    fun deleteManager(siteId: Int, manager: Manager): Observable<ResponseDataWithError<Any>> {
        return apiService.deleteManager(siteId, manager)
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun addComment(siteId: Int, newComment: NewComment): Observable<ResponseDataWithError<Any>> {
        return apiService.addComment(siteId, newComment)
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * commentId is a String here, while siteId stays an Int, matching the other comment methods.
     */
    fun deleteComment(siteId: Int, commentId: String): Observable<ResponseDataWithError<Any>> {
        return apiService.deleteComment(siteId, commentId)
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun editComment(
        siteId: Int,
        commentId: String,
        newComment: NewComment
    ): Observable<ResponseDataWithError<Any>> {
        // The edited content travels as a NewComment, the same type addComment sends.
        return apiService.editComment(siteId, commentId, newComment)
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun getSite(siteId: Int): Observable<ListResponseData<Site>> {
        return apiService.getSite(siteId)
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * The response is typed with Site, so the envelope can carry the site as the server returns it
     * after the update.
     */
    fun putSite(siteId: Int, newSite: Site): Observable<ResponseDataWithError<Site>> {
        return apiService.putSite(siteId, newSite)
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun putOwner(siteId: Int,newOwner: Owner): Observable<ResponseDataWithError<Owner>>{
        // parseInt runs before any Observable exists, so an id that is not a plain decimal integer
        // throws NumberFormatException straight to the caller, and no request is made; for example
        // "42" becomes 42.
        val userId = Integer.parseInt(newOwner.id)
        return apiService.putOwner(siteId, userId, newOwner)
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun getSiteList(
        dashboard: String?,
        page: Int,
        limit: Int,
        status: List<Int>?,
        keyword: String?,
        adminIds: List<Int>?,
        subAdminIds: List<Int>?,
        partnerIds: List<Int>?,
        typeIds: List<Int>?,
        officeIds: List<Int>?,
        constructionDateFrom: String?,
        constructionDateTo: String?,
        completeDateFrom: String?,
        completeDateTo: String?,
        order: String?,
        primeContractPlace: String?,
        inHouseOnly: String?
    ): Observable<ListResponseData<List<Site>>> {
        // All arguments are passed by position, so their order here must match the service
        // method's parameters exactly; a swap between two List<Int> or two String parameters would
        // still compile.
        return apiService.getSiteList(
            dashboard,
            page,
            limit,
            status,
            keyword,
            adminIds,
            subAdminIds,
            partnerIds,
            typeIds,
            officeIds,
            constructionDateFrom,
            constructionDateTo,
            completeDateFrom,
            completeDateTo,
            order,
            primeContractPlace,
            inHouseOnly
        )
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun putMessage(
        siteId: Int,
        newMessage: NewNotification
    ): Observable<ListResponseData<Site>> {
        // The notification is sent for one site, and the response is typed as a ListResponseData
        // of Site, like getSite.
        return apiService.putMessage(siteId, newMessage)
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun getRecentSiteList(): Observable<ListResponseData<List<Site>>> {
        // Takes no filters or paging, unlike getSiteList, and returns the list envelope unmapped.
        return apiService.getRecentSiteList()
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

}
