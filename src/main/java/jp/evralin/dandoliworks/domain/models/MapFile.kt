/*
 * Immutable record of one file: four source strings, MIME and file types, numeric category,
 * optional description, and byte size held as nullable text.
 */
package jp.evralin.dandoliworks.domain.models

data class MapFile(
    val type: String,
    val src: String,
    val thumb_src: String,
    val mime_type: String,
    val orig_src: String,
    val desc: String?,
    val category_id: Int,
    val file_type: String,
    val byte_size: String?,
    val original_src: String,
    val id: String
)
