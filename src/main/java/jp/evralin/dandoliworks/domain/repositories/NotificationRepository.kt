/*
 * Wraps each NotificationApiService call in one RxJava chain: arguments pass through unchanged, a
 * failed request is retried once, the request starts on the IO scheduler and results arrive on the
 * Android main thread. Retrofit observables are cold, so nothing is sent until a caller
 * subscribes, and each subscription sends a new request.
 */
package jp.evralin.dandoliworks.domain.repositories

import io.reactivex.subjects.PublishSubject as a_2
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.evralin.dandoliworks.domain.models.Notification
import jp.evralin.dandoliworks.domain.models.Selection
import jp.evralin.dandoliworks.domain.repositories.response.ListResponseData
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData
import jp.evralin.dandoliworks.viewmodel.NotificationViewModel

/**
 * 通知に関する Repository
 *
 * @property apiService NotificationApiService 実装したオブジェクト
 */
class NotificationRepository(private val apiService: NotificationApiService) {

    /**
     * 通知の機能カテゴリを取得するRepositoryメソッド
     *
     * @return [ResponseData] のオブジェクト
     */
    fun getFunctions(): Observable<ResponseData<List<Selection>>> {
        // retry(1) resubscribes once after an error, so at most two requests go out and a second
        // failure reaches onError. subscribeOn takes effect from any position in the chain, so
        // placing it after observeOn still runs the call on IO.
        return apiService.getFunctions().retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * 通知一覧を取得するRepositoryメソッド
     *
     * @return [ListResponseData] のオブジェクト
     */
    fun getNotifications(
        page: Int,
        order: String?,
        keyword: String?,
        functionId: Int?,
        status: List<Int>?,
        dateFrom: String?,
        dateTo: String?
    ): Observable<ListResponseData<List<Notification>>> {
        // limit is not passed, so the service default of 20 applies. Null filters are dropped from
        // the URL by Retrofit, and a status list of [1, 2] becomes two status[] parameters.
        return apiService.getNotifications(
            page = page,
            order = order,
            keyword = keyword,
            functionId = functionId,
            status = status,
            dateFrom = dateFrom,
            dateTo = dateTo
        ).retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * 未読件数を取得するRepositoryメソッド
     *
     * @return [NotificationViewModel.UnreadCount] のオブジェクト
     */
    fun getUnreadCount(): Observable<NotificationViewModel.UnreadCount> {
        return apiService.getUnreadCount().retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * 通知を既読にするRepositoryメソッド
     *
     * @param notificationId 通知ID
     * @return リクエストの成功可否のオブジェクト
     */
    fun putNotification(
        notificationId: Int,
        readBody: NotificationViewModel.ReadBody
    ): Observable<ResponseData<Any>> {
        // If the first attempt fails, the same readBody is sent to the same notification ID once
        // more.
        return apiService.putNotification(notificationId, readBody).retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * 全ての通知を既読したにするRepositoryメソッド
     *
     * @return リクエストの成功可否のオブジェクト
     */
    fun putNotifications(
        allReadBody: NotificationViewModel.ReadBody
    ): Observable<ResponseData<Any>> {
        return apiService.putNotifications(allReadBody).retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    private val notificationSubject: a_2<Boolean> = a_2.create()
    private val notification: Observable<Boolean> = notificationSubject.hide()
}
