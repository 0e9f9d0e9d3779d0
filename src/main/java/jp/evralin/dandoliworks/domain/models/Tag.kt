/*
 * Holds a tag's string id and name as plain immutable data.
 */
package jp.evralin.dandoliworks.domain.models

data class Tag(
    val id: String,
    val name: String
)
