/*
 * Models startable journeys with @Parcelize; data, id, title and duration are non-null.
 */
package nozero.apps1.data.model.journey

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Journeys the user can start (journey/index). */
@Parcelize
data class JourneyIndex(
    val data: List<DataResult>,
    val message: String?,
    val status: Boolean?
) : Parcelable {

    /**
     * Both thumbnail fields are nullable, so either may be absent.
     */
    @Parcelize
    data class DataResult(
        val id: String,
        val title: String,
        val duration: Int,
        val thumbnail: String?,
        val thumbnailLink: String?,
        val description: String?
    ) : Parcelable
}
