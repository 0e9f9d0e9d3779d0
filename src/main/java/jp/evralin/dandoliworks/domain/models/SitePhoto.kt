/*
 * Holds one site photo record mapped from JSON by Gson: who created and last modified it, its
 * media, its status and its new or updated flags. To pass between Android components,
 * writeToParcel writes every field in a fixed order, and the Parcel constructor reads them back in
 * that same order. CREATOR is the hook Android calls to rebuild an instance. On read, a null
 * non-nullable string becomes "".
 */
package jp.evralin.dandoliworks.domain.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SitePhoto constructor(
    @SerializedName("id")
    val id: Int,
    @SerializedName("created")
    val created: String,
    @SerializedName("created_crew_company_id")
    val created_crew_company_id: Int,
    @SerializedName("created_crew_company_name")
    val created_crew_company_name: String,
    @SerializedName("created_crew_id")
    val created_crew_id: Int,
    @SerializedName("created_crew_name")
    val created_crew_name: String,
    @SerializedName("desc")
    var desc: String?,
    @SerializedName("media")
    var media: Media,
    @SerializedName("site_id")
    val site_id: Int,
    @SerializedName("status_id")
    val status_id: Int,
    @SerializedName("status_name")
    val status_name: String,
    @SerializedName("is_new")
    val is_new: Boolean,
    @SerializedName("is_upd")
    var is_upd: Boolean,
    @SerializedName("modified")
    var modified: String?,
    @SerializedName("modified_crew_company_id")
    var modified_crew_company_id: Int?,
    @SerializedName("modified_crew_company_name")
    var modified_crew_company_name: String?,
    @SerializedName("modified_crew_id")
    var modified_crew_id: Int?,
    @SerializedName("modified_crew_name")
    var modified_crew_name: String?,
    @SerializedName("is_temporary")
    val is_temporary: Boolean?,
    @SerializedName("media_dir")
    val media_dir: String?,
    @SerializedName("original_date")
    val original_date: String?,
    @SerializedName("is_equirectangular")
    var is_equirectangular: Boolean?
    ) : Parcelable {
    // Reads fields in exactly the order writeToParcel writes them. Moving, adding or removing a
    // field on one side only would shift every later read onto the wrong value.
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString() ?: "",
        source.readInt(),
        source.readString() ?: "",
        source.readInt(),
        source.readString() ?: "",
        source.readString(),
        source.readParcelable<Media>(Media::class.java.classLoader) ?: throw TypeCastException("null cannot be cast to non-null type jp.evralin.dandoliworks.domain.models.Media"),
        source.readInt(),
        source.readInt(),
        source.readString() ?: "",
        1 == source.readInt(),
        1 == source.readInt(),
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readString(),
        source.readString(),
        source.readValue(Boolean::class.java.classLoader) as Boolean?
    )

    override fun describeContents() = 0

    // run makes the bare write calls target dest, and each write must mirror the read order in the
    // Parcel constructor.
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeInt(id)
        writeString(created)
        writeInt(created_crew_company_id)
        writeString(created_crew_company_name)
        writeInt(created_crew_id)
        writeString(created_crew_name)
        writeString(desc)
        // Flags 0 passes no write flags on to the nested Media.
        writeParcelable(media,0)
        writeInt(site_id)
        writeInt(status_id)
        writeString(status_name)
        writeInt((if (is_new) 1 else 0))
        writeInt((if (is_upd) 1 else 0))
        writeString(modified)
        writeValue(modified_crew_company_id)
        writeString(modified_crew_company_name)
        writeValue(modified_crew_id)
        writeString(modified_crew_name)
        writeValue(is_temporary)
        writeString(media_dir)
        writeString(original_date)
        writeValue(is_equirectangular)
        // Makes the expression body evaluate to Unit, the return type the override requires.
        Unit
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<SitePhoto> = object : Parcelable.Creator<SitePhoto> {
            override fun createFromParcel(source: Parcel): SitePhoto = SitePhoto(source)
            override fun newArray(size: Int): Array<SitePhoto?> = arrayOfNulls(size)
        }
    }
}
