/*
 * Describes one log entry tied to a place, with Gson mapping snake_case JSON keys onto the
 * camelCase fields.
 */
package jp.evralin.dandoliworks.domain.models

import com.google.gson.annotations.SerializedName

/**
 * Only unread is a var, so it can be changed after the object is built.
 */
data class PlaceLog(
  val id: Int,
  @SerializedName("kind_type_id")
  val kindTypeId: Int,
  @SerializedName("web_url")
  val webUrl: String?,
  @SerializedName("activity_class")
  val activityClass: String,
  @SerializedName("place_id")
  val placeId: Int,
  val log: String,
  var unread: Boolean,
  val created: String,
  @SerializedName("mobile_search")
  val mobileSearch: MobileSearch?
)
