/*
 * Groups three nullable integer ids into one immutable value.
 */
package jp.evralin.dandoliworks.domain.models

data class MobileSearch(
    val statusId: Int?,
    val photoId: Int?,
    val docId: Int?
)
