/*
 * Gson fills a list of groups, each with an id, a name and its categories. A missing
 * "meditationCategories" key leaves an empty list, while data stays null until a reply sets it.
 */
package nozero.apps1.data.model.meditation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** All meditation groups (e.g. "Lelap") with their categories. */
class MeditationAll {
    @SerializedName("data")
    @Expose
    var data: List<MeditationData>? = null

    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    class MeditationData {
        @SerializedName("id")
        @Expose
        var id: Int = 0

        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("meditationCategories")
        @Expose
        var meditationCategories: List<CategoryMeditation> = ArrayList()
    }
}
