/*
 * Wraps exactly one required Media value, with no other fields.
 */
package jp.evralin.dandoliworks.domain.models

data class UserIcon(
    val media: Media
)
