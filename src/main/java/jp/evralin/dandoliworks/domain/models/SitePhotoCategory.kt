/*
 * Describes one photo category as mapped by Gson: its name, a photo count, an optional default
 * name, colour and cover media, and new or updated flags. It has no Parcelable support.
 */
package jp.evralin.dandoliworks.domain.models

import com.google.gson.annotations.SerializedName

data class SitePhotoCategory(
    @SerializedName("id")
    val id: Int,
    @SerializedName("category_id")
    val category_id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("image_count")
    val image_count: Int,
    @SerializedName("default_name")
    val default_name: String?,
    @SerializedName("color")
    val color: String?,
    @SerializedName("media")
    val media: Media?,
    @SerializedName("is_new")
    val is_new: Boolean,
    @SerializedName("is_upd")
    val is_upd: Boolean?
)
