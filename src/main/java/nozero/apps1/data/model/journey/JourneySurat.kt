/*
 * Models the closing letter with @Parcelize: DataResult holds the message and its own Journey
 * type.
 */
package nozero.apps1.data.model.journey

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The closing letter of a finished journey (journey-message/show). */
@Parcelize
data class JourneySurat(
    val data: DataResult,
    val message: String?,
    val status: Boolean?
) : Parcelable {

    @Parcelize
    data class DataResult(
        val id: String?,
        val message: String?,
        val progressType: String?,
        val journey: Journey
    ) : Parcelable

    /**
     * Unlike JourneyHistory.Journey, this carries the creator's name, role and image.
     */
    @Parcelize
    data class Journey(
        val id: String?,
        val title: String?,
        val creator: String?,
        val creatorRole: String?,
        val creatorImageLink: String?
    ) : Parcelable
}
