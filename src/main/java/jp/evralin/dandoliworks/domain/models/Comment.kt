/*
 * Holds one posted message with its author, company, recipients, attached files and mitayo state.
 */
package jp.evralin.dandoliworks.domain.models

data class Comment(

    val company_id: String,
    val company_name: String,
    val content: String,
    val created: String,
    val created_user_id: String,
    val crew_id: String,
    val id: String,
    var is_mitayo_done: Boolean,
    var mitayo_count: Int,
    val mitayo_user: String?,
    val modified: String,
    val toCount: Int,
    val user_id: String,
    val user_name: String,
    val user_icon_url: String,
    val ss_meta: SsMeta,
    val to: List<To>,
    val mitayo: List<MitayoFive>?,

    val attached_files: List<AttachedFile>

)
