package nozero.apps1.data.model.auth

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** Reply of the current-user endpoint: the user sits under "data". */
class UserResponse {
    @SerializedName("success")
    @Expose
    var success: Boolean? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("data")
    @Expose
    lateinit var user: User
}
