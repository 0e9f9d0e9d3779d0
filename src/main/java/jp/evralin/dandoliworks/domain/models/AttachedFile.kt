package jp.evralin.dandoliworks.domain.models

import android.os.Parcel
import android.os.Parcelable

/**
 * A file attached to a comment or a place message. A local file not yet uploaded carries only its
 * path in src; every other field is empty or zero until the upload.
 */
data class AttachedFile(
    val type: String?,
    val src: String?,
    val thumb_src: String?,
    val mime_type: String?,
    val orig_src: String?,
    val desc: String?,
    val is_broken: Boolean?,
    val category_id: Int?,
    val file_type: String?,
    val file_size: Int?,
    val byte_size: Int?,
    val original_src: String?,
    val is_equirectangular: Boolean?
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readValue(Boolean::class.java.classLoader) as Boolean?
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(type)
        writeString(src)
        writeString(thumb_src)
        writeString(mime_type)
        writeString(orig_src)
        writeString(desc)
        // writeValue tags the type, so a null Boolean or Int comes back as null.
        writeValue(is_broken)
        writeValue(category_id)
        writeString(file_type)
        writeValue(file_size)
        writeValue(byte_size)
        writeString(original_src)
        writeValue(is_equirectangular)
        Unit
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<AttachedFile> = object : Parcelable.Creator<AttachedFile> {
            override fun createFromParcel(source: Parcel): AttachedFile = AttachedFile(source)
            override fun newArray(size: Int): Array<AttachedFile?> = arrayOfNulls(size)
        }
    }
}
