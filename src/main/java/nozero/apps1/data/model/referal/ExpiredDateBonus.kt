/*
 * Response wrapper with a success flag, a message and a list of DataItem.
 */
package nozero.apps1.data.model.referal

data class ExpiredDateBonus(

	val data: List<DataItem>? = null,

	val success: Boolean? = null,

	val message: String? = null
)
