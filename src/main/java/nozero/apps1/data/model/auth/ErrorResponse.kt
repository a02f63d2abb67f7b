package nozero.apps1.data.model.auth

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** Error body of a failed request: {"success": false, "message": "..."}. */
class ErrorResponse {
    @SerializedName("success")
    @Expose
    var success: Boolean? = null

    @SerializedName("message")
    @Expose
    var message: String? = null
}
