/*
 * Gson target for a response holding a "data" list of DetailMeditation and a nullable "status"
 * flag.
 */
package nozero.apps1.data.model.meditation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import nozero.apps1.data.model.view.DetailMeditation

class ClassMeditation {

    @SerializedName("data")
    @Expose
    lateinit var data: List<DetailMeditation>

    @SerializedName("status")
    @Expose
    var status: Boolean? = null
}
