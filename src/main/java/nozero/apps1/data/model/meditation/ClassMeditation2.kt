/*
 * Gson target for a response holding a "data" list of Meditation and a nullable "status" flag.
 */
package nozero.apps1.data.model.meditation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import nozero.apps1.data.model.view.Meditation

class ClassMeditation2 {

    @SerializedName("data")
    @Expose
    lateinit var data: List<Meditation>

    @SerializedName("status")
    @Expose
    var status: Boolean? = null
}
