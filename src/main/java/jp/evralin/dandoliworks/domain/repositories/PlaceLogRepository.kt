/*
 * Fetches one page of site logs through PlaceLogApiService, retrying once, starting the request on
 * the IO scheduler and delivering the result on the main thread.
 */
package jp.evralin.dandoliworks.domain.repositories

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.evralin.dandoliworks.domain.models.PlaceLog
import jp.evralin.dandoliworks.domain.repositories.response.ListResponseData

/**
 * 現場ログ一覧に関する Repository
 */
class PlaceLogRepository(private val apiService: PlaceLogApiService) {

    /**
     * 現場ログ一覧の取得
     */
    fun getPlaceLogList(page: Int): Observable<ListResponseData<List<PlaceLog>>> {
        // dashboard is not passed, so it stays true.
        return apiService.getPlaceLogList(page = page).retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }
}
