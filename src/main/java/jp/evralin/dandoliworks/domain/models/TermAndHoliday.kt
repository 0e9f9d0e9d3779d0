/*
 * Holds one schedule entry. The start, end and all_day fields are mutable vars, and the time parts
 * and all_day may be null.
 */
package jp.evralin.dandoliworks.domain.models

data class TermAndHoliday (
        val id: Int,
        val site_schedule_id: Int,
        var start_at: String,
        var start_at_time: String?,
        var end_at: String,
        var end_at_time: String?,
        val memo: String,
        val is_holiday: Boolean,
        val add_days: Int,
        var all_day: Boolean?
)
