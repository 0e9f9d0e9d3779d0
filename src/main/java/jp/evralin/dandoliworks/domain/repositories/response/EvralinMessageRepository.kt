/*
 * Wraps the message API call with one retry and thread switching for the UI.
 */
package jp.evralin.dandoliworks.domain.repositories.response

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import jp.evralin.dandoliworks.domain.models.EvralinMessage

/**
 * EvralinMessage関連のレポジトリ
 */
class EvralinMessageRepository(private val apiService: EvralinMessageApiService) {

  /**
   * EvralinMessageを取得します
   */
  fun getEvralinMessages(): Observable<ResponseData<List<EvralinMessage>>> {
    // A single error triggers one resubscription, and a second error reaches the subscriber; the
    // request runs on the io scheduler and results are delivered on the main thread.
    return apiService
      .getEvralinMessages()
      .retry(1)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeOn(Schedulers.io())
  }
}
