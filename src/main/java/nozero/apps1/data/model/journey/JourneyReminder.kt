/*
 * Models the reminder list with @Parcelize; each DataResult ties a time to an optional journey.
 */
package nozero.apps1.data.model.journey

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The user's journey reminders (journey-reminder/index); time is "HH:mm". */
@Parcelize
data class JourneyReminder(
    val data: List<DataResult>,
    val message: String?,
    val status: Boolean?
) : Parcelable {

    /**
     * time stays a String here; syncGoogle is non-null.
     */
    @Parcelize
    data class DataResult(
        val id: String,
        val journeyId: String?,
        val time: String,
        val syncGoogle: Boolean
    ) : Parcelable
}
