/*
 * Wraps the site repository's calls for one site and keeps the latest loaded results in LiveData
 * and observable fields that views can bind to. setRepositoryProvider must run first, because
 * every call goes through the late-initialised repository. Most methods just return the
 * repository's Observable. The loaders for comments, workers, managers, casts and site casts also
 * record each emitted result as a side effect, so state changes only once the caller subscribes.
 * Comments, workers and uncast selections are paged by counters that each load advances before it
 * sends its request.
 */
package jp.evralin.dandoliworks.viewmodel

import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import jp.evralin.dandoliworks.domain.models.Cast
import jp.evralin.dandoliworks.domain.models.Comment
import jp.evralin.dandoliworks.domain.models.Manager
import jp.evralin.dandoliworks.domain.models.MapFile
import jp.evralin.dandoliworks.domain.models.Mitayo
import jp.evralin.dandoliworks.domain.models.NewComment
import jp.evralin.dandoliworks.domain.models.NewManager
import jp.evralin.dandoliworks.domain.models.NewNotification
import jp.evralin.dandoliworks.domain.models.NewSiteCast
import jp.evralin.dandoliworks.domain.models.Owner
import jp.evralin.dandoliworks.domain.models.Selection
import jp.evralin.dandoliworks.domain.models.Site
import jp.evralin.dandoliworks.domain.models.SiteCast
import jp.evralin.dandoliworks.domain.models.SiteImage
import jp.evralin.dandoliworks.domain.models.Worker
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider
import jp.evralin.dandoliworks.domain.repositories.SiteRepository
import jp.evralin.dandoliworks.domain.repositories.response.ListResponseData
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData
import jp.evralin.dandoliworks.domain.repositories.response.ResponseDataWithError

class SiteViewModel : ViewModel() {

    val site: MutableLiveData<Site> = MutableLiveData()
    val workers: MutableLiveData<List<Worker>> = MutableLiveData()
    val managers: MutableLiveData<List<Manager>> = MutableLiveData()

    /**
     * Both totals stay -1 until the first page of their list arrives, so -1 means nothing has
     * loaded yet, while 0 is a real empty total.
     */
    val commentTotal = ObservableField<Int>(-1)
    val workerTotal = ObservableField<Int>(-1)

    private var emptyText = ""
    private var placeholderText = ""

    private lateinit var siteRepository: SiteRepository

    /**
     * Callers reset this to 0 to start over. loadComments increments it before requesting, so from
     * 0 the first call asks for page 1 and the next for page 2.
     */
    var commentPage = 0
    /**
     * Holds only the most recent page emitted by loadComments. Each new page overwrites it rather
     * than being added to it.
     */
    private var comments: List<Comment>? = null

    var workerPage = 0
    /**
     * These filters and the sort key are read only when loadWorkers builds its request. Unless
     * workerPage is set back to 0 when they change, the next request continues from the old page
     * count.
     */
    var workerQuery: String? = null
    var workerType: Int? = null
    var workerStatus: Int? = null
    var workerCategory: String? = null
    var workerSortKey: String? = null

    var unCastPage = 0

    /**
     * Call this before any other method. Until then siteRepository is uninitialised, and any call
     * throws UninitializedPropertyAccessException.
     */
    fun setRepositoryProvider(repositoryProvider: RepositoryProvider) {
        siteRepository = repositoryProvider.siteRepository()
    }

    fun deleteSiteCast(siteId: Int, castId: Int): Observable<ResponseDataWithError<Any>> {
        return siteRepository.deleteSiteCast(siteId, castId)
    }

    fun postSiteCast(siteId: Int, castId: Int, subId: Int): Observable<ResponseDataWithError<Any>> {
        return siteRepository.postSiteCast(siteId, NewSiteCast(castId, subId))
    }

    fun loadUnCasts(siteId: Int, castId: Int, limit: Int?): Observable<ListResponseData<List<Selection>>> {
        // The counter moves before the request is even subscribed to, so a failed or unsubscribed
        // call still advances it, and the next call asks for the following page.
        unCastPage++

        return siteRepository.getUnCasts(siteId, castId, unCastPage, limit)
    }

    fun deleteComment(siteId: Int, commentId: String): Observable<ResponseDataWithError<Any>> {
        return siteRepository.deleteComment(siteId, commentId)
    }

    fun editComment(siteId: Int, commentId: String, newComment: NewComment): Observable<ResponseDataWithError<Any>> {
        return siteRepository.editComment(siteId, commentId, newComment)
    }

    fun deleteManager(siteId: Int, manager: Manager): Observable<ResponseDataWithError<Any>> {
        return siteRepository.deleteManager(siteId, manager)
    }

    fun addComment(siteId: Int, newComment: NewComment): Observable<ResponseDataWithError<Any>> {
        return siteRepository.addComment(siteId, newComment)
    }

    fun addManager(siteId: Int, newManager: NewManager): Observable<ArrayList<Manager>> {
        // The list the server returns replaces managers wholesale. LiveData's value setter must
        // run on the main thread, so emissions have to be delivered there.
        return siteRepository.addManager(siteId, newManager)
                .doOnNext { managers.value = it }
    }

    fun sendMessage(siteId: Int, newMessage: NewNotification): Observable<ListResponseData<Site>> {
        return siteRepository.putMessage(siteId, newMessage)
    }

    fun updateOwner(siteId: Int, newOwner: Owner): Observable<ResponseDataWithError<Owner>> {
        return siteRepository.putOwner(siteId, newOwner)
    }

    fun updateSite(siteId: Int, newSite: Site): Observable<ResponseDataWithError<Site>> {
        return siteRepository.putSite(siteId, newSite)
    }

    fun loadSite(siteId: Int): Observable<ListResponseData<Site>> {
        return siteRepository.getSite(siteId)
    }

    fun loadMitayo(commentId: String): Observable<ArrayList<Mitayo>> {
        return siteRepository.getMitayo(commentId)
    }

    fun loadComments(siteId: Int): Observable<ListResponseData<ArrayList<Comment>>> {
        // Same pre-increment paging as the other loaders: a counter at 3 sends a request for page
        // 4.
        commentPage++

        return siteRepository.getComments(siteId, commentPage)
                .doOnNext {
                    comments = it.data
                    // The total comes from the response config, for example 37, and replaces the
                    // -1 placeholder for bound views.
                    commentTotal.set(it.config.total)
                }
    }

    fun markMitayoDone(commentId: String): Observable<ResponseDataWithError<Any>> {
        return siteRepository.mitayoDone(commentId)
    }

    fun loadManagers(siteId: Int): Observable<ArrayList<Manager>> {
        return siteRepository.getManagers(siteId).doOnNext { managers.value = it }
    }

    fun releaseMitayo(commentId: String): Observable<ResponseDataWithError<Any>> {
        return siteRepository.releaseMitayo(commentId)
    }

    fun loadUnManagers(siteId: Int): Observable<ArrayList<Selection>> {
        return siteRepository.getUnManagers(siteId)
    }

    fun loadWorkers(siteId: Int): Observable<ListResponseData<ArrayList<Worker>>> {
        workerPage++

        return siteRepository.getWorkers(siteId, workerType, workerStatus, workerCategory, null, workerQuery, workerSortKey, workerPage)
                .doOnNext {
                    // Each page replaces workers instead of appending, so observers see only the
                    // latest page.
                    workers.value = it.data
                    workerTotal.set(it.config.total)
                }
    }

    val casts: MutableLiveData<List<Cast>> = MutableLiveData()
    val siteCasts: MutableLiveData<List<SiteCast>> = MutableLiveData()

    fun loadSiteCasts(siteId: Int): Observable<ListResponseData<List<SiteCast>>> {
        return siteRepository.getSiteCasts(siteId)
                .doOnNext { siteCasts.value = it.data }
    }

    fun loadOfficeSelections(): Observable<ArrayList<Selection>> {
        // Unwraps the response so subscribers get the selection list directly rather than its
        // wrapper.
        return siteRepository.getOffice()
                .map { it.data }
    }

    fun loadCasts(): Observable<ResponseData<List<Cast>>> {
        return siteRepository.getCasts()
                .doOnNext { casts.value = it.data }
    }

    /**
     * Both are lateinit: reading either before a caller assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var siteImage: SiteImage
    lateinit var mapFile: MapFile
}
