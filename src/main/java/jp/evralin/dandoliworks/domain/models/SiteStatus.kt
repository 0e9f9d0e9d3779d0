/*
 * Selectable status option that implements ISelectableModel and can be passed through a Parcel or
 * read from JSON by Gson. The Parcel constructor reads fields in the order writeToParcel writes
 * them: id, text, company_name, the selected flag as an int, then className.
 */
package jp.evralin.dandoliworks.domain.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import jp.evralin.dandoliworks.domain.models.abstracts.ISelectableModel

data class SiteStatus(
    @SerializedName("id")
    override val id: Int,
    @SerializedName("text")
    override val text: String,
    @SerializedName("company_name")
    override val company_name: String?,
    @SerializedName("selected")
    override var selected: Boolean = false,
    @SerializedName("className")
    private val className: String,
) : ISelectableModel, Parcelable {
    /**
     * A null text or className throws here, while company_name may stay null; only a stored 1
     * restores selected as true.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString()!!,
        source.readString(),
        1 == source.readInt(),
        source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(text)
        writeString(company_name)
        writeInt((if (selected) 1 else 0))
        writeString(className)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SiteStatus> = object : Parcelable.Creator<SiteStatus> {
            override fun createFromParcel(source: Parcel): SiteStatus = SiteStatus(source)
            override fun newArray(size: Int): Array<SiteStatus?> = arrayOfNulls(size)
        }
    }
}
