package nozero.apps1.data.model.auth

import com.google.gson.JsonElement
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** Error body that also lists the failing fields under "errors". */
class ErrorResponseV2 {
    @SerializedName("success")
    @Expose
    var success: Boolean? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("errors")
    @Expose
    var errors: JsonElement? = null
}
