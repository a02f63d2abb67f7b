/*
 * Gson target for a recommended meditation class: the id, category id and minutes are held as
 * strings, the flags as nullable booleans, and the nested kategori carries the category's name,
 * cover link, colour and type.
 */
package nozero.apps1.data.model.view

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** A recommended meditation class (mood and sleep recommendations). */
class Meditation {
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("categoryId")
    @Expose
    var categoryId: String? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("minutes")
    @Expose
    var minutes: String? = null

    @SerializedName("link")
    @Expose
    var link: String? = null

    @SerializedName("isPremium")
    @Expose
    var isPremium: Boolean? = null

    @SerializedName("new")
    @Expose
    var new: Boolean? = null

    @SerializedName("kategori")
    @Expose
    var kategori: Kategori? = null
}
