/*
 * Holds one media item's metadata, filled by Gson from the snake_case JSON keys given in the
 * annotations, and lets it be passed between Android components through a Parcel. The parcel
 * constructor reads the fields back in exactly the order that writeToParcel writes them. Adding,
 * removing or reordering a field therefore means changing both places together.
 */
package jp.evralin.dandoliworks.domain.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Media (
    @SerializedName("category_id") val category_id: Int?,
    @SerializedName("file_size") val file_size: String,
    @SerializedName("file_type") val file_type: String,
    @SerializedName("is_broken") val is_broken: Boolean,
    @SerializedName("mime_type") val mime_type: String,
    @SerializedName("orig_src") val orig_src: String?,
    @SerializedName("src") val src: String,
    @SerializedName("thumb_src") var thumb_src: String,
    @SerializedName("type") val type: String,
    @SerializedName("desc") val desc: String?,
    @SerializedName("byte_size") val byte_size: Int,
    @SerializedName("media_dir") var media_dir: String?,
    @SerializedName("original_src") var original_src: String,
    @SerializedName("is_equirectangular") var is_equirectangular: Boolean?

) : Parcelable {

    /**
     * A media item counts as a site photo only when category_id is present, so any non-null id,
     * including 0, returns true.
     */
    fun isSItePhoto() : Boolean {
        return category_id != null
    }

    /**
     * Each read must match the type and position of the matching write in writeToParcel, or every
     * later field is read from the wrong place.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as Int?,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() == 1,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Boolean::class.java.classLoader) as Boolean?
        ) {
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue is used for the nullable Int and Boolean so that null survives the round
        // trip, which writeInt could not carry.
        parcel.writeValue(category_id)
        parcel.writeString(file_size)
        parcel.writeString(file_type)
        // The flag is stored as 1 or 0 and is restored by comparing with 1.
        parcel.writeInt(if (is_broken) 1 else 0)
        parcel.writeString(mime_type)
        parcel.writeString(orig_src)
        parcel.writeString(src)
        parcel.writeString(thumb_src)
        parcel.writeString(type)
        parcel.writeString(desc)
        parcel.writeInt(byte_size)
        parcel.writeString(media_dir)
        parcel.writeString(original_src)
        parcel.writeValue(is_equirectangular)
    }
    override fun describeContents(): Int {
        return 0
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Media> = object : Parcelable.Creator<Media> {
            override fun createFromParcel(source: Parcel): Media {
                return Media(source)
            }

            override fun newArray(size: Int): Array<Media?> {
                return arrayOfNulls(size)
            }
        }
    }
}
