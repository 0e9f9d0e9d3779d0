/*
 * Pairs a required Media value with a required AvatarMedia value.
 */
package jp.evralin.dandoliworks.domain.models

data class UserIconSet(
    val media: Media,
    val avatar_media: AvatarMedia
)
