/*
 * Joins a row's site, crew and cast ids with user, cast and company details, any of which may be
 * null.
 */
package jp.evralin.dandoliworks.domain.models

data class SiteCast (
    val id: Int,
    val site_id: Int,
    val crew_id: Int,
    val cast_id: Int,
    val user_name: String?,
    val cast_name: String?,
    val user_tel: String?,
    val user_icon_url: String?,
    val company_name: String?
)
