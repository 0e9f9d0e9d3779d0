/*
 * Holds a new report's site id, name, optional details and template.
 */
package jp.evralin.dandoliworks.domain.models

data class NewReport(
    val site_id: Int,
    val name: String,
    val details: List<String>?,
    val site_construction_report_template_id: Int?
)
