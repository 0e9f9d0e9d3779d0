package jp.evralin.dandoliworks.domain.models

/**
 * A prime-contract place with the site display items loaded for it.
 */
data class PrimeContractPlaceDetail(
    val primeContractPlace: PrimeContractPlace,
    val displayItems: List<SiteDisplayItem>
)
