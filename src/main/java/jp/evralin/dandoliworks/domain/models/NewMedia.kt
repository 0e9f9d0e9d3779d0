/*
 * Carries one media item's paths, size, description, directory and equirectangular flag under
 * Gson-mapped JSON keys.
 */
package jp.evralin.dandoliworks.domain.models

import com.google.gson.annotations.SerializedName

/**
 * Only src and size are fixed; the other properties stay reassignable after construction.
 */
data class NewMedia(
    @SerializedName("orig_src")
    var orig_src: String,
    @SerializedName("size")
    val size: Int,
    @SerializedName("src")
    val src: String,
    @SerializedName("thumb_src")
    var thumb_src: String,
    @SerializedName("desc")
    var desc: String?,
    @SerializedName("media_dir")
    var media_dir: String?,
    @SerializedName("is_equirectangular")
    var is_equirectangular: Boolean?
)
