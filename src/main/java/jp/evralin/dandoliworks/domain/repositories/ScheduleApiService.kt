/*
 * Declares the Retrofit endpoints behind the schedule pages: site schedule lists and updates, crew
 * and partner pickers, milestones, inspections, design documents, preceding and following steps,
 * mitayo lists, and the family of a schedule. Paths are relative and resolve against the base URL
 * of the Retrofit instance that builds the service. Every method returns a cold Observable, so a
 * request is sent only on subscription. Responses are wrapped in ResponseData or ListResponseData,
 * except getFamily, which returns a bare Family, so its caller reads the body without that
 * envelope.
 */
package jp.evralin.dandoliworks.domain.repositories

import io.reactivex.Observable
import jp.evralin.dandoliworks.domain.models.BeforeAfter
import jp.evralin.dandoliworks.domain.models.CrewWithSchedules
import jp.evralin.dandoliworks.domain.models.Family
import jp.evralin.dandoliworks.domain.models.Inspection
import jp.evralin.dandoliworks.domain.models.Milestone
import jp.evralin.dandoliworks.domain.models.Mitayo
import jp.evralin.dandoliworks.domain.models.NewCrewOrPartner
import jp.evralin.dandoliworks.domain.models.NewDocComment
import jp.evralin.dandoliworks.domain.models.NewScheduleData
import jp.evralin.dandoliworks.domain.models.NewSiteScheduleDocument
import jp.evralin.dandoliworks.domain.models.Schedule
import jp.evralin.dandoliworks.domain.models.ScheduleData
import jp.evralin.dandoliworks.domain.models.SiteScheduleDocument
import jp.evralin.dandoliworks.domain.repositories.response.ListResponseData
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ScheduleApiService {

    /** 現場スケジュール一覧APIを呼び出す */
    @GET("sites/{site_id}/new_site_schedules")
    fun getSiteSchedules(
        @Path("site_id") siteId: Int,
        @Query("limit") limit: Int = 40,
        @Query("page") page: Int,
        @Query("confirm_status[]") confirmStatus: IntArray?,
        @Query("receive_date_from") receiveDateFrom: String?,
        @Query("status[]") status: IntArray?
    ): Observable<ListResponseData<Schedule>>

    /** 現場スケジュールを更新するAPIを呼び出す */
    @PUT("sites/{site_id}/new_site_schedules/{schedule_id}")
    fun putNewSiteSchedules(
        @Path("site_id") siteId: Int,
        @Path("schedule_id") scheduleId: Int,
        @Body newScheduleData: NewScheduleData
    ): Observable<ResponseData<ScheduleData>>

    /**
     * siteId is sent here as a query parameter rather than a path segment. termsStarts and
     * termsEnds become two separate repeated parameters, each in its own list order. Either may be
     * null, and then that parameter is omitted while the other is still sent. tagId and q are
     * likewise left out when null.
     */
    @GET("select/crews_with_schedules")
    fun getCrewsWithSchedules(
        @Query("site_id") siteId: Int,
        @Query("terms_starts[]") termsStarts: List<String>?,
        @Query("terms_ends[]") termsEnds: List<String>?,
        @Query("partner_ids[]") partnerIds: List<Int>?,
        @Query("tag_id") tagId: Int?,
        @Query("q") q: String?
    ): Observable<ResponseData<List<CrewWithSchedules>>>

    /**
     * dispType has no default and is not nullable, so every call sends it; tagId and q are omitted
     * when null. The site ID goes in the path here, unlike in getCrewsWithSchedules.
     */
    @GET("select/partners_by_site/{site_id}")
    fun getPartnersBySite(
        @Path("site_id") siteId: Int,
        @Query("tag_id") tagId: Int?,
        @Query("disp_type") dispType: Int,
        @Query("q") q: String?
    ): Observable<ResponseData<List<NewCrewOrPartner>>>

    //     Pages @工程表 > 情報
    // --------------------------------------
    /** 工程表の一覧を返す */
    @GET("sites/{site_id}/milestone")
    fun getMilestone(
        @Path("site_id") siteId: Int
    ): Observable<ResponseData<MutableList<Milestone>>>

    //     Pages @工程表 > 紐づく点検予定
    // --------------------------------------
    // 工程表に紐づく点検予定一覧を返す
    @GET("sites/{site_id}/site_schedules/{schedule_id}/site_inspections")
    fun getInspections(
        @Path("site_id") siteId: Int,
        @Path("schedule_id") scheduleId: Int
    ): Observable<ResponseData<MutableList<Inspection>>>

    //     Pages @工程表 > 設計資料
    // --------------------------------------
    /** 指定のスケジュールに紐づく設計資料を取得するAPI */
    @GET("new_site_schedules/{schedule_id}/documents")
    fun getDoc(
        @Path("schedule_id") scheduleId: Int
    ): Observable<ResponseData<List<SiteScheduleDocument>>>

    /** 指定のスケジュールに設計資料を追加するAPI */
    @POST("new_site_schedules/{schedule_id}/documents")
    fun postDoc(
        @Path("schedule_id") scheduleId: Int,
        @Body newSiteScheduleDocument: NewSiteScheduleDocument
    ): Observable<ResponseData<Any>>

    /** 指定のスケジュールに設計資料のコメントを編集するAPI */
    @PUT("new_site_schedules/{schedule_id}/documents")
    fun putDocComment(
        @Path("schedule_id") scheduleId: Int,
        @Body comments: List<NewDocComment>
    ): Observable<ResponseData<Any>>

    /** 指定のスケジュールに紐づく設計資料を削除するAPI */
    @DELETE("new_site_schedules/{schedule_id}/documents/{document_id}")
    fun deleteDoc(
        @Path("schedule_id") scheduleId: Int,
        @Path("document_id") documentId: Int
    ): Observable<ResponseData<Any>>

    //     Pages @工程表 > 前後工程
    // --------------------------------------
    /**
     * 前後工程実装
     * @param scheduleId 工程表ID
     * @return 前後工程情報
     */
    @GET("new_site_schedules/{schedule_id}/context")
    fun getBeforeAfterConstruction(
        @Path("schedule_id") scheduleId: Int
    ): Observable<ResponseData<BeforeAfter>>

    //     Pages @工程表 > 三画面
    // --------------------------------------
    /**
     * 「未回答・確定待ち・保存済み」対応
     * @param scheduleId 工程表ID
     * @param limit 取得件数
     * @return 未回答・確定待ち・保存済み情報
     */
    @GET("new_site_schedules/{schedule_id}/mitayo")
    fun getMitayo(
        @Path("schedule_id") scheduleId: Int,
        @Query("limit") limit: Int = 0
    ): Observable<ResponseData<List<Mitayo>>>

    /** 「未回答」破棄対応 **/
    @POST("new_site_schedules/{schedule_id}/mitayo/release")
    fun releaseMitayo(
        @Path("schedule_id") scheduleId: Int
    ): Observable<ResponseData<Any>>
    /**
     * Shares its URL with getMitayo and differs only by the POST method. It sends no body, so the
     * schedule ID in the path is its only input. releaseMitayo posts to the /release sub-path of
     * the same URL. setChartMitayo and releaseChartMitayo follow the same pattern, keyed by site
     * instead of schedule.
     */
    @POST("new_site_schedules/{schedule_id}/mitayo")
    fun setMitayo(
        @Path("schedule_id") scheduleId: Int
    ): Observable<ResponseData<Any>>

    //     Pages @工程表 > 一家族
    // --------------------------------------
    /**
     * 一家族取得API
     * 主スケを抽出し、その主スケに関係あるスケ（一家族）を一覧で返すAPI
     * @return 既存スケジュール
     */
    @GET("new_site_schedules/{schedule_id}/family")
    fun getFamily(
        @Path("schedule_id") scheduleId: Int
    ): Observable<Family>

    //     Pages @マイ行程表
    // --------------------------------------
    /**
     * マイ行程表 一覧 API
     * @param siteId 現場ID
     */
    @GET("site_process/{site_id}/mitayo")
    fun getChartMitayo(
        @Path("site_id") siteId: Int,
        @Query("limit") limit: Int = 0
    ): Observable<ResponseData<List<Mitayo>>>

    // ※新規マイ行程表 新規作成
    @POST("site_process/{site_id}/mitayo")
    fun setChartMitayo(
        @Path("site_id") siteId: Int
    ): Observable<ResponseData<Any>>

    // ※新規マイ行程表 破棄
    @POST("site_process/{site_id}/mitayo/release")
    fun releaseChartMitayo(
        @Path("site_id") siteId: Int
    ): Observable<ResponseData<Any>>
}
