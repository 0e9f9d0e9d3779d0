/*
 * Turns paged site schedules into a chart: one row of day cells per schedule, with a bar-shape
 * style for each day, and keeps form state for editing one schedule. `initRepository` must be
 * called before any other method, because every call goes through the lateinit
 * `scheduleRepository`. `loadSiteSchedules` merges the previous rows from `leftData` with the new
 * page into `scheduleData`, then replaces or appends `cells` depending on the page number. Fields
 * such as `name`, `comment`, `status` and `terms` feed `buildNewSchedule`, and `reset` clears them
 * along with the cached family, inspection and before/after results. All side effects run in
 * `doOnNext`, so they happen only when a caller subscribes and the repository emits.
 */
package jp.evralin.dandoliworks.viewmodel

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.functions.Function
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
import jp.evralin.dandoliworks.domain.models.TermAndHoliday
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider
import jp.evralin.dandoliworks.domain.repositories.ScheduleRepository
import jp.evralin.dandoliworks.domain.repositories.response.ListResponseData
import jp.evralin.dandoliworks.domain.repositories.response.ResponseData
import jp.evralin.dandoliworks.view.schedules.helpers.ScheduleStyles
import jp.evralin.dandoliworks.view.schedules.helpers.ScheduleStyles.TipEnd

class ScheduleViewModel : ViewModel() {

	/**
	 * Set only by initRepository; any call before that throws
	 * UninitializedPropertyAccessException.
	 */
	private lateinit var scheduleRepository: ScheduleRepository
	val scheduleData: MutableLiveData<Schedule> = MutableLiveData()
	/**
	 * Reassigned to a fresh list on each copySchedules call, so after a merge it holds only the
	 * copies of the latest page.
	 */
	var copies = mutableListOf<ScheduleData>()
	val loading: MutableLiveData<Boolean> = MutableLiveData()
	/**
	 * Outer list has one entry per schedule row in load order; each inner list has one CellItem
	 * per day of the response's day axis.
	 */
	val cells: MutableLiveData<MutableList<MutableList<CellItem>>> = MutableLiveData()
	/**
	 * Read by mergeSchedules as the rows already shown; this class never writes it.
	 */
	val leftData: MutableLiveData<MutableList<ScheduleData>> = MutableLiveData()

	/**
	 * Schedules still on the server; 0 means start from the total. With a total of 50 and pages of
	 * 20: 50−20=30, then 30−20=10, then 10−10=0.
	 */
	var remaining: Int = 0

	var family: Family? = null
	var inspections: List<Inspection>? = null
	var beforeAfter: BeforeAfter? = null

	var name: String = ""
	var comment: String = ""
	var newCrews = mutableListOf<NewCrewOrPartner>()
	var newPartners = mutableListOf<NewCrewOrPartner>()
	var status: Int? = null
	/**
	 * −1 means no value and is passed through as is; a null status is also sent as −1.
	 */
	var confirmStatus: Int = -1
	var statusFilter: Int = -1
	var terms = mutableListOf<TermAndHoliday>()

	var milestones: List<Milestone>? = null

	/**
	 * styleName is "one", "tip", "end", "middle" or "line" when a bar is drawn, else "", and
	 * drawable matches it; comment is the memo of a term starting that day.
	 */
	data class CellItem(val drawable: Drawable?, val isOff: Boolean, val date: String, val isHoliday:Boolean, val week: String, val styleName:String, val comment: String?, val terms: MutableList<TermAndHoliday>? = null, val isParent: Boolean, val triangleColor: Int = 0, val status: Int = 0)

	/**
	 * Keeps the earlier rows first and then the new page's rows, each copied; every other field
	 * comes from the new response. With 20 rows shown and a page of 20, the result holds 40.
	 */
	private fun mergeSchedules(schedule: Schedule) : Schedule {
		var prevSchedules = listOf<ScheduleData>()
		leftData.value?.let {
			if (it.isNotEmpty()) prevSchedules = copySchedules(it)
		}

		val mergedSchedules = mutableListOf<ScheduleData>()
		if (prevSchedules.isNotEmpty()) mergedSchedules.addAll(prevSchedules)
		mergedSchedules.addAll(copySchedules(schedule.schedules))

		return Schedule(schedule.receive_date_from, schedule.range, schedule.days, schedule.statusCount, mergedSchedules, schedule.title, schedule.allTotal, schedule.allStatusCount, schedule.allScheduleTerm, schedule.mitayo_count, schedule.mitayo)
	}

	/**
	 * Dates as yyyyMMdd integers; a side whose date failed the day/month checks stays 0.
	 */
	data class Term(val startAt: Int, val endAt: Int)

	/**
	 * True only if some term both starts and ends on that date.
	 */
	private fun hasOneDayTerm(termRanges: MutableList<Term>, date: Int): Boolean {
		termRanges.forEach {
			if ((it.startAt == it.endAt) && (it.startAt == date)) return true
		}
		return false
	}

	fun loadSiteSchedules(siteId: Int, page: Int, confirmStatus: IntArray?, statuses: IntArray?, receiveDateFrom: String?, context: Context): Observable<ListResponseData<Schedule>> {

		// Results are not used until subscription; each emission is one page of the site's
		// schedules.
		return scheduleRepository.getSiteSchedules(siteId, page, confirmStatus, receiveDateFrom, statuses).doOnNext {

			scheduleData.value = mergeSchedules(it.data)

			loading.value = true

			// Only this page's size is subtracted, never the merged total.
			remaining = if (remaining == 0) {
				it.config.total - it.data.schedules.size
			} else {
				remaining - it.data.schedules.size
			}

			val schedules = it.data.schedules
			val schedulesCount = schedules.size
			val cellsWithIndex = mutableListOf<MutableList<CellItem>>()

			// One row of day cells per schedule
			for (i in 0 until schedulesCount) {
				val schedule = schedules[i]
				var drawable : Drawable? = null
				val cellComment = mutableMapOf<Int, String?>()
				val itemList = mutableListOf<CellItem>()
				var isOffDay = false
				var isEndSet = false

				// Dashes are removed and the first 8 characters are kept, so a "yyyy-MM-dd…"
				// string becomes the integer yyyyMMdd.
				var minDayStr = schedule.min_date.replace("-", "").substring(0,8)
				var minday = minDayStr.toInt()
				var maxDayStr = schedule.max_date.replace("-", "").substring(0,8)
				var maxday = maxDayStr.toInt()

				val termRanges = mutableListOf<Term>()
				val tips = mutableListOf<Int>()
				val ends = mutableListOf<Int>()

				// Every yyyyMMdd number between min and max date that passes the day/month checks
				var d = minday
				val disDates  = mutableListOf<Int>()
				// Steps the integer by one, so it also visits non-dates such as day 32 or month
				// 13; only numbers with day ≤ 31 and month 01–12 are kept, in ascending order,
				// ending inclusively at maxday.
				while(d <= maxday) {
                    val day = d.toString().substring(6, 8)
                    if (day.toInt() <= 31) {
                        val month = d.toString().substring(4, 6)
                        if (month.toInt() <= 12) {
                            val month2 = d.toString().substring(4, 6)
                            if (month2 != "00") {
                                val date = d.toString().replace("-", "").substring(0, 8)
                                disDates.add(date.toInt())
                            }
                        }
                    }
                    if (d == maxday) {
                        break
                    } else {
                        d++
                    }
				}

				// Holiday start dates as yyyyMMdd, in the order the server sends them.
				val offdates = schedule.holidays.map {
								var cnt = it.start_at.replace("-", "").substring(0,8)
								cnt.toInt()}

				// Each term adds its valid start to tips, with its memo keyed by that date, and
				// its valid end to ends; a later term with the same start overwrites the memo.
				for (term in schedule.terms) {
					var termStartAt = 0
					var startAtStr = term.start_at.replace("-", "")

                    val day = startAtStr.substring(6, 8)
                    if (day.toInt() <= 31) {
                        val month = startAtStr.substring(4, 6)
                        if (month.toInt() <= 12) {
                            val month2 = startAtStr.substring(4, 6)
                            if (month2 != "00") {
                                termStartAt = startAtStr.substring(0, 8).toInt()
                                tips.add(termStartAt)
                                val date = term.start_at.replace("-", "").substring(0, 8)
                                cellComment[date.toInt()] = term.memo
                            }
                        }
					}

					var endDay = 0
					var endAtStr = term.end_at.replace("-", "")
                    val day2 = endAtStr.substring(6, 8)
                    if (day2.toInt() <= 31) {
                        val month = endAtStr.substring(4, 6)
                        if (month.toInt() <= 12) {
                            val month2 = endAtStr.substring(4, 6)
                            if (month2 != "00") {
                                endDay = endAtStr.substring(0, 8).toInt()
                                ends.add(endDay)
                            }
                        }
					}
					termRanges.add(Term(termStartAt, endDay))
				}

				// Builds one cell for every day of the shared day axis, including days outside
				// this schedule's range.
				for (day in it.data.days) {
					val dateStr = day.date.replace("-", "").substring(0,8)
					val date = dateStr.toInt()

					var cellStyle = ""

					// Because disDates ascends, entries before the date clear the drawable and the
					// loop stops past it, so only an entry equal to the date draws a bar.
					for (start in disDates) {
						if (start > date) break
						// Precedence: a single-date schedule or a one-day term gives "one";
						// otherwise the first date gives "tip", the last "end", and any other date
						// is decided by the checks below.
						if ((start == date) && (disDates.size == 1)) {
							drawable = ScheduleStyles.instance.getTipDrawable(schedule.color, context, TipEnd.ONE)
							cellStyle = "one"
							break
						}

						if ((start == date) && hasOneDayTerm(termRanges, date)) {
							drawable = ScheduleStyles.instance.getTipDrawable(schedule.color, context, TipEnd.ONE)
							cellStyle = "one"
						}
						else if ((start == date) && (date == minday)) {
							drawable = ScheduleStyles.instance.getTipDrawable(schedule.color, context, TipEnd.TIP)
							cellStyle = "tip"
						} else if ((start == date) && (date == maxday)) {
							drawable = ScheduleStyles.instance.getTipDrawable(schedule.color, context, TipEnd.END)
							cellStyle = "end"
						} else if ((start == date) && (date != minday  &&  date != maxday )) {
							drawable = ScheduleStyles.instance.getTipDrawable(schedule.color, context, TipEnd.MIDDLE)
							cellStyle = "middle"
							// isEndSet lasts across days, so after a term ends the following days
							// show a bare line until a new term starts.
							if(isEndSet) {
								drawable = ScheduleStyles.instance.getTipDrawable(schedule.color, context, TipEnd.ONLY_LINE)
								cellStyle = "line"
							}

							// Trace with terms 10–12 and 15–17 (days of one month): 10 tip, 11
							// middle, 12 end, 13 and 14 line, 15 tip, 16 middle, 17 end.
							for(end in ends) {
								if (date == end) {
									drawable = ScheduleStyles.instance.getTipDrawable(schedule.color, context, TipEnd.END)
									cellStyle = "end"
									isEndSet = true
								}
							}

							for(tip in tips) {
								if(date == tip) {
									drawable = ScheduleStyles.instance.getTipDrawable(schedule.color, context, TipEnd.TIP)
									cellStyle = "tip"
									isEndSet = false
								}
							}
							// A date that no term range covers is drawn as a plain line,
							// overriding the choices above.
							var found = false
							for(termRange in termRanges) {
								if((termRange.startAt <= date) && (termRange.endAt >= date)) {
									found = true
								}
							}

							if(!found) {
								drawable = ScheduleStyles.instance.getTipDrawable(schedule.color, context, TipEnd.ONLY_LINE)
								cellStyle = "line"
							}
						} else if (start != date) {
							drawable = null
						}
					}

					// With holidays in ascending order, the loop stops at the first later one, so
					// the flag ends true only if some holiday equals the date.
					for (offday in offdates) {
						if (offday > date) {
							break
						} else if (offday == date) {
							isOffDay = true
						} else {
							isOffDay = false
						}
					}
					// cellComment[date] is null unless a term starts on this day.
					itemList.add(CellItem(drawable, isOffDay, day.date, day.is_holiday, day.week, cellStyle, cellComment[date], schedule.terms, schedule.is_parent, schedule.color, schedule.status))
				}
				cellsWithIndex.add(itemList)
			}

			// Labels each response day with a year-month header in the form yyyy年MM月; the
			// substring positions assume a yyyy-MM-dd date.
			for (day in it.data.days) {
				val year = day.date.substring(0,4)
				val month = day.date.substring(5,7)
				day.year_month = year + "年" + month + "月"
			}

			// `or` evaluates both sides; page 1 or an empty value replaces the rows, otherwise the
			// same list is extended and set again so observers are notified.
			if ((cells.value == null) or (page == 1)) {
				cells.value = cellsWithIndex
			} else {
				var currentValue = cells.value
				currentValue?.addAll(cellsWithIndex)
				cells.value = currentValue
			}
		}
	}

	fun putDocComment(siteScheduleId: Int, newDocComment: MutableList<NewDocComment>): Observable<String> {
		// The server's message is what subscribers receive; loading is set before mapping.
		return scheduleRepository.putDocComment(siteScheduleId, newDocComment).doOnNext { loading.value = true }.map(CommentMessageMapper)
	}

	/**
	 * Returns the message field of any response, whatever its data type.
	 */
	private object CommentMessageMapper  : Function<ResponseData<*>, String> {
		override fun apply(t: ResponseData<*>): String {
			return t.message
		}
	}

	fun postDocument(siteScheduleId: Int, newDoc: NewSiteScheduleDocument): Observable<String> {
		return scheduleRepository.postDoc(siteScheduleId, newDoc).doOnNext { loading.value = true }.map(ScheduleDocMessageMapper)
	}

	private object  ScheduleDocMessageMapper : Function<ResponseData<*>, String> {
		override fun apply(t: ResponseData<*>): String {
			return t.message
		}
	}

	fun deleteDocument(siteScheduleDocId: Int, siteScheduleId: Int): Observable<ResponseData<Any>> {
		// Arguments go to the repository in swapped order, schedule id first.
		return scheduleRepository.deleteDoc(siteScheduleId, siteScheduleDocId)
	}

	fun loadDocuments(siteScheduleId: Int): Observable<ResponseData<List<SiteScheduleDocument>>> {
		// Turns loading off when the documents arrive.
		return scheduleRepository.getDoc(siteScheduleId).doOnNext { loading.value = false }
	}

	fun loadFamily(siteScheduleId: Int): Observable<Family> {
		// The result is cached in family until reset.
		return scheduleRepository.getFamily(siteScheduleId).doOnNext { family = it }
	}

	fun loadInspections(projectId: Int, siteId: Int): Observable<MutableList<Inspection>> {
		return scheduleRepository.getInspection(projectId, siteId).doOnNext { inspections = it }
	}

	fun loadBeforeAfter(projectId: Int): Observable<BeforeAfter> {
		return scheduleRepository.getBeforeAfterConstruction(projectId).doOnNext { beforeAfter = it }
	}

	fun loadCrewsWithSchedules(
		siteId: Int, tagId: Int?,
		starts: List<String>, ends: List<String>,
		partners: List<Int>, crewName: String?
	): Observable<ResponseData<List<CrewWithSchedules>>> {
		return scheduleRepository.getCrewsWithSchedules(siteId, tagId, starts, ends, partners, crewName)
	}

	fun loadPartnersBySite(siteId: Int, tagId: Int?, kind: Int, keyword: String?): Observable<ResponseData<List<NewCrewOrPartner>>> {
		return scheduleRepository.getPartnersBySite(siteId, tagId, kind, keyword)
	}

	fun putSiteSchedule(projectId: Int, siteScheduleId: Int, schedule: NewScheduleData)
		: Observable<ResponseData<ScheduleData>> {
		return scheduleRepository.putNewSiteSchedules(projectId, siteScheduleId, schedule)
	}

	fun buildNewSchedule(index: Int, crewIdList: MutableList<Int>, partnerIdList: MutableList<Int>): NewScheduleData {
		// Throws NullPointerException if no schedule page has loaded, and
		// IndexOutOfBoundsException for an index outside the merged list.
		val data = scheduleData.value?.schedules!![index]

		// Server-side fields come from the loaded row, while name, statuses, comment, terms and
		// the crew and partner ids come from the edit state or the arguments.
		return  NewScheduleData(
			data.id,
			name,
			data.site_id,
			data.site_name,
			data.office_id,
			data.office_name,
			data.manager_id,
			data.manager_name,
			data.manager_company_name,
			data.tag_id,
			data.tag_name,
			statusFilter,
			data.parent_id,
			data.parent_name,
			confirmStatus,
			status ?: -1,
			comment,
			data.has_detail,
			data.created,
			data.modified,
			data.confirm_status_name,
			data.status_name,
			terms,
			data.holidays,
			crewIdList,
			data.crew_count,
			data.customer_name,
			data.change_due_date,
			data.public_holiday,
			data.monday,
			data.tuesday,
			data.wednesday,
			data.thursday,
			data.friday,
			data.saturday,
			data.sunday,
			data.is_parent,
			data.is_mitayo_done,
			data.mitayo_user,
			data.mitayo_count,
			data.afterIds,
			data.beforeId,
			data.exist_context,
			partnerIdList,
			data.min_date ,
			data.max_date,
			data.start_at_time,
			data.end_at_time,
			data.hasBalloon,
			data.site_schedule_document
		)
	}

	// Replaces the shared list with copies of the given schedules and returns that list
	private fun copySchedules(schedules: List<ScheduleData>) : MutableList<jp.evralin.dandoliworks.domain.models.ScheduleData>{
		// A new list is made instead of clearing the old one, so lists returned earlier stay
		// unchanged.
		copies = mutableListOf()
		for (schedule in schedules) {
			copies.add(ScheduleData(
				schedule.id,
				schedule.name,
				schedule.site_id,
				schedule.site_name,
				schedule.office_id,
				schedule.office_name,
				schedule.manager_id,
				schedule.manager_name,
				schedule.manager_company_name,
				schedule.tag_id,
				schedule.tag_name,
				schedule.color,
				schedule.parent_id,
				schedule.parent_name,
				schedule.confirm_status,
				schedule.status,
				schedule.detail,
				schedule.has_detail,
				schedule.created,
				schedule.modified,
				schedule.confirm_status_name,
				schedule.status_name,
				schedule.terms,
				schedule.holidays,
				schedule.crews,
				schedule.crew_count,
				schedule.customer_name,
				schedule.change_due_date,
				schedule.public_holiday,
				schedule.monday,
				schedule.tuesday,
				schedule.wednesday,
				schedule.thursday,
				schedule.friday,
				schedule.saturday,
				schedule.sunday,
				schedule.is_parent,
				schedule.is_mitayo_done,
				schedule.mitayo_user,
				schedule.mitayo_count,
				schedule.afterIds,
				schedule.beforeId,
				schedule.exist_context,
				schedule.partners,
				schedule.min_date ,
				schedule.max_date,
				schedule.start_at_time,
				schedule.end_at_time,
				schedule.hasBalloon,
				schedule.site_schedule_document
			))
		}

		return copies
	}

	/**
	 * This method and the five mitayo calls below return repository Observables unchanged and keep
	 * no state.
	 */
	fun setMitayo(scheduleId: Int): Observable<ResponseData<Any>> {
		return scheduleRepository.setMitayo(scheduleId)
	}

	fun releaseMitayo(scheduleId: Int): Observable<ResponseData<Any>> {
		return scheduleRepository.releaseMitayo(scheduleId)
	}

	fun getMitayo(scheduleId: Int): Observable<ResponseData<List<Mitayo>>> {
		return scheduleRepository.getMitayo(scheduleId)
	}

	fun setChartMitayo(siteId: Int): Observable<ResponseData<Any>> {
		return scheduleRepository.setChartMitayo(siteId)
	}

	fun releaseChartMitayo(siteId: Int): Observable<ResponseData<Any>> {
		return scheduleRepository.releaseChartMitayo(siteId)
	}

	fun getChartMitayo(siteId: Int): Observable<ResponseData<List<Mitayo>>> {
		return scheduleRepository.getChartMitayo(siteId)
	}

	fun loadMilestones(siteId: Int): Observable<MutableList<Milestone>> {
		// The result is cached in milestones, which reset does not clear.
		return scheduleRepository.getMilestone(siteId).doOnNext { milestones = it }
	}

	/**
	 * Does not touch scheduleData, cells, leftData, remaining or milestones, so the loaded chart
	 * survives a reset of the edit form.
	 */
	fun reset() {
		family = null
		inspections = null
		beforeAfter = null
		name = ""
		comment = ""
		newCrews = mutableListOf()
		newPartners = mutableListOf()
		status = null
		confirmStatus = -1
		statusFilter = -1
		terms = mutableListOf()
	}

	fun initRepository(repositoryProvider: RepositoryProvider) {
		// Must run before any load or put call, because each of them uses scheduleRepository.
		this.scheduleRepository = repositoryProvider.scheduleRepository()
	}

	companion object {
	}
}
