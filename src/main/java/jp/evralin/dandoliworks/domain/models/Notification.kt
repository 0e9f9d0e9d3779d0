/*
 * Holds one notification record read from JSON with Gson; each SerializedName gives the JSON key
 * for the property below it.
 */
package jp.evralin.dandoliworks.domain.models

import com.google.gson.annotations.SerializedName

/**
 * Only status is var, so only it can change after parsing; linkUrl, mobileSearch and mobileUrl are
 * nullable and may be absent.
 */
data class Notification(
    @SerializedName("id")
    val id: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("comment")
    val comment: String,
    @SerializedName("status")
    var status: Int,
    @SerializedName("created")
    val created: String,
    @SerializedName("link_url")
    val linkUrl: String?,
    @SerializedName("mobile_search")
    val mobileSearch: MobileSearch?,
    @SerializedName("mobile_url")
    val mobileUrl: String?,
    @SerializedName("site_id")
    val siteId: Int,
    @SerializedName("place_id")
    val placeId: Int,
    @SerializedName("kind_type_id")
    val kindTypeId: Int
)
