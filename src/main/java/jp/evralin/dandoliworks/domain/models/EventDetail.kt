/*
 * Holds one event's id, title, optional term times and answer counts.
 */
package jp.evralin.dandoliworks.domain.models

import com.google.gson.annotations.SerializedName

/**
 * Gson fills the camelCase fields from the snake_case JSON keys named in SerializedName, and the
 * term times may be null.
 */
data class EventDetail(
    @SerializedName("place_message_event_id") val placeMessageEventId: Int,
    val title: String,
    @SerializedName("term_start_time") val termStartTime: String?,
    @SerializedName("term_end_time") val termEndTime: String?,
    val unanswered: Int,
    val attended: Int,
    val absented: Int,
)
