/*
 * Gson-mapped reply with a status flag, a message and one settings object; any key absent from the
 * JSON leaves its field null.
 */
package nozero.apps1.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** App settings from app/info; hbColor tints the home bar. */
class AppInfoResponse {
    @SerializedName("data")
    @Expose
    var data: AppData? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    class AppData {
        /**
         * Kept as the raw string the server sends; nothing here parses it as a colour.
         */
        @SerializedName("hbColor")
        @Expose
        var hbColor: String? = null
    }
}
