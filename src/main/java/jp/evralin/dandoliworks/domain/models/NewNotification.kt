/*
 * Wraps a single notification text that may be null.
 */
package jp.evralin.dandoliworks.domain.models

data class NewNotification(
    val notification: String?
)
