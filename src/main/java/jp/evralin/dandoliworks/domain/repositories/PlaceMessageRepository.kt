/*
 * Wraps the three PlaceMessageApiService calls in the same chain: one retry after an error, the
 * request started on the IO scheduler, and results delivered on the Android main thread.
 */
package jp.evralin.dandoliworks.domain.repositories

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.evralin.dandoliworks.domain.models.NewEvent
import jp.evralin.dandoliworks.domain.models.PlaceMessage
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData

/**
 * ごあいさつ一覧に関する Repository
 */
class PlaceMessageRepository(private val apiService: PlaceMessageApiService) {

    /**
     * ごあいさつ単一の取得
     */
    fun getPlaceMessage(placeMessageId: Int): Observable<ResponseData<PlaceMessage>> {
        // Only the ID is passed, so dashboard keeps its default of true.
        return apiService.getPlaceMessage(placeMessageId = placeMessageId).retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * ごあいさつ一覧の取得
     */
    fun getPlaceMessageList(): Observable<ResponseData<List<PlaceMessage>>> {
        // Like the single fetch, this sends dashboard=true in every request.
        return apiService.getPlaceMessageList().retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * ごあいさつの招待を更新する
     */
    fun putInvitation(
        placeMessageId: Int,
        newEvent: NewEvent
    ): Observable<ResponseData<Any>> {
        // A retry sends the same NewEvent body to the same message ID again.
        return apiService.putInvitation(placeMessageId, newEvent).retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }
}
