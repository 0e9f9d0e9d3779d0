/*
 * Gson type token that captures Owner for generic deserialization.
 */
package jp.evralin.dandoliworks.view.sites.info

import com.google.gson.reflect.TypeToken

import jp.evralin.dandoliworks.domain.models.Owner

class OwnerTypeToken internal constructor(): TypeToken<Owner>() {
}
