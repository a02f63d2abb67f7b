/*
 * Gson envelope for a photo-update reply: a success flag, a message, and the profile found under
 * the JSON key "data".
 */
package nozero.apps1.data.model.profil

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateFotoResponse{

    @SerializedName("success")
    @Expose
    @get:JvmName("isSuccess")
    var success : Boolean = false

    @SerializedName("message")
    @Expose
    lateinit var message : String

    @SerializedName("data")
    @Expose
    lateinit var updateFoto : UpdateFoto
}
