/*
 * Maps one quote with Gson; every field is nullable and starts null.
 */
package nozero.apps1.data.model.finishmeditation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** One meditation quote. */
class DataItem {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("content")
    @Expose
    var content: String? = null

    /**
     * Boxed, so null means the key was absent, distinct from false.
     */
    @SerializedName("statusActive")
    @Expose
    var statusActive: Boolean? = null
}
