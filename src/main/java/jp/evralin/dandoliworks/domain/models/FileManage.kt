/*
 * Immutable model of one stored file or folder entry, with its metadata, user icons, roles and
 * tags.
 */
package jp.evralin.dandoliworks.domain.models

/**
 * The files field holds more FileManage values, so one instance can form a tree of any depth. As a
 * data class, equals and hashCode compare every field, the nested list included.
 */
data class FileManage (
    val id: String,
    val original_id: Int,
    val place_id: Int,
    val folder_id: Int?,
    val folder_name: String?,
    val file_type: String?,
    val media: Media?,
    val name: String,
    val org_path: String?,
    val modified: String,
    val modified_user_icon: UserIconSet,
    val created_user_icon: UserIconSet,
    val mitayo_user: String?,
    val mitayo_count: Int,
    val good_user: String?,
    val good_count: Int?,
    val is_folder: Boolean,
    val is_mitayo_done: Boolean,
    val is_good_done: Boolean,
    val roles: List<IdNameSet>,
    val file_category_name: String?,
    val tags: List<IdNameSet>,
    val have_limit: Boolean,
    val path: Any,
    val comment: String?,
    val file_category_id: Int?,
    val created: String,
    val created_user_id: Int?,
    val created_crew_id: Int?,
    val modified_crew_id: Int?,
    val created_crew_info: String,
    val modified_crew_info: String,
    val visible: Boolean,
    val files: List<FileManage>?
)
