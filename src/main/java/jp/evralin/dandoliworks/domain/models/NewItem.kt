/*
 * Holds one item's id, value, description, flags and input date; every field except id is
 * nullable, and all are mutable.
 */
package jp.evralin.dandoliworks.domain.models

data class NewItem(
    var id: Int,
    var value: String?,
    var description: String?,
    var checked: Boolean?,
    var is_done: Boolean?,
    var input_date: String?,
    var enabled_documents: Boolean?,
    var enabled_description: Boolean?
)
