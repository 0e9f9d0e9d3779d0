/*
 * Immutable floor record: basement flag, floor number text and two area values.
 */
package jp.evralin.dandoliworks.domain.models

data class Floor (
    val is_basement: Boolean,
    val floor_num: String,
    val floor_area: Double,
    val floor_tsubo: Double
)
