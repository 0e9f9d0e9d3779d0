/*
 * Pairs an attachment id with its Media value.
 */
package jp.evralin.dandoliworks.domain.models

data class InspectionDocument(
    val attachment_id: Int,
    val media: Media
)
