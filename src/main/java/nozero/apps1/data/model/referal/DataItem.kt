/*
 * Entry pairing an end date and id with its User; all may be null.
 */
package nozero.apps1.data.model.referal

data class DataItem(

	val endDate: String? = null,

	val id: Int? = null,

	val user: User? = null
)
