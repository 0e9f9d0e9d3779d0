/*
 * Holds the OriginalItem list read from the customer_original_site_display_items key.
 */
package jp.evralin.dandoliworks.domain.models

import com.google.gson.annotations.SerializedName

data class CustomerOriginal (
    @SerializedName("customer_original_site_display_items")
    val originals: List<OriginalItem>
)
