/*
 * Wraps one attachment id, serialized by Gson under the key attachment_id.
 */
package jp.evralin.dandoliworks.domain.models

import com.google.gson.annotations.SerializedName

data class NewDocuments(
    @SerializedName("attachment_id")
    var attachment_id: Int
)
