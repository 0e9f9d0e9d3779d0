package jp.evralin.dandoliworks.domain.models

/**
 * mitayo_user is a single non-null string held beside the numeric count.
 */
data class ScheduleMitayo(
    val is_mitayo_done: Boolean,
    val mitayo_count: Int,
    val mitayo_user: String
)
