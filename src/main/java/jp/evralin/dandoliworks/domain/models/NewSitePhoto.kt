/*
 * Gson-serialized photo payload; status_id, media and is_temporary are required while desc and
 * to_crew_ids may be null.
 */
package jp.evralin.dandoliworks.domain.models

import com.google.gson.annotations.SerializedName

data class NewSitePhoto(
    @SerializedName("desc")
    val desc: String?,

    @SerializedName("status_id")
    val status_id: Int,

    @SerializedName("media")
    val media: List<NewMedia>,

    @SerializedName("is_temporary")
    val is_temporary: Boolean,

    @SerializedName("to_crew_ids")
    val to_crew_ids: List<Int>?
)
