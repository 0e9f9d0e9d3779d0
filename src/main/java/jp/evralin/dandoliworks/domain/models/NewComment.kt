/*
 * Comment for a site, with nullable recipient ids and attachment list.
 */
package jp.evralin.dandoliworks.domain.models

data class NewComment(
    val site_id: Int,
    val content: String,
    val to_crew_ids: List<String>?,
    val attached_files: List<NewAttachedFile>
)
