/*
 * Success handler for the first recent-sites fetch that casts each emitted value to a site list
 * response and drops it.
 */
package jp.evralin.dandoliworks.view.sites.list

import io.reactivex.functions.Consumer
import jp.evralin.dandoliworks.domain.models.Site
import jp.evralin.dandoliworks.domain.repositories.response.ListResponseData

internal object ListResponseSink: Consumer<Any> {
    override fun accept(data: Any?) = discard(data as ListResponseData<List<Site>>)

    private fun discard(data: ListResponseData<List<Site>>) {

    }
}
