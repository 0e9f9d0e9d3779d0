/*
 * Holds a single Actions value as a plain immutable data class.
 */
package jp.evralin.dandoliworks.domain.models

data class SsMeta(
    val actions: Actions
)
