/*
 * Response wrapper with a success flag, a message and a list of DataItemReward.
 */
package nozero.apps1.data.model.referal

data class RewardList(

	val data: List<DataItemReward>? = null,

	val success: Boolean? = null,

	val message: String? = null
)
