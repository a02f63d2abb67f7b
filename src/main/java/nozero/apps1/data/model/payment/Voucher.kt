/*
 * Carries a voucher string, an optional list of contents, a message and a type between Android
 * components as a Parcel. `writeToParcel` and `CREATOR.createFromParcel` must handle the fields in
 * exactly the same order, because a Parcel has no field names and each read simply takes the next
 * value. The nested Content type follows the same scheme, and it embeds `PackageResponse.Data`'s
 * own parcel format in the middle of its fields.
 */
package nozero.apps1.data.model.payment

import android.os.Parcel
import android.os.Parcelable

import nozero.apps1.data.model.counseling.PackageResponse

/**
 * `voucher` is a var, so it can be reassigned after construction; the other fields are fixed.
 */
data class Voucher(
    var voucher: String?,
    val contents: List<Content>?,
    val message: String?,
    val type: String?
) :Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(voucher)
        // A presence flag (0/1) precedes the list size and items
        if (contents == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The size written here tells the reader how many Content blocks follow. For example,
            // two contents are written as 1, 2 and then two Content blocks.
            parcel.writeInt(contents.size)
            for (content in contents) {
                // Items are written inline with no presence flag of their own, so every element of
                // the list must be non-null.
                content.writeToParcel(parcel, flags)
            }
        }
        // `message` and `type` come after the whole list, so any change to the list's layout
        // shifts where the reader finds them.
        parcel.writeString(message)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Voucher> {
        override fun createFromParcel(parcel: Parcel): Voucher {
            val voucher = parcel.readString()
            val contents: ArrayList<Content>?
            if (parcel.readInt() == 0) {
                contents = null
            } else {
                val size = parcel.readInt()
                contents = ArrayList(size)
                for (i in 0 until size) {
                    // Each call reads exactly the bytes that `Content.writeToParcel` wrote, which
                    // leaves the parcel positioned at the next item or at `message`.
                    contents.add(Content.CREATOR.createFromParcel(parcel))
                }
            }
            val message = parcel.readString()
            val type = parcel.readString()
            return Voucher(voucher, contents, message, type)
        }

        override fun newArray(size: Int): Array<Voucher?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * `package` is non-null and is parcelled with no presence flag, unlike the nullable Int fields
     * around it.
     */
    data class Content(
        val createdAt: String?,
        val discountValue: Int?,
        val id: Int?,
        val `package`: PackageResponse.Data,
        val packageId: Int?,
        val voucherId: Int?
    ) : Parcelable{

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(createdAt)
            // Nullable ints are written as a presence flag (0/1) followed by the value
            if (discountValue == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(discountValue)
            }
            if (id == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(id)
            }
            // This sits between `id` and `packageId`, and the reader calls
            // `PackageResponse.Data.CREATOR` at the same position.
            `package`.writeToParcel(parcel, flags)
            if (packageId == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(packageId)
            }
            if (voucherId == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(voucherId)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Content> {
            override fun createFromParcel(parcel: Parcel): Content {
                return Content(
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    PackageResponse.Data.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<Content?> {
                return arrayOfNulls(size)
            }
        }
    }
}
