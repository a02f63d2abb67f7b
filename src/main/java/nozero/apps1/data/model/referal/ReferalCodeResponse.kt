/*
 * Envelope whose data key carries one ReferalCode, together with a message and a success flag.
 */
package nozero.apps1.data.model.referal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ReferalCodeResponse {
    @SerializedName("data")
    @Expose
    lateinit var referalCode: ReferalCode

    @SerializedName("message")
    @Expose
    lateinit var message: String

    /**
     * isSuccess stays false when the success key is missing.
     */
    @SerializedName("success")
    @Expose
    var isSuccess: Boolean = false
}
