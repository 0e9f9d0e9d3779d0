/*
 * Describes a worker and their company; site_id, tags and user_code may be null.
 */
package jp.evralin.dandoliworks.domain.models

data class Worker(
    val id: String,
    val name: String,
    val site_id: String?,
    val tags: List<Tag>?,
    val tel: String,
    val user_code: String?,
    val user_icon_url: String,
    val company: Company
)
