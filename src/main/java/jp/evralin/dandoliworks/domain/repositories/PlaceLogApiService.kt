package jp.evralin.dandoliworks.domain.repositories

import io.reactivex.Observable
import jp.evralin.dandoliworks.domain.models.PlaceLog
import jp.evralin.dandoliworks.domain.repositories.response.ListResponseData
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 現場ログに関する操作APIを定義しているインターフェース
 */
interface PlaceLogApiService {
    /** 現場ログ一覧を取得するAPI */
    @GET("activities")
    fun getPlaceLogList(
        @Query("dashboard") dashboard: Boolean = true,
        @Query("page") page: Int
    ): Observable<ListResponseData<List<PlaceLog>>>
}
