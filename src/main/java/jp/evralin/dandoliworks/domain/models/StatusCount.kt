/*
 * Pairs a status id and its text with a count, as plain immutable data.
 */
package jp.evralin.dandoliworks.domain.models

data class StatusCount(
    val id: Int,
    val text: String,
    val count: Int
)
