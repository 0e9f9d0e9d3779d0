/*
 * Pairs an integer id with a name; as a data class, equality compares both.
 */
package jp.evralin.dandoliworks.domain.models

data class IdNameSet(
    val id: Int,
    val name: String
)
