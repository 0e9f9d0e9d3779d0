/*
 * Describes one configurable item with its type, group, visibility, required flags and ordinal.
 */
package jp.evralin.dandoliworks.domain.models

/**
 * Only site_original_value and errorMessage are var, so only they can change after creation.
 */
data class OriginalItem(
    val id: Int,
    val place_id: Int,
    val site_item_type: Int,
    val site_item_type_key: String,
    val site_item_type_name: String,
    val name: String,
    val item_group_type: Int,
    val item_group_type_name: String,
    val item_type: Int,
    val item_type_name: String,
    val visible: Boolean,
    val visible_name: String,
    val visible_gyousya: Boolean,
    val required: Boolean,
    val required_name: String,
    val description: String?,
    val ordinal: Int,
    var site_original_value: String?,
    val site_original_value_id: Int?,
    var errorMessage: String?
)
