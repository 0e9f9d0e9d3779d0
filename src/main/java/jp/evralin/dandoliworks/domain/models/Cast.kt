/*
 * Record with ids, an ordinal, and optional default cast name and text.
 */
package jp.evralin.dandoliworks.domain.models

data class Cast(
    val id: Int,
    val default_name_id: Int,
    val default_cast_name: String?,
    val ordinal: Int,
    val text: String?
)
