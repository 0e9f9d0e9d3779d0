/*
 * Immutable record of one manager: site, manager type, contact fields, related Office list and
 * optional Company; equality compares every field.
 */
package jp.evralin.dandoliworks.domain.models

data class Manager(
    val id: String,
    val name: String,
    val site_id: String,
    val manager_type_id: String,
    val manager_type_name: String,
    val sub_manager_index: String?,
    val tel: String,
    val user_icon_url: String?,
    val signature_flg: String?,
    val disp_tel: String?,
    val offices: List<Office>,
    val company: Company?
)
