/*
 * Pairs a site inspection item id with a list of NewDocuments entries, which may be null.
 */
package jp.evralin.dandoliworks.domain.models

data class NewInspectionUploadDocuments(
    val site_inspection_item_id: Int,
    val documents: List<NewDocuments>?
)
