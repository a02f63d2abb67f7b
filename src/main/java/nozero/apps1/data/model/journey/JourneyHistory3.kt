/*
 * Models a finished journey with @Parcelize: Data lists one DataActs per day, and each day's
 * entries reuse JourneyProgress.DataDetails.
 */
package nozero.apps1.data.model.journey

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A finished journey day by day (journey-history/{id}/detail). */
@Parcelize
data class JourneyHistory3(
    val data: Data,
    val message: String?,
    val status: Boolean?
) : Parcelable {

    @Parcelize
    data class Data(
        val id: String?,
        val journeyId: String?,
        val useracts: List<DataActs>
    ) : Parcelable

    /**
     * createdAt is non-null and kept as a raw String.
     */
    @Parcelize
    data class DataActs(
        val id: String?,
        val createdAt: String,
        val details: List<JourneyProgress.DataDetails>
    ) : Parcelable
}
