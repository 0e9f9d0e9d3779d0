/*
 * Describes one family member by id and name, with a date range and self flag.
 */
package jp.evralin.dandoliworks.domain.models

data class FamilyInfo(
    val id: Int,
    val name: String,
    val min_date: String,
    val max_date: String,
    val self: Boolean
)
