/*
 * An id and text entry with an optional company name and a mutable selected flag, which it can
 * write to and rebuild from an Android Parcel.
 */
package jp.evralin.dandoliworks.domain.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import jp.evralin.dandoliworks.domain.models.abstracts.ISelectableModel

/**
 * 選択リスト用のモデル
 */
data class Selection(
    @SerializedName("id")
    override val id: Int,

    @SerializedName("text")
    override val text: String,

    @SerializedName("company_name")
    override val company_name: String? = null,

    override var selected: Boolean = false
) : Parcelable, ISelectableModel {

    /**
     * Reads values in the same order writeToParcel writes them. A null text makes the !! throw.
     * Selected is true only when the stored int is 1.
     */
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
        // The Boolean is stored as an int, 1 for true and 0 for false.
        writeInt((if (selected) 1 else 0))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Selection> = object : Parcelable.Creator<Selection> {
            override fun createFromParcel(source: Parcel): Selection =
                Selection(source)

            override fun newArray(size: Int): Array<Selection?> = arrayOfNulls(size)
        }
    }
}
