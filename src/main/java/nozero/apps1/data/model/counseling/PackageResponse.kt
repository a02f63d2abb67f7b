/*
 * Describes packages for sale: the wrapper uses @Parcelize, but Data implements Parcelable by
 * hand. Data.writeToParcel writes all 22 properties in declaration order and
 * CREATOR.createFromParcel passes them back positionally to the constructor in that same order.
 * Cluster stays @Parcelize and is nested through writeParcelable and readParcelable.
 */
package nozero.apps1.data.model.counseling

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Counseling (and meditation) packages offered for sale. Data is written to a parcel field by
 * field, because Voucher.Content reads it through Data.CREATOR.
 */
@Parcelize
data class PackageResponse(
    val data: List<Data>?,
    val message: String?,
    val status: Boolean?
) : Parcelable {

    data class Data(
        val id: Int?,
        val name: String?,
        val type: String?,
        val category: String?,
        val counselingType: String?,
        val packageType: String?,
        val clusterId: Int?,
        val cluster: Cluster?,
        val duration: Int?,
        val totalSession: Int?,
        val expiredDays: Int?,
        val initialPrice: Int?,
        val priceCut: Int?,
        val priceTotal: Int?,
        val changablePsycholog: Boolean?,
        val subscriptionInterval: Int?,
        val description: String? = null,
        val highlightPrice: Int? = null,
        val warranty: Boolean? = null,
        val isInstant: Boolean? = null,
        val psychologType: String? = null,
        val meditationType: String? = null
    ) : Parcelable {

        /**
         * Boxed Ints and Booleans go through writeValue, which writes a type tag first, so null
         * survives: id = null reads back as null, not 0. Any new property needs a write here and a
         * read at the same position in createFromParcel, or every later field shifts.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(id)
            parcel.writeString(name)
            parcel.writeString(type)
            parcel.writeString(category)
            parcel.writeString(counselingType)
            parcel.writeString(packageType)
            parcel.writeValue(clusterId)
            // Writes the class name then the contents; the read side passes Cluster's class loader
            // to find that class.
            parcel.writeParcelable(cluster, flags)
            parcel.writeValue(duration)
            parcel.writeValue(totalSession)
            parcel.writeValue(expiredDays)
            parcel.writeValue(initialPrice)
            parcel.writeValue(priceCut)
            parcel.writeValue(priceTotal)
            // Written as a boxed Boolean, so the read side must cast to Boolean?; casting to
            // another type would throw ClassCastException.
            parcel.writeValue(changablePsycholog)
            parcel.writeValue(subscriptionInterval)
            parcel.writeString(description)
            parcel.writeValue(highlightPrice)
            parcel.writeValue(warranty)
            parcel.writeValue(isInstant)
            parcel.writeString(psychologType)
            parcel.writeString(meditationType)
        }

        /**
         * No file descriptors are written, so the flags are 0.
         */
        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<Data> {
            /**
             * One loader reused for every readValue call below.
             */
            private val loader = Data::class.java.classLoader

            // Reads in the order writeToParcel writes.
            override fun createFromParcel(parcel: Parcel): Data = Data(
                parcel.readValue(loader) as Int?,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(loader) as Int?,
                parcel.readParcelable(Cluster::class.java.classLoader),
                parcel.readValue(loader) as Int?,
                parcel.readValue(loader) as Int?,
                parcel.readValue(loader) as Int?,
                parcel.readValue(loader) as Int?,
                parcel.readValue(loader) as Int?,
                parcel.readValue(loader) as Int?,
                parcel.readValue(loader) as Boolean?,
                parcel.readValue(loader) as Int?,
                parcel.readString(),
                parcel.readValue(loader) as Int?,
                parcel.readValue(loader) as Boolean?,
                parcel.readValue(loader) as Boolean?,
                parcel.readString(),
                parcel.readString()
            )

            /**
             * Returns an array of the requested size filled with nulls.
             */
            override fun newArray(size: Int): Array<Data?> = arrayOfNulls(size)
        }

        /**
         * counselingType defaults to null, so a Cluster can be built from three arguments.
         */
        @Parcelize
        data class Cluster(
            val id: Int?,
            val name: String?,
            val tier: String?,
            val counselingType: String? = null
        ) : Parcelable
    }
}
