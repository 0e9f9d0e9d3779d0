/*
 * Holds a new site's fields; every field except name and hide_gyousya_after_complation is a
 * nullable String.
 */
package jp.evralin.dandoliworks.domain.models

data class NewSite(
    val name: String,
    val type_id: String?,
    val status_id: String?,
    val office_id: String?,
    val contract_num: String?,
    val contract_date: String?,
    val construction_date: String?,
    val complete_date: String?,
    val hide_gyousya_after_complation: String,
    val notification: String?
)
