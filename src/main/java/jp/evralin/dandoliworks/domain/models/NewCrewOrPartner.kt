/*
 * Mutable selected, hasPlan and text default to false, false and empty string.
 */
package jp.evralin.dandoliworks.domain.models

data class NewCrewOrPartner(
    val id: Int,
    val company_id: Int,
    val company_name: String,
    var selected: Boolean = false,
    var hasPlan: Boolean = false,
    var text: String? = ""
)
