/*
 * Keeps a done flag and count, both mutable, plus a fixed user string.
 */
package jp.evralin.dandoliworks.domain.models

data class ScheduleMitayo(
    var is_mitayo_done: Boolean,
    var mitayo_count: Int,
    val mitayo_user: String
)
