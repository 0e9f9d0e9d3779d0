/*
 * Turns each selection endpoint into an Observable of the bare ArrayList<Selection>. Each call is
 * retried once on error, map takes data out of the ListResponseData envelope, subscription runs on
 * the IO scheduler and results arrive on the main thread.
 */
package jp.evralin.dandoliworks.domain.repositories

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.evralin.dandoliworks.domain.models.Selection

class SelectRepository(private val apiService: SelectApiService) {
    fun getOfficeList(
        adminIds: List<Int>? = null,
        subAdminIds: List<Int>? = null
    ): Observable<ArrayList<Selection>> {
        // Named arguments skip the service's leading limit parameter, which keeps its default of
        // 0. Null id lists are left out of the query by Retrofit.
        return apiService.getOfficeList(adminId = adminIds, subAdminId = subAdminIds)
            .retry(1)
            .map { it.data }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun getPartnerList(): Observable<ArrayList<Selection>> {
        return apiService.getPartnerList()
            .retry(1)
            .map { it.data }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun getPlaceCrewList(type: String, officeIds: List<Int>?): Observable<ArrayList<Selection>> {
        // officeIds may be null, in which case no office_id[] parameter is sent.
        return apiService.getPlaceCrewList(type, officeIds)
            .retry(1)
            .map { it.data }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun getTags(): Observable<ArrayList<Selection>> {
        return apiService.getTag()
            .retry(1)
            .map { it.data }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }
}
