/*
 * Holds one inspection record for a site schedule. It carries the application, approval and
 * cancellation details, the site and customer fields, item groups, crew names and nullable
 * permission flags.
 */
package jp.evralin.dandoliworks.domain.models

/**
 * Only id, site_id, site_schedule_id, editable, can_approve and can_cancel are read-only. Since
 * equals and hashCode cover every field, mutating an instance inside a hash-based collection
 * breaks lookups.
 */
data class Inspection(
    val id: Int,
    val site_id: String,
    val site_schedule_id: String,
    var title: String?,
    var note: String?,
    var comment: String?,
    var application_crew_id: Int?,
    var application_crew_company: String?,
    var application_crew_name: String?,
    var application_date: String?,
    var approval_status: Int?,
    var approval_status_name: String?,
    var approved_date: String?,
    var cancel_crew_id: Int?,
    var canceled_date: String?,
    var site_name: String?,
    var office_name: String?,
    var customer_name: String?,
    var customer_post: String?,
    var customer_address: String?,
    var contract_code: String?,
    var tag_name: String?,
    var site_inspection_item_groups: MutableList<InspectionItemGroup>?,
    var site_schedule_crew: MutableList<String>?,
    var site_schedule_name: String?,
    val editable: Boolean?,
    val can_approve: Boolean?,
    val can_cancel: Boolean?
)
