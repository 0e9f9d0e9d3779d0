/*
 * Links a site_schedule_id to its list of NewMedia; both mutable.
 */
package jp.evralin.dandoliworks.domain.models

data class NewSiteScheduleDocument(
    var site_schedule_id: Int,
    var site_schedule_document: List<NewMedia>
)
