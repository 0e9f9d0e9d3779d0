/*
 * Groups the range, days, per-status counts, schedule entries and overall totals of one schedule
 * result; title is the only nullable field.
 */
package jp.evralin.dandoliworks.domain.models

data class Schedule(
    val receive_date_from: String,
    val range: Range,
    val days: List<Days>,
    val statusCount: List<StatusCount>,
    val schedules: List<ScheduleData>,
    val title: String?,
    val allTotal: Int,
    val allStatusCount: List<StatusCount>,
    val allScheduleTerm: Range,
    val mitayo_count: Int,
    val mitayo: ScheduleMitayo
)
