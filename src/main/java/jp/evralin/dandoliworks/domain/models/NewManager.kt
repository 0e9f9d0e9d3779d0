/*
 * Holds crew, manager type and site ids as strings; company defaults to null and tags to an empty
 * list.
 */
package jp.evralin.dandoliworks.domain.models

data class NewManager(
    val company: Company? = null,
    val crew_id: String,
    val manager_type_id: String,
    val site_id: String,
    val tags: List<Tag> = listOf()
)
