/*
 * Pairs a site inspection item id with its media list, which may be null.
 */
package jp.evralin.dandoliworks.domain.models

data class NewInspectionDocuments(
    val site_inspection_item_id: Int,
    val documents: List<NewMedia>?
)
