/*
 * Makes a selectable zone Parcelable; Gson fills id from the "code" key, and the Parcel
 * constructor must read fields in the order writeToParcel writes them.
 */
package jp.evralin.dandoliworks.domain.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import jp.evralin.dandoliworks.domain.models.abstracts.ISelectableModel

data class Zone(
        @SerializedName("code") override val id : Int,
        @SerializedName("text") override val text: String,
        @SerializedName("company_name") override val company_name: String? = null,
        override var selected: Boolean = false
) : Parcelable, ISelectableModel {
    // Reads fields in the same order writeToParcel writes them
    constructor(source: Parcel) : this(
    source.readInt(),
    source.readString()!!,
    source.readString(),
    1 == source.readInt()
    )
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(text)
        writeString(company_name)
        // Selected is stored as an int, 1 for true and 0 for false, so the constructor treats only
        // 1 as true.
        writeInt((if (selected) 1 else 0))
    }
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Zone> = object : Parcelable.Creator<Zone> {
            override fun createFromParcel(source: Parcel): Zone = Zone(source)
            override fun newArray(size: Int): Array<Zone?> = arrayOfNulls(size)
        }
    }
}
