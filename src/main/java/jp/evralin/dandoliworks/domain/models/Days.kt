/*
 * Describes one calendar day, with holiday flag, weekday and milestone names and details.
 */
package jp.evralin.dandoliworks.domain.models

/**
 * Only year_month can change after construction, and schedule_count may be null.
 */
data class Days(
    val date: String,
    val is_holiday: Boolean,
    val rokuyou: String,
    val week: String,
    val schedule_count: Int?,
    val milestones: List<String>,
    val milestone_details: List<MilestoneDetail>,
    var year_month: String?,
)
