package nozero.apps1.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import nozero.apps1.data.model.view.Meditation

/** One card of the home recommendation rows: a title and the meditation class it opens. */
class OnboardingMeditation {
    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("class")
    @Expose
    var class2: Meditation? = null
}
