/*
 * Carries one crew record that Gson fills from JSON using the snake_case keys in the annotations,
 * and that Android can pass between components as a Parcelable. The secondary constructor and
 * writeToParcel must walk the fields in the same order, because a Parcel stores values by position
 * with no names. The offices list is never written, so any Crew rebuilt from a Parcel has offices
 * set to null even when the original had entries.
 */
package jp.evralin.dandoliworks.domain.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Crew(
    @SerializedName("user_id")
    val user_id: Int,

    @SerializedName("crew_id")
    val crew_id: Int,

    @SerializedName("company_id")
    val company_id: Int,

    @SerializedName("company_name")
    val company_name: String,

    @SerializedName("place_name")
    val place_name: String,

    @SerializedName("user_level")
    val user_level: String?,

    @SerializedName("closing_day_count")
    val closing_day_count: String?,

    @SerializedName("evralin_color")
    val evralin_color: String?,

    @SerializedName("evralin_icon")
    val evralin_icon: String?,

    @SerializedName("message_from_name")
    val message_from_name: String?,

    @SerializedName("partner_id")
    val partner_id: String?,

    @SerializedName("place_code")
    val place_code: String?,

    @SerializedName("place_icon_url")
    val place_icon_url: String?,

    @SerializedName("place_id")
    val place_id: String?,

    @SerializedName("role_id")
    val role_id: String?,

    @SerializedName("role_name")
    val role_name: String?,

    @SerializedName("offices")
    val offices: List<Office>?,

    @SerializedName("rounding_option")
    val rounding_option: String?,

    @SerializedName("user_icon_url")
    val user_icon_url: String?,

    @SerializedName("enterprise_type")
    val enterprise_type: String
) : Parcelable {
    /**
     * Three readInt calls come first, then strings, mirroring writeToParcel. Inserting or moving a
     * field on only one side shifts every later value into the wrong property.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        // offices are not written to the parcel
        null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * This is plain string equality, so only the exact text "3" matches, and values such as "03"
     * or " 3" return false.
     */
    fun isContractPlace(): Boolean {
        return enterprise_type == "3"
    }

    /**
     * Writes 19 values: the three ids as ints, then 16 strings, leaving out offices.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(user_id)
        parcel.writeInt(crew_id)
        parcel.writeInt(company_id)
        parcel.writeString(company_name)
        parcel.writeString(place_name)
        parcel.writeString(user_level)
        parcel.writeString(closing_day_count)
        parcel.writeString(evralin_color)
        parcel.writeString(evralin_icon)
        parcel.writeString(message_from_name)
        parcel.writeString(partner_id)
        parcel.writeString(place_code)
        parcel.writeString(place_icon_url)
        parcel.writeString(place_id)
        parcel.writeString(role_id)
        parcel.writeString(role_name)
        // Comes directly after role_name because offices is skipped. At this point the reader
        // passes null for offices without consuming a value.
        parcel.writeString(rounding_option)
        parcel.writeString(user_icon_url)
        parcel.writeString(enterprise_type)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through the static field named CREATOR, which this companion
     * object provides.
     */
    companion object CREATOR : Parcelable.Creator<Crew> {
        override fun createFromParcel(parcel: Parcel): Crew {
            return Crew(parcel)
        }

        override fun newArray(size: Int): Array<Crew?> {
            return arrayOfNulls(size)
        }
    }
}
