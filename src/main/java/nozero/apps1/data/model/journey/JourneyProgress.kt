package nozero.apps1.data.model.journey

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A journey day's activities and which are done (journey-user-activity/{id}/detail). */
@Parcelize
data class JourneyProgress(
    val data: DataResult,
    val message: String?,
    val status: Boolean?
) : Parcelable {

    @Parcelize
    data class DataResult(
        val id: String?,
        val date: String?,
        val details: List<DataDetails>
    ) : Parcelable

    @Parcelize
    data class DataDetails(
        val id: String,
        val activityDetailId: String?,
        var done: Boolean,
        val actdetail: ActDetail
    ) : Parcelable

    /** The activity a progress entry belongs to. */
    @Parcelize
    data class ActDetail(
        val id: String?,
        val title: String?,
        val content: JourneyActivity.Content
    ) : Parcelable
}
