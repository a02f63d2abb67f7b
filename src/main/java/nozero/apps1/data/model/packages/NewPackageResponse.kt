/*
 * Holds a paged list of NewDataPackage items, together with a status flag and paging details. Only
 * the nested Paginate can be written to and rebuilt from an Android Parcel. Its writeToParcel and
 * CREATOR.createFromParcel must use the same field order, so a field added to one must go in the
 * same place in the other.
 */
package nozero.apps1.data.model.packages

import android.os.Parcel
import android.os.Parcelable

data class NewPackageResponse(
	val newData: List<NewDataPackage>,
	val paginate: Paginate?,
	val status: Boolean?
) {
	data class Paginate(
		val count: Int?,
		val currentPage: Int?,
		val lastPage: Int?,
		val recordPerPage: Int?
	) : Parcelable {

		// Each value is written as a presence flag (0 = null, 1 = set) followed by the int itself
		override fun writeToParcel(parcel: Parcel, flags: Int) {
			if (count == null) {
				parcel.writeInt(0)
			} else {
				parcel.writeInt(1)
				parcel.writeInt(count)
			}
			if (currentPage == null) {
				parcel.writeInt(0)
			} else {
				parcel.writeInt(1)
				parcel.writeInt(currentPage)
			}
			if (lastPage == null) {
				parcel.writeInt(0)
			} else {
				parcel.writeInt(1)
				parcel.writeInt(lastPage)
			}
			if (recordPerPage == null) {
				parcel.writeInt(0)
			} else {
				parcel.writeInt(1)
				parcel.writeInt(recordPerPage)
			}
		}

		override fun describeContents(): Int {
			return 0
		}

		companion object CREATOR : Parcelable.Creator<Paginate> {
			override fun createFromParcel(parcel: Parcel): Paginate {
				// Kotlin evaluates arguments left to right, so each flag is read just before its
				// value, in the order the fields were written. For example, the ints 1,5,0,1,2
				// give count 5, currentPage null and lastPage 2.
				return Paginate(
					if (parcel.readInt() == 0) null else parcel.readInt(),
					if (parcel.readInt() == 0) null else parcel.readInt(),
					if (parcel.readInt() == 0) null else parcel.readInt(),
					if (parcel.readInt() != 0) parcel.readInt() else null
				)
			}

			override fun newArray(size: Int): Array<Paginate?> {
				return arrayOfNulls(size)
			}
		}
	}
}
