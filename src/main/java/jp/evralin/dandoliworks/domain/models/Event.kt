/*
 * Wraps the list of EventDetail entries from one event response.
 */
package jp.evralin.dandoliworks.domain.models

data class Event(
    val events: List<EventDetail>
)
