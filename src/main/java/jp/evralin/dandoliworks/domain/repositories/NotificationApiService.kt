package jp.evralin.dandoliworks.domain.repositories

import io.reactivex.Observable
import jp.evralin.dandoliworks.domain.models.Notification
import jp.evralin.dandoliworks.domain.models.Selection
import jp.evralin.dandoliworks.domain.repositories.response.ListResponseData
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData
import jp.evralin.dandoliworks.viewmodel.NotificationViewModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 通知に関する操作APIを定義しているインターフェース
 */
interface NotificationApiService {

    /** 未読件数を取得するAPI */
    @GET("unread_notifications/count")
    fun getUnreadCount(): Observable<NotificationViewModel.UnreadCount>

    /** 通知一覧を取得するAPI */
    @GET("notifications")
    fun getNotifications(
        @Query("limit") limit: Int = 20,
        @Query("page") page: Int,
        @Query("order") order: String?,
        @Query("keyword") keyword: String?,
        @Query("function_id") functionId: Int?,
        @Query("status[]") status: List<Int>?,
        @Query("notification_date_from") dateFrom: String?,
        @Query("notification_date_to") dateTo: String?
    ): Observable<ListResponseData<List<Notification>>>

    /**
     * 通知の機能カテゴリを取得するAPI
     *
     * @return [ResponseData] のオブジェクト
     */
    @GET("select/function")
    fun getFunctions(): Observable<ResponseData<List<Selection>>>

    /**
     * 通知を既読にするAPI
     *
     * @param notificationId 通知ID
     * @return [ResponseData] のオブジェクト
     */
    @PUT("notifications/{notificationId}")
    fun putNotification(
        @Path("notificationId") notificationId: Int,
        @Body readBody: NotificationViewModel.ReadBody
    ): Observable<ResponseData<Any>>

    /**
     * 全ての通知を既読したにするAPI
     *
     * @return [ResponseData] のオブジェクト
     */
    @PUT("notifications")
    fun putNotifications(
        @Body allReadBody: NotificationViewModel.ReadBody
    ): Observable<ResponseData<Any>>
}
