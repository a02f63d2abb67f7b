/*
 * Maps the card list with Gson into mutable classes. data and every card's image links and
 * collected flag are non-null with defaults, so absent keys keep the initializer instead of
 * leaving null.
 */
package nozero.apps1.data.model.finishmeditation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** The user's mindfulness cards; collected ones show their front image. */
class MindfullCard {
    /**
     * Defaults to an empty list when the key is absent.
     */
    @SerializedName("data")
    @Expose
    var data: List<DataResult> = ArrayList()

    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    class DataResult {
        @SerializedName("id") @Expose var id: Int? = null
        @SerializedName("title") @Expose var title: String? = null
        @SerializedName("frontImageLink") @Expose var frontImageLink: String = ""
        @SerializedName("rearImageLink") @Expose var rearImageLink: String = ""
        /**
         * false unless the reply sets it.
         */
        @SerializedName("collected") @Expose var collected: Boolean = false
    }
}
