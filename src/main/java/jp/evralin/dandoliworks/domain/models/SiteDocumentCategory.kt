/*
 * Holds one document category as parsed by Gson, with each property bound to its JSON key. Unlike
 * SiteDocument it is not Parcelable, and default_name is its only nullable field.
 */
package jp.evralin.dandoliworks.domain.models

import com.google.gson.annotations.SerializedName

data class SiteDocumentCategory(
    @SerializedName("id")
    val id: String,
    @SerializedName("category_id")
    val category_id: Int,
    @SerializedName("default_name")
    val default_name: String?,
    @SerializedName("document_count")
    val document_count: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("parent_id")
    val parent_id: Int,
    @SerializedName("place_id")
    val place_id: Int,
    @SerializedName("ordinal")
    val ordinal: String,
    @SerializedName("nesting_level")
    val nesting_level: String,
    @SerializedName("sort_idx")
    val sort_idx: String,
)
