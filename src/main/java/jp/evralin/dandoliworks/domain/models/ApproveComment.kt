package jp.evralin.dandoliworks.domain.models

/**
 * Request body of an inspection approve or cancel; comment may be null.
 */
data class ApproveComment(
    val comment: String?
)
