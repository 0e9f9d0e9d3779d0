package jp.evralin.dandoliworks.domain.repositories

import io.reactivex.Observable
import jp.evralin.dandoliworks.domain.models.NewEvent
import jp.evralin.dandoliworks.domain.models.PlaceMessage
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * ごあいさつに関する操作APIを定義しているインターフェース
 */
interface PlaceMessageApiService {

    /**
     * ごあいさつ単一の取得
     */
    @GET("place_messages/{place_message_id}")
    fun getPlaceMessage(
        @Path("place_message_id") placeMessageId: Int,
        @Query("dashboard") dashboard: Boolean = true
    ): Observable<ResponseData<PlaceMessage>>

    /**
     * ごあいさつ一覧の取得
     */
    @GET("place_messages")
    fun getPlaceMessageList(
        @Query("dashboard") dashboard: Boolean = true
    ): Observable<ResponseData<List<PlaceMessage>>>

    /**
     * ごあいさつの招待を更新する
     */
    @PUT("place_messages/{place_message_id}/invitation")
    fun putInvitation(
        @Path("place_message_id") placeMessageId: Int,
        @Body newEvent: NewEvent
    ): Observable<ResponseData<Any>>
}
