/*
 * Pairs a floor area with a floor tsubo figure, both Doubles.
 */
package jp.evralin.dandoliworks.domain.models

data class FloorSum(
    val floor_area: Double,
    val floor_tsubo: Double
)
