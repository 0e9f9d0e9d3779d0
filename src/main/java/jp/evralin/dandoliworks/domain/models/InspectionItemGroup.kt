/*
 * Groups a nullable mutable list of inspection items under a title, with a nullable display flag.
 */
package jp.evralin.dandoliworks.domain.models

data class InspectionItemGroup(
    val id: Int,
    val site_inspection_id: String,
    var title: String?,
    var SiteInspectionItem: MutableList<InspectionItem>?,
    var show_display: Boolean?
) {
}
