/*
 * Holds a user's profile: mail settings for plain and milestone notices, identity and contact
 * fields, a password pair, avatar and media, and crews.
 */
package jp.evralin.dandoliworks.domain.models

import com.google.gson.annotations.SerializedName

/**
 * Only re_password needs an explicit JSON key, because its hyphen cannot appear in a Kotlin name;
 * the rest use their own names, and crews defaults to null when built from Kotlin.
 */
data class NewProfile(
    val evralin_valuable_mail_enabled: Boolean,
    val mail_enabled: Boolean,
    val day_before_mail: Boolean,
    val three_days_before_mail: Boolean,
    val one_week_before_mail: Boolean,
    val notice_time: Int,
    val milestone_day_before_mail: Boolean,
    val milestone_three_days_before_mail: Boolean,
    val milestone_one_week_before_mail: Boolean,
    val milestone_notice_time: Int,


    val id: String,
    val user_id: String,
    val username: String,
    val e_id: String,
    val user_email:String,
    val user_first_name: String,
    val user_last_name: String,
    val user_tel1:String?,
    val user_tel2:String?,
    val user_tel3:String?,
    val password:String?,
    @SerializedName("re-password")
    val re_password:String?,
    val img_original:Int,
    val avatar_media: AvatarMedia,
    val media: Media?,
    val crews: List<Crew>? = null
)
