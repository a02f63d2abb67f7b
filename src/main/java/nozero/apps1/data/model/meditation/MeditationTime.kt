/*
 * Writes a recent-meditation response into an Android Parcel and rebuilds it. The outer object
 * writes a count and then each DataRecent. Each DataRecent writes its nested Class inline among
 * its own fields. Every CREATOR reads values back in exactly the order writeToParcel wrote them,
 * and booleans travel as the ints 1 or 0. Reordering, adding or removing any write without the
 * matching read shifts every later value.
 */
package nozero.apps1.data.model.meditation

import android.os.Parcel
import android.os.Parcelable

data class MeditationTime(
    val data: List<DataRecent>,
    val message: String,
    val status: Boolean
):Parcelable {
    /**
     * One recent-session entry whose Class is written inline in the same Parcel, with no null
     * marker before it.
     */
    data class DataRecent(
        val activeHour: String,
        val `class`: Class,
        val createdAt: String,
        val id: String,
        val meditationClassId: Int
    ): Parcelable {
        data class Class(
            val categoryId: Int,
            val coverImage: String,
            val createdAt: String,
            val description: String,
            val id: Int,
            val isDownloadable: Boolean,
            val isPremium: Boolean,
            val isRecommended: Boolean,
            val link: String,
            val minutes: String,
            val new: Boolean,
            val position: Int,
            val statusActive: Boolean,
            val title: String,
            val type: String
        ): Parcelable  {
            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<DataRecent.Class> =
                    object : Parcelable.Creator<DataRecent.Class> {
                        // Reads the fifteen fields in constructor order, which matches
                        // writeToParcel's order. Each readInt() != 0 turns a stored 1 or 0 back
                        // into a Boolean, and readString()!! throws if a null string is read.
                        override fun createFromParcel(parcel: Parcel) = DataRecent.Class(
                            parcel.readInt(),
                            parcel.readString()!!,
                            parcel.readString()!!,
                            parcel.readString()!!,
                            parcel.readInt(),
                            parcel.readInt() != 0,
                            parcel.readInt() != 0,
                            parcel.readInt() != 0,
                            parcel.readString()!!,
                            parcel.readString()!!,
                            parcel.readInt() != 0,
                            parcel.readInt(),
                            parcel.readInt() != 0,
                            parcel.readString()!!,
                            parcel.readString()!!
                        )
                        override fun newArray(size: Int) = arrayOfNulls<Class?>(size)
                    }

            }
            override fun describeContents() = 0

            /**
             * Writes no header or marker, so a reader must already know that a Class follows.
             * DataRecent relies on this by calling it directly in second position.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
                writeInt(categoryId)
                writeString(coverImage)
                writeString(createdAt)
                writeString(description)
                writeInt(id)
                writeInt((if (isDownloadable) 1 else 0))
                writeInt((if (isPremium) 1 else 0))
                writeInt((if (isRecommended) 1 else 0))
                writeString(link)
                writeString(minutes)
                writeInt((if (new) 1 else 0))
                writeInt(position)
                writeInt((if (statusActive) 1 else 0))
                writeString(title)
                writeString(type)
            }
        }
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<DataRecent> = object : Parcelable.Creator<DataRecent> {
                // Reads activeHour, then passes the same Parcel to Class.CREATOR so its fifteen
                // values are consumed in place, then reads createdAt, id and meditationClassId.
                override fun createFromParcel(parcel: Parcel) = DataRecent(
                    parcel.readString()!!,
                    Class.CREATOR.createFromParcel(parcel)!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                )
                override fun newArray(size: Int) = arrayOfNulls<DataRecent?>(size)
            }

        }
        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
            writeString(activeHour)
            `class`.writeToParcel(parcel, flags)
            writeString(createdAt)
            writeString(id)
            writeInt(meditationClassId)
        }
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MeditationTime> =
            object : Parcelable.Creator<MeditationTime> {
                // Reads the count that was written first and calls DataRecent.CREATOR that many
                // times. For example, a stored 2 consumes two full entries before message and
                // status are read, and a stored 0 gives an empty list.
                override fun createFromParcel(parcel: Parcel) = MeditationTime(
                    ArrayList<DataRecent>().apply { repeat(parcel.readInt()) { add(
                    DataRecent.CREATOR.createFromParcel(parcel)!!) } },
                    parcel.readString()!!,
                    parcel.readInt() != 0
                )
                override fun newArray(size: Int) = arrayOfNulls<MeditationTime?>(size)
            }

    }
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        // The count must come before the entries so the reader knows how many to consume.
        writeInt(data.size)
        data.forEach { it.writeToParcel(parcel, flags) }
        writeString(message)
        // Stored as 1 for true and 0 for false; the reader treats any non-zero value as true.
        writeInt((if (status) 1 else 0))
    }
}
