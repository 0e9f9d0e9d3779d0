/*
 * Report template text that can be passed through an Android Parcel and also read from JSON by
 * Gson. writeToParcel and the Parcel constructor must keep the same field order: id, text, then
 * selected.
 */
package jp.evralin.dandoliworks.domain.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SiteReportTemplate(
    @SerializedName("id")
    val id: Int,
    @SerializedName("text")
    val text: String,
    var selected: Boolean = false
) : Parcelable {
    /**
     * A null text in the parcel throws here, and selected comes back boxed through readValue to
     * match writeValue.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString()!!,
        source.readValue(Boolean::class.java.classLoader) as Boolean
    )

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(id)
        writeString(text)
        writeValue(selected)
    }

    companion object CREATOR : Parcelable.Creator<SiteReportTemplate> {
        override fun createFromParcel(parcel: Parcel): SiteReportTemplate = SiteReportTemplate(parcel)
        override fun newArray(size: Int): Array<SiteReportTemplate?> = arrayOfNulls(size)
    }
}
