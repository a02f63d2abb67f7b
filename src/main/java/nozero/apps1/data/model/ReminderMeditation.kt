package nozero.apps1.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** The user's meditation reminders (reminder/index); the last one is scheduled on login. */
class ReminderMeditation {
    @SerializedName("data")
    @Expose
    var data: List<Data> = ArrayList()

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    class Data {
        @SerializedName("id")
        @Expose
        var id: Int = 0

        /** "d" daily or "w" weekly. */
        @SerializedName("types")
        @Expose
        var types: String? = null

        /** "HH:mm" for daily, "<days> HH:mm" for weekly (days like "6,0"). */
        @SerializedName("time")
        @Expose
        var time: String? = null
    }
}
