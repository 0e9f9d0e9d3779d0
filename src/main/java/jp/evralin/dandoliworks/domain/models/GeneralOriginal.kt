/*
 * Wraps the OriginalItem list that Gson fills from the general_original_site_display_items JSON
 * key.
 */
package jp.evralin.dandoliworks.domain.models

import com.google.gson.annotations.SerializedName

data class GeneralOriginal(
    @SerializedName("general_original_site_display_items")
    val originals: List<OriginalItem>
)
