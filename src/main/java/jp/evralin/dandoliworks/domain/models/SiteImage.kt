/*
 * Holds one image record as sixteen nullable properties, so any field may be missing; the data
 * class derives equality, copy and toString from all of them.
 */
package jp.evralin.dandoliworks.domain.models

/**
 * Dates and sizes keep their raw types here; nothing is parsed or checked.
 */
data class SiteImage(
    val type: String?,
    val src: String?,
    val thumb_src: String?,
    val mime_type: String?,
    val orig_src: String?,
    val desc: String?,
    val category_id: Int?,
    val file_type: String?,
    val file_size: Int?,
    val original_src: String?,
    val exterior_id: String?,
    val upload_crew_id: String?,
    val user_name: String?,
    val company_name: String?,
    val created: String?,
    val original_date: String?
)
