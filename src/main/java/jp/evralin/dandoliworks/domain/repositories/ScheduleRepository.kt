/*
 * Wraps the schedule API service so that each request for crews, partners, site schedules,
 * attached documents and their comments, milestones, family, inspections, before/after files and
 * Mitayo flags comes back as an Observable ready for UI code. Every method applies the same chain:
 * retry(1) resubscribes once after an error, subscribeOn(Schedulers.io()) moves the subscription
 * off the main thread, and observeOn(AndroidSchedulers.mainThread()) delivers results and errors
 * on the main thread. Methods that map it.data hand subscribers the unwrapped payload, and the
 * rest return the service's response type unchanged. Because map sits after retry, only errors
 * from the service call itself are retried. The repository holds no state besides the injected
 * service, so its calls need no particular order.
 */
package jp.evralin.dandoliworks.domain.repositories

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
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

/**
 * 現場スケジュールリポジトリ
 */
class ScheduleRepository(private val apiService: ScheduleApiService) {
    /**
     * 期間（開始日・終了日）でバッティングするクルーのスケジュールを取得
     */
    fun getCrewsWithSchedules(
            siteId: Int,
            tagId: Int?,
            starts: List<String>,
            ends: List<String>,
            partners: List<Int>,
            crewName: String?,
    ): Observable<ResponseData<List<CrewWithSchedules>>> = apiService.getCrewsWithSchedules(siteId, starts, ends, partners, tagId, crewName)
            .retry(1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * 取得可能な業務委託先一覧を取得する
     */
    fun getPartnersBySite(siteId: Int,
                          tagId: Int?,
                          kind: Int,
                          keyword: String?
    ): Observable<ResponseData<List<NewCrewOrPartner>>> {
        // The arguments are forwarded in their declared order, unlike getCrewsWithSchedules, which
        // moves tagId after partners for the service. tagId and keyword go through unchanged, null
        // included, and the repository adds no filtering or validation of its own.
        return apiService.getPartnersBySite(siteId, tagId, kind, keyword)
                .retry(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The limit is always 20. The position of subscribeOn in the
     * chain does not matter, so the request still runs on IO and results still arrive on the main
     * thread.
     */
    fun getSiteSchedules(siteId: Int,
                         page: Int,
                         confirmStatus: IntArray?,
                         receiveDateFrom: String?,
                         statuses: IntArray?
    ): Observable<ListResponseData<Schedule>> = apiService.getSiteSchedules(siteId, 20, page, confirmStatus,receiveDateFrom, statuses)
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())

    /**
     * スケジュール担当の追加・変更・削除
     */
    fun putNewSiteSchedules(siteId: Int, id: Int, schedule: NewScheduleData): Observable<ResponseData<ScheduleData>> =
            apiService.putNewSiteSchedules(siteId, id, schedule)
                    .retry(1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * スケジュール毎の添付資料を取得
     */
    fun getDoc(scheduleId: Int): Observable<ResponseData<List<SiteScheduleDocument>>> =
            apiService.getDoc(scheduleId)
                    .retry(1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * スケジュール毎の添付資料を追加
     */
    fun postDoc(scheduleId: Int, newDoc: NewSiteScheduleDocument): Observable<ResponseData<Any>> =
            apiService.postDoc(scheduleId, newDoc)
                    .retry(1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * スケジュール毎の添付資料を削除
     */
    fun deleteDoc(scheduleId: Int, docId: Int): Observable<ResponseData<Any>> =
            apiService.deleteDoc(scheduleId, docId)
                    .retry(1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * 添付資料へのコメントを追加
     */
    fun putDocComment(
            scheduleId: Int,
            newDocComment: List<NewDocComment>
    ): Observable<ResponseData<Any>> =
            apiService.putDocComment(scheduleId, newDocComment)
                    .retry(1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * 予定を取得する
     */
    fun getMilestone(
            id: Int
    ): Observable<MutableList<Milestone>> =
            apiService.getMilestone(id)
                    .retry(1)
                    .map { it.data }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Returns the service's Family observable as it is, without unwrapping a data field as
     * getMilestone does. A first failure is retried once, and the result arrives on the main
     * thread.
     */
    fun getFamily(
            id: Int
    ): Observable<Family> =
            apiService.getFamily(id)
                    .retry(1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * 完了検査を取得する
     */
    fun getInspection(
            scheduleId: Int,
            siteId: Int
    ): Observable<MutableList<Inspection>> =
            apiService.getInspections(siteId, scheduleId)
                    .retry(1)
                    .map { it.data }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())

    /**
     * 着工前・完了後ファイルを取得する
     */
    fun getBeforeAfterConstruction(
            scheduleId: Int
    ): Observable<BeforeAfter> =
            apiService.getBeforeAfterConstruction(scheduleId)
                    .retry(1)
                    .map { it.data }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Sends the release request for one schedule. The ResponseData<Any> result carries no typed
     * payload, so subscribers mostly care whether it completes or errors. Because retry(1)
     * resubscribes, a failed attempt sends the same request a second time before the error reaches
     * the subscriber.
     */
    fun releaseMitayo(scheduleId: Int): Observable<ResponseData<Any>> =
            apiService.releaseMitayo(scheduleId)
                    .retry(1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Counterpart of releaseMitayo for the same scheduleId. The two are independent requests, so
     * the caller decides any ordering between them.
     */
    fun setMitayo(scheduleId: Int): Observable<ResponseData<Any>> =
            apiService.setMitayo(scheduleId)
                    .retry(1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Reads the Mitayo list for one schedule and keeps the ResponseData wrapper, so subscribers
     * read data themselves.
     */
    fun getMitayo(scheduleId: Int): Observable<ResponseData<List<Mitayo>>> =
            apiService.getMitayo(scheduleId)
                    .retry(1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Same chain as setMitayo, but keyed by siteId rather than scheduleId. The argument goes
     * straight to setChartMitayo on the service.
     */
    fun setChartMitayo(siteId: Int): Observable<ResponseData<Any>> =
            apiService.setChartMitayo(siteId)
                    .retry(1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Site-keyed counterpart of releaseMitayo. An error is retried once and then delivered on the
     * main thread.
     */
    fun releaseChartMitayo(siteId: Int): Observable<ResponseData<Any>> =
            apiService.releaseChartMitayo(siteId)
                    .retry(1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Site-keyed counterpart of getMitayo, returning the same ResponseData<List<Mitayo>> envelope.
     */
    fun getChartMitayo(siteId: Int): Observable<ResponseData<List<Mitayo>>> =
            apiService.getChartMitayo(siteId)
                    .retry(1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

}
