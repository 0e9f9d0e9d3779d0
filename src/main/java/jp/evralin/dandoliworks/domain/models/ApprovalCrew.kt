package jp.evralin.dandoliworks.domain.models

/**
 * One crew of an inspection's approval route, in route order. approval_status is the step's
 * state (0 idle, 1 waiting, 2 approved, 3 sent back), approval_status_name its label.
 */
data class ApprovalCrew(
    val crew_id: Int,
    val crew_name: String?,
    val company_name: String?,
    val approval_status: Int,
    val approval_status_name: String?,
    val approval_date: String?,
    val comment: String?
)
