/*
 * Describes one entry of a report, filled by Gson from JSON keys and passed between Android
 * components as a Parcelable. writeToParcel writes the fields in a fixed order and the Parcel
 * constructor reads them back in that same order, so the two must change together.
 */
package jp.evralin.dandoliworks.domain.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ReportDetail(
    @SerializedName("id")
    val id: Int,

    @SerializedName("site_construction_report_id")
    val siteConstructionReportId: Int,

    @SerializedName("construction_name")
    val constructionName: String = "",

    @SerializedName("ordinal")
    var ordinal: Int = -1,

    @SerializedName("text")
    val text: String = "",

    @SerializedName("taken_date")
    var takenDate: String? = "",

    @SerializedName("modified")
    val modified: String? = "",

    @SerializedName("is_media_deleted")
    val isMediaDeleted: Boolean? = false,

    @SerializedName("media")
    var media: Media? = null
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads in exactly the order writeToParcel writes; a null string for constructionName or text
     * becomes an empty string, while takenDate, modified, isMediaDeleted and media keep null.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        source.readString() ?: "",
        source.readInt(),
        source.readString() ?: "",
        source.readString(),
        source.readString(),
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readParcelable<Media>(Media::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(siteConstructionReportId)
        parcel.writeString(constructionName)
        parcel.writeInt(ordinal)
        parcel.writeString(text)
        parcel.writeString(takenDate)
        parcel.writeString(modified)
        // writeValue is used instead of a plain boolean write so that a null isMediaDeleted
        // survives the round trip.
        parcel.writeValue(isMediaDeleted)
        parcel.writeParcelable(media, 0)
    }

    /**
     * Android looks up this object by the CREATOR name to rebuild ReportDetail instances and
     * arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ReportDetail> {
        override fun createFromParcel(parcel: Parcel): ReportDetail = ReportDetail(parcel)
        override fun newArray(size: Int): Array<ReportDetail?> = arrayOfNulls(size)
    }
}
