package jp.evralin.dandoliworks.domain.models

/**
 * event and comment may be null; an invitation message is expected to carry an event.
 */
data class PlaceMessage(
    val id: Int,
    val content: String,
    val termStart: String,
    val startTime: String,
    val eventDate: String,
    val comment: String?,
    val isInvitation: Boolean,
    val isChoice: Boolean,
    val event: Event?,
    val attachedFile: List<AttachedFile>
)
