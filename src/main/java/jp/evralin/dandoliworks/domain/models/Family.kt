/*
 * Wraps a response in a result flag, config, data and an optional message.
 */
package jp.evralin.dandoliworks.domain.models

import com.google.gson.annotations.SerializedName

/**
 * config and data are typed Any, so callers must cast them before use.
 */
data class Family(
    @SerializedName("result")
    val result: Boolean,
    @SerializedName("config")
    val config: Any,
    @SerializedName("data")
    val data: Any,
    @SerializedName("message")
    val message: String?,
)
