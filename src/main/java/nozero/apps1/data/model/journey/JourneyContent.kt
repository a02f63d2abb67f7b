package nozero.apps1.data.model.journey

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The explanation of an activity type shown before its first use (journey-content/{id}/detail). */
@Parcelize
data class JourneyContent(
    val data: Data,
    val message: String?,
    val status: Boolean?
) : Parcelable {

    @Parcelize
    data class Data(
        val id: String?,
        val content: DataContent
    ) : Parcelable

    @Parcelize
    data class DataContent(
        val id: String,
        val type: String,
        val typeText: String?,
        val iconLink: String?,
        val description: String?
    ) : Parcelable
}
