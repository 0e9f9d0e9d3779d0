/*
 * Record tied to a site comment id, with user name, icon URL and creation time, all stored as
 * String values.
 */
package jp.evralin.dandoliworks.domain.models

data class MitayoFive(
    val id: String,
    val site_comment_id: String,
    val user_name: String,
    val user_icon_url: String,
    val created: String
)
