/*
 * One report detail entry; text fields default to empty, media to null.
 */
package jp.evralin.dandoliworks.domain.models

data class NewReportDetail(
    val site_id:Int,
    val report_id: Int,
    val construction_name: String? = "",
    val taken_date: String? = "",
    val media: Media? = null,
    val ordinal: Int
)
