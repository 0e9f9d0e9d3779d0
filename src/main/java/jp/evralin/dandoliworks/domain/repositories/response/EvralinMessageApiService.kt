/*
 * Retrofit endpoint for GET evralin_messages; the dashboard query defaults to true and results
 * arrive as an Observable of ResponseData.
 */
package jp.evralin.dandoliworks.domain.repositories.response

import io.reactivex.Observable

import jp.evralin.dandoliworks.domain.models.EvralinMessage

import retrofit2.http.GET
import retrofit2.http.Query

interface EvralinMessageApiService {
  // EvralinMessageの取得
  @GET("evralin_messages")
  fun getEvralinMessages(@Query("dashboard") dashboard: Boolean = true): Observable<ResponseData<List<EvralinMessage>>>
}
