/*
 * Holds one site document as parsed by Gson, with each property bound to the JSON key in its
 * SerializedName annotation, and lets it be passed through an Android Parcel. writeToParcel writes
 * the fields in a fixed order, and the Parcel constructor, called from CREATOR, reads them back in
 * that same order, so the two must change together.
 */
package jp.evralin.dandoliworks.domain.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SiteDocument(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: Int,
    @SerializedName("site_id")
    val site_id: String,
    @SerializedName("type_id")
    val type_id: String,
    @SerializedName("type_name")
    val type_name: String,
    @SerializedName("media")
    val media: Media,
    @SerializedName("modified")
    val modified: String,
    @SerializedName("modified_user_id")
    val modified_user_id: Int,
    @SerializedName("modified_user_name")
    val modified_user_name: String,
    @SerializedName("created")
    val created: String,
    @SerializedName("created_user_id")
    val created_user_id: Int,
    @SerializedName("created_user_name")
    val created_user_name: String,
    @SerializedName("file_size")
    val file_size: String,
    @SerializedName("is_temporary")
    val is_temporary: Boolean?,
    @SerializedName("media_dir")
    val media_dir: String?,
    @SerializedName("original_date")
    val original_date: String?
) : Parcelable {
    /**
     * Reads values in the order writeToParcel writes them. A null string for a non-null property
     * becomes an empty string, while the last three nullable fields keep null.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: "",
        source.readParcelable<Parcelable>(Media::class.java.classLoader) as Media,
        source.readString() ?: "",
        source.readInt(),
        source.readString() ?: "",
        source.readString() ?: "",
        source.readInt(),
        source.readString() ?: "",
        source.readString() ?: "",
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readString(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(name)
        dest.writeString(site_id)
        dest.writeString(type_id)
        dest.writeString(type_name)
        // Media is written through its own Parcelable implementation and is read back with Media's
        // class loader.
        dest.writeParcelable(media, flags)
        dest.writeString(modified)
        dest.writeInt(modified_user_id)
        dest.writeString(modified_user_name)
        dest.writeString(created)
        dest.writeInt(created_user_id)
        dest.writeString(created_user_name)
        dest.writeString(file_size)
        // writeValue keeps null apart from false, which a plain boolean write could not do;
        // readValue in the constructor matches it.
        dest.writeValue(is_temporary)
        dest.writeString(media_dir)
        dest.writeString(original_date)
    }

    /**
     * Named CREATOR so the platform finds it when unparcelling. newArray returns null-filled slots
     * for the framework to fill.
     */
    companion object CREATOR : Parcelable.Creator<SiteDocument> {
        override fun createFromParcel(parcel: Parcel): SiteDocument {
            return SiteDocument(parcel)
        }

        override fun newArray(size: Int): Array<SiteDocument?> {
            return arrayOfNulls(size)
        }
    }
}
