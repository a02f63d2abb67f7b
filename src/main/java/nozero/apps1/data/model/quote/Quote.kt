/*
 * Holds one quote record that Gson fills from the JSON keys named in each SerializedName, and
 * being Serializable it can be passed around as a Java-serialized object.
 */
package nozero.apps1.data.model.quote

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Quote : Serializable {
    @SerializedName("content")
    @Expose
    lateinit var content: String

    @SerializedName("createdAt")
    @Expose
    lateinit var createdAt: String

    @SerializedName("date")
    @Expose
    lateinit var date: String

    @SerializedName("hashtag")
    @Expose
    lateinit var hashtag: String

    /**
     * Int and Boolean fields default to 0 and false when their key is absent, but the lateinit
     * strings stay unset and throw when read.
     */
    @SerializedName("id")
    @Expose
    var id: Int = 0

    @SerializedName("image")
    @Expose
    lateinit var image: String

    @SerializedName("link")
    @Expose
    lateinit var link: String

    @SerializedName("statusActive")
    @Expose
    var isStatusActive: Boolean = false

    @SerializedName("updatedAt")
    @Expose
    lateinit var updatedAt: String
}
