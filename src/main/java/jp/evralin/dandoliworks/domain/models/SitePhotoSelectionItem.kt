/*
 * Mutable record of a photo's media, selection flag and index number.
 */
package jp.evralin.dandoliworks.domain.models

data class SitePhotoSelectionItem(
    var id: Int,
    var media: Media?,
    var selected: Boolean = false,
    var indexNo: Int? = null,
    var isInspectionUp: Boolean = false
)
