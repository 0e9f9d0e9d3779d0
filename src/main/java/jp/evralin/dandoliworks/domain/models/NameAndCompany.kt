/*
 * Lets a name and company pair travel through Android parcels: writeToParcel writes name then
 * companyName, and the Parcel constructor reads them back in that order.
 */
package jp.evralin.dandoliworks.domain.models

import android.os.Parcel
import android.os.Parcelable

data class NameAndCompany(
    var name: String?,
    var companyName: String?
) : Parcelable {
    /**
     * Reached through CREATOR.createFromParcel; it must read fields in exactly the order
     * writeToParcel writes them, or the two values swap.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(companyName)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion by the name CREATOR when rebuilding parcels.
     */
    companion object CREATOR : Parcelable.Creator<NameAndCompany> {
        override fun createFromParcel(parcel: Parcel): NameAndCompany {
            return NameAndCompany(parcel)
        }

        override fun newArray(size: Int): Array<NameAndCompany?> {
            return arrayOfNulls(size)
        }
    }

}
