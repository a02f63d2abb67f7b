/*
 * Wraps a single ReminderMeditation.Data instead of a list; data starts as an empty Data with id 0
 * when the reply leaves it out.
 */
package nozero.apps1.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** The reminder just stored (reminder/store). */
class ReminderMeditation2 {
    @SerializedName("data")
    @Expose
    var data: ReminderMeditation.Data = ReminderMeditation.Data()

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("status")
    @Expose
    var status: Boolean? = null
}
