/*
 * Splits FamilyInfo entries into separate parent and child lists.
 */
package jp.evralin.dandoliworks.domain.models

data class FamilyList(
    val parentInfo: List<FamilyInfo>,
    val childrenInfo: List<FamilyInfo>
)
