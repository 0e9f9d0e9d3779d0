/*
 * Plain holder pairing a milestone name id with its setting date and text.
 */
package jp.evralin.dandoliworks.domain.models

data class Milestone(
    val milestone_name_id: Int,
    val setting_date: String,
    val text: String
)
