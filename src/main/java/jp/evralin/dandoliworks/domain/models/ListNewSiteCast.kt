/*
 * Wraps a mutable list of NewSiteCast in one object.
 */
package jp.evralin.dandoliworks.domain.models

data class ListNewSiteCast(
    var site_casts: MutableList<NewSiteCast>
) {
}
