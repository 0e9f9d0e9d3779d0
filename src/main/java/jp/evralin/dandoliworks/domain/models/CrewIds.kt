/*
 * Wraps a list of integer crew ids in a single object.
 */
package jp.evralin.dandoliworks.domain.models

data class CrewIds (
    val crew_ids: List<Int>
)
