package nozero.apps1.data.model.story

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** One story/article card: its title, cover image and the page it opens. */
class Story {
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("imageUrl")
    @Expose
    var imageUrl: String? = null

    @SerializedName("linkContent")
    @Expose
    var linkContent: String? = null
}
