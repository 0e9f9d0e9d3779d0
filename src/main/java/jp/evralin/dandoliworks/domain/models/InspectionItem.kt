/*
 * Holds one inspection item: flags for which inputs it requires or enables, and the recorded
 * value, documents and input details.
 */
package jp.evralin.dandoliworks.domain.models

/**
 * Properties declared var may be updated in place; generated equals and copy cover every
 * constructor property.
 */
data class InspectionItem(
    val id: Int,
    val site_inspection_item_group_id: String,
    var name: String?,
    var note: String?,
    var has_value: Boolean?,
    var is_require: Boolean?,
    var value: String?,
    val value_type: Int,
    val is_require_document: Boolean,
    val is_require_description: Boolean,
    val enabled_documents: Boolean,
    val enabled_description: Boolean,
    val description: String?,
    val documents: MutableList<InspectionDocument>?,
    var checked: Boolean?,
    var is_done: Boolean?,
    var input_date: String?,
    var input_crew: String?,
    var input_crew_company: String?,
    var created: String?,
    var created_user_id: String?,
    var modified: String?,
    var modified_user_id: String?
) {
}
