/*
 * Parcelable reward entry whose five fields are written to and read back from a Parcel in one
 * fixed order.
 */
package nozero.apps1.data.model.referal

import android.os.Parcel
import android.os.Parcelable

class DataItemReward(
    val nameAlias: String?,
    val name: String?,
    val id: Int?,
    val profileImageurl: String?,
    var date: String?
): Parcelable {
    /**
     * Reads must mirror the order in writeToParcel exactly; readValue with the safe cast gives
     * null back for a null id.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(nameAlias)
        parcel.writeString(name)
        // writeValue stores a type tag with the value, so a null id survives the round trip, which
        // writeInt could not do.
        parcel.writeValue(id)
        parcel.writeString(profileImageurl)
        parcel.writeString(date)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this object through the static CREATOR name to rebuild instances and arrays
     * from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<DataItemReward> {
        override fun createFromParcel(parcel: Parcel): DataItemReward {
            return DataItemReward(parcel)
        }

        override fun newArray(size: Int): Array<DataItemReward?> {
            return arrayOfNulls(size)
        }
    }
}
