/*
 * Bundles a list of NewEventDetail entries with one shared comment.
 */
package jp.evralin.dandoliworks.domain.models

data class NewEvent(
    val events: List<NewEventDetail>,
    val comment: String
)
