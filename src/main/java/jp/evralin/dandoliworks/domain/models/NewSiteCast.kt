/*
 * Pairs a crew_id with a cast_id; both are mutable vars.
 */
package jp.evralin.dandoliworks.domain.models

data class NewSiteCast(
    var crew_id:Int,
    var cast_id: Int
)
