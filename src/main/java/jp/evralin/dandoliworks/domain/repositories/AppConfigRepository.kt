/*
 * Fetches app configuration from AppConfigApiService as RxJava streams that run requests on the IO
 * scheduler and deliver results on the Android main thread. getSiteDisplayItem joins two requests
 * into one list.
 */
package jp.evralin.dandoliworks.domain.repositories

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import jp.evralin.dandoliworks.domain.models.SiteDisplayItem
import jp.evralin.dandoliworks.domain.repositories.response.Navigate
import jp.evralin.dandoliworks.domain.repositories.response.SitesAppConfigResponse

class AppConfigRepository constructor(private val apiService: AppConfigApiService) {

    /**
     * Get Navigate
     */
    fun getNavigate(): Observable<List<Navigate>> {
        // retry(1) resubscribes once after an error, so the request runs at most twice.
        return apiService.getNavigate()
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * Get Site Display Item
     */
    fun getSiteDisplayItem(settingFile: String? = null): Observable<List<SiteDisplayItem>> {
        val generalItemObservable = apiService.getGeneralDisplayItem(settingFile)
            .retry(1)
            .map { it.data }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())

        val customerItemObservable = apiService.getCustomerDisplayItem(settingFile)
            .retry(1)
            .map { it.data }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())

        // zip pairs the two streams' emissions and concatenates each pair with general items
        // first, so 3 general plus 2 customer items give 5. An error in either stream fails the
        // result.
        return Observable.zip(
            generalItemObservable,
            customerItemObservable,
            BiFunction { t1, t2 -> t1 + t2 })
    }

    /**
     * Get Sites App Config
     */
    fun getSitesAppConfig(appName: String, settingFile: String? = null): Observable<SitesAppConfigResponse> {
        // There is no retry here, so the first failure reaches the subscriber.
        return apiService.getSitesAppConfig(appName, settingFile)
            .map { it.configs }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }
}
