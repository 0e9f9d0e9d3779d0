/*
 * Holds an id and name with an optional Company, as plain immutable data.
 */
package jp.evralin.dandoliworks.domain.models

data class To(
    val company: Company?,
    val id: String,
    val name: String
)
