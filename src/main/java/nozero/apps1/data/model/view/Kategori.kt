package nozero.apps1.data.model.view

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** A meditation category as nested in class lists (name, cover, colour and its type). */
class Kategori {
    /** A number: the detail screen reads it back with getInt("id_kategori"). */
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("link")
    @Expose
    var link: String? = null

    @SerializedName("color")
    @Expose
    var color: String? = null

    @SerializedName("typeId")
    @Expose
    var typeId: Int? = null
}
