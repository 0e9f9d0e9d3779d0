/*
 * Schedule document record that holds its media, where only original_date and comment are
 * nullable.
 */
package jp.evralin.dandoliworks.domain.models

data class SiteScheduleDocument(
    val id: Int,
    val is_image: Boolean,
    val modified: String,
    val modified_crew_id: Int,
    val original_date: String?, // Can be null
    val output: Boolean,
    val upload_user_name: String,
    val created: String,
    val media: Media,
    val comment: String?,
)
