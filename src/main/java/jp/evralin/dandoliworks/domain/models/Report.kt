/*
 * Holds one report as Gson reads it from JSON: each property takes the value of the key named in
 * its SerializedName annotation, so the JSON key id fills reportId.
 */
package jp.evralin.dandoliworks.domain.models

import com.google.gson.annotations.SerializedName

/**
 * details is a mutable var list, so callers can add, remove or replace entries after parsing.
 */
data class Report(
    @SerializedName("id")
    val reportId: Int,

    @SerializedName("name")
    val name: String,

    @SerializedName("created")
    val created: String,

    @SerializedName("modified")
    val modified: String,

    @SerializedName("created_crew_id")
    val createdCrewId: Int,

    @SerializedName("created_user_id")
    val createdUserId: Int,

    @SerializedName("created_user_name")
    val createdUserName: String,

    @SerializedName("created_company_id")
    val createdCompanyId: Int,

    @SerializedName("created_company_name")
    val createdCompanyName: String,

    @SerializedName("details")
    var details: MutableList<ReportDetail>
)
