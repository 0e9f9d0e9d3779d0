/*
 * Pairs a company id with its name, both non-null strings.
 */
package jp.evralin.dandoliworks.domain.models

data class Company(
    val id: String, val name: String
)
