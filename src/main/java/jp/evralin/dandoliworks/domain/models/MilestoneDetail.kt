/*
 * Plain holder of an id and a name for a milestone entry.
 */
package jp.evralin.dandoliworks.domain.models

data class MilestoneDetail(
    val id: Int,
    val name: String
)
