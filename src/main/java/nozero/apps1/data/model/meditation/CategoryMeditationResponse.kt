package nozero.apps1.data.model.meditation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** One category with its classes, as the category request returns it. */
class CategoryMeditationResponse {
    @SerializedName("data")
    @Expose
    var data: List<CategoryMeditation>? = null

    @SerializedName("status")
    @Expose
    var status: Boolean? = null
}
