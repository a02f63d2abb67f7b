package nozero.apps1.data.model.journey

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The user's journeys (journey-history/index); progressStatus is "go" for the running one and
 * "done" for finished ones.
 */
@Parcelize
data class JourneyHistory(
    val data: List<DataResult>,
    val message: String?,
    val status: Boolean?
) : Parcelable {

    @Parcelize
    data class DataResult(
        val id: String,
        val journeyId: String,
        val progressStatus: String?,
        val progressType: String?,
        val createdAt: String,
        val updatedAt: String,
        val journey: Journey,
        val useractsdone: List<UserAct>
    ) : Parcelable

    @Parcelize
    data class Journey(
        val id: String?,
        val title: String,
        val duration: Int?,
        val thumbnailLink: String?,
        val activitiesList: List<Activity>
    ) : Parcelable

    /** numberActivity is the count of activities of one day. */
    @Parcelize
    data class Activity(
        val id: String?,
        val numberActivity: String
    ) : Parcelable

    @Parcelize
    data class UserAct(
        val id: String?,
        val activityDetailId: String?,
        val done: Boolean?
    ) : Parcelable
}
