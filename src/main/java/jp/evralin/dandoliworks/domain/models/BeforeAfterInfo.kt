/*
 * Entry with id, name, and min and max dates kept as unparsed strings.
 */
package jp.evralin.dandoliworks.domain.models

data class BeforeAfterInfo(
    val id: Int,
    val name: String,
    val min_date: String,
    val max_date: String
)
