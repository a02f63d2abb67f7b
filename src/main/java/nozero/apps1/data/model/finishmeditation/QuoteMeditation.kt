/*
 * Maps the quote list with Gson into a nullable ArrayList of DataItem.
 */
package nozero.apps1.data.model.finishmeditation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** The list of meditation quotes. */
class QuoteMeditation {
    /**
     * null when the key is absent, so callers must check before iterating.
     */
    @SerializedName("data")
    @Expose
    var data: ArrayList<DataItem>? = null

    @SerializedName("status")
    @Expose
    var status: Boolean? = null
}
