/*
 * Pairs a text label with its list of NewCrewOrPartner children.
 */
package jp.evralin.dandoliworks.domain.models

data class CrewWithSchedules (
    val text: String,
    val children: List<NewCrewOrPartner>
)
