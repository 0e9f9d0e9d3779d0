/*
 * Holds ids, an ordinal and optional nullable text fields and media for one report detail.
 */
package jp.evralin.dandoliworks.domain.models

data class UpdReportDetail(
    val site_id: Int,
    val report_id: Int,
    val detail_id: Int,
    val ordinal: Int,
    val construction_name: String? = "",
    val taken_date: String? = "",
    val text: String? = "",
    val media: Media? = null
)
