/*
 * Message record whose displayDate alone is mutable and may be null.
 */
package jp.evralin.dandoliworks.domain.models

data class EvralinMessage (
    val id: Int,

    val content: String,

    val created: String,

    var displayDate: String?
)
