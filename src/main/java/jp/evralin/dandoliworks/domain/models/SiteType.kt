/*
 * Holds one selectable site type that Gson reads from JSON through the SerializedName keys and
 * that is passed between Android components as a Parcelable. The secondary constructor and
 * writeToParcel must handle the five fields in the same order.
 */
package jp.evralin.dandoliworks.domain.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import jp.evralin.dandoliworks.domain.models.abstracts.ISelectableModel

data class SiteType (

    @SerializedName("id")
    override val id: Int,

    @SerializedName("text")
    override val text: String,

    @SerializedName("selected")
    override var selected: Boolean = false,

    @SerializedName("company_name")
    override val company_name: String?,

    @SerializedName("className")
    private val className: String
) : Parcelable, ISelectableModel {



    /**
     * Reads the fields back in the order writeToParcel wrote them. The !! calls throw if text or
     * className reads back null.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString()!!,
            1 == source.readInt(),
            source.readString(),
            source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(text)
        writeInt((if (selected) 1 else 0))
        writeString(company_name)
        writeString(className)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable lookup requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SiteType> = object : Parcelable.Creator<SiteType> {
            override fun createFromParcel(source: Parcel): SiteType = SiteType(source)
            override fun newArray(size: Int): Array<SiteType?> = arrayOfNulls(size)
        }
    }
}
