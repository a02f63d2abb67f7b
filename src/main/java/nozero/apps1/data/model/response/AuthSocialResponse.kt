/*
 * Holds a parsed social-login reply: Gson fills the private fields from the JSON keys named in
 * @SerializedName, and callers read the token strings through Data's getters.
 */
package nozero.apps1.data.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AuthSocialResponse {
    @SerializedName("data")
    @Expose
    private var data: Data? = null

    @SerializedName("message")
    @Expose
    private var message: String? = null

    /**
     * Unlike message and data, this is a public property, so Kotlin generates its accessors and
     * its setter accepts null.
     */
    @SerializedName("success")
    @Expose
    var success: Boolean? = null

    fun getMessage(): String? = message

    /**
     * These setters take only non-null values, so a field cannot be cleared back to null through
     * them.
     */
    fun setMessage(message: String) {
        this.message = message
    }

    fun getData(): Data? = data

    fun setData(data: Data) {
        this.data = data
    }

    /**
     * Every token value, including both expiry fields, stays a raw String; a key missing from the
     * JSON leaves its field null.
     */
    inner class Data {
        @SerializedName("expRefreshToken")
        @Expose
        private var expRefreshToken: String? = null

        @SerializedName("expToken")
        @Expose
        private var expToken: String? = null

        @SerializedName("refreshToken")
        @Expose
        private var refreshToken: String? = null

        @SerializedName("tokens")
        @Expose
        private var tokens: String? = null

        fun getTokens(): String? = tokens

        fun setTokens(tokens: String) {
            this.tokens = tokens
        }

        fun getExpToken(): String? = expToken

        fun setExpToken(expToken: String) {
            this.expToken = expToken
        }

        fun getRefreshToken(): String? = refreshToken

        fun setRefreshToken(refreshToken: String) {
            this.refreshToken = refreshToken
        }

        fun getExpRefreshToken(): String? = expRefreshToken

        fun setExpRefreshToken(expRefreshToken: String) {
            this.expRefreshToken = expRefreshToken
        }
    }
}
