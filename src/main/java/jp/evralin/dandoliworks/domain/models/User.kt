/*
 * Describes a user as Gson builds it from the JSON keys named in each SerializedName annotation.
 */
package jp.evralin.dandoliworks.domain.models

import com.google.gson.annotations.SerializedName

/**
 * Gson does not enforce Kotlin nullability, so a missing key can leave a non-null field such as
 * name null; only unreadNotificationCount has a property name that differs from its key.
 */
data class User(
        @SerializedName("crews") val crews: List<Crew>,
        @SerializedName("current_crew_id") val current_crew_id: Int?,
        @SerializedName("domain_token") val domain_token: String?,
        @SerializedName("id") val id: String,
        @SerializedName("locale") val locale: String,
        @SerializedName("name") val name: String,
        @SerializedName("name_ja") val name_ja: String,
        @SerializedName("user_email") val user_email: String?,
        @SerializedName("user_icon_url") val user_icon_url: String?,
        @SerializedName("unread_notification_count") val unreadNotificationCount: Int
)
