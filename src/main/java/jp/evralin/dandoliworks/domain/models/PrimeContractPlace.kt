package jp.evralin.dandoliworks.domain.models

/**
 * Built from a place-contract list row; only placeName must be present.
 */
data class PrimeContractPlace(
    val placeId: String?,
    val placeName: String,
    val subcontractPlaceId: String?,
    val subcontractPlaceName: String?
)
