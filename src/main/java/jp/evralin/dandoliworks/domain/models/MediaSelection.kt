/*
 * Pairs an index number with a media item that may be null, and makes the pair parcelable. The
 * media is nested with writeParcelable, and readParcelable rebuilds it using the Media class
 * loader.
 */
package jp.evralin.dandoliworks.domain.models

import android.os.Parcel
import android.os.Parcelable

data class MediaSelection(val indexNo: Int, val media: Media?) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readParcelable(Media::class.java.classLoader)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(indexNo)
        parcel.writeParcelable(media, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MediaSelection> {
        override fun createFromParcel(parcel: Parcel): MediaSelection {
            return MediaSelection(parcel)
        }

        override fun newArray(size: Int): Array<MediaSelection?> {
            return arrayOfNulls(size)
        }
    }
}
