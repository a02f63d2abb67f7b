package nozero.apps1.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** The backsound list; audioLink is filled from each sound's detail request. */
class Backsound {
    @SerializedName("data")
    @Expose
    var data: List<Data> = ArrayList()

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    class Data {
        @SerializedName("id")
        @Expose
        var id: Int = 0

        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("imageLink")
        @Expose
        var imageLink: String? = null

        @SerializedName("audioLink")
        @Expose
        var audioLink: String? = null

        /** True when the user saved this sound for playback. */
        @SerializedName("isSaved")
        @Expose
        var isSaved: Boolean = false
    }
}
