/*
 * Pairs two lists of BeforeAfterInfo entries, one before, one after.
 */
package jp.evralin.dandoliworks.domain.models

data class BeforeAfter(
    val beforeInfo: List<BeforeAfterInfo>,
    val afterInfo: List<BeforeAfterInfo>
)
