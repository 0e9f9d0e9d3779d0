/*
 * Wraps one nullable source string, so callers must handle a missing value.
 */
package jp.evralin.dandoliworks.domain.models

data class AvatarMedia(
    val src: String?
)
