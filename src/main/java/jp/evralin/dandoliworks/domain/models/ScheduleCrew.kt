/*
 * Holds one crew's id and name, its company's id and name, and a thumbnail source.
 */
package jp.evralin.dandoliworks.domain.models

data class ScheduleCrew(
    val crew_id: Int,
    val crew_name: String,
    val company_id: Int,
    val company_name: String,
    val thumb_src: String
)
