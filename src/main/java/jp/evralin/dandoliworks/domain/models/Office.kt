/*
 * Holds an office as a mutable string id with optional name and text.
 */
package jp.evralin.dandoliworks.domain.models

data class Office(
    var id: String,
    val name: String?,
    val text: String?
)
