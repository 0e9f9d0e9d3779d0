/*
 * Pairs a required integer id with its required comment text.
 */
package jp.evralin.dandoliworks.domain.models

data class NewDocComment(
    val id: Int,
    val comment: String
)
