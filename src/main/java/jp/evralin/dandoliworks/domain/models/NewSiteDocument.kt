/*
 * Gson-serialized document payload; each SerializedName matches its property name, so renaming a
 * property keeps the JSON key.
 */
package jp.evralin.dandoliworks.domain.models

import com.google.gson.annotations.SerializedName

data class NewSiteDocument(

    @SerializedName("type_id")
    val type_id: String?,

    @SerializedName("media")
    val media: List<NewMedia>,

    @SerializedName("crew_all")
    val crew_all: Boolean?,

    @SerializedName("to_crew_ids")
    val to_crew_ids: List<Int>?
)
