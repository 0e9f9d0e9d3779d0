/*
 * Event data mapped by Gson; the annotated fields read snake_case JSON keys, while the rest use
 * their property names.
 */
package jp.evralin.dandoliworks.domain.models

import com.google.gson.annotations.SerializedName

/**
 * The counts, index and both selection flags are mutable, so callers can update them in place.
 */
data class NewEventDetail(
    @SerializedName("place_message_event_id") val placeMessageEventId:Int,
    val title: String,
    @SerializedName("term_start_time") val termStartTime: String?,
    @SerializedName("term_end_time") val termEndTime: String?,
    var unanswered: Int,
    var attended: Int,
    var absented: Int,
    var index: Int,
    var selectedAttend: Boolean,
    var selectedAbsent: Boolean
)
