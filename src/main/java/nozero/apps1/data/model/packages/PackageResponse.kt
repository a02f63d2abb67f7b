/*
 * Wraps a nullable list of DataPackageAll items with a status flag and paging details, and only
 * its nested Paginate is Parcelable. That Paginate writes four nullable ints as flag-then-value
 * pairs, and CREATOR reads them back in the same sequence. The writer and the reader must
 * therefore change together.
 */
package nozero.apps1.data.model.packages

import android.os.Parcel
import android.os.Parcelable

data class PackageResponse (
	val data: List<DataPackageAll>?,
	val paginate: Paginate?,
	val status: Boolean?
	){
	data class Paginate(
		val count: Int?,
		val currentPage: Int?,
		val lastPage: Int?,
		val recordPerPage: Int?
	): Parcelable {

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
				// The last argument tests != 0 rather than == 0, but it decodes the same way: a
				// flag of 0 gives null without reading a value. A null field takes one int in the
				// parcel and a set field takes two.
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
