/*
 * Models a journey plan with @Parcelize: each day's DataResult holds Details, and each Detail
 * combines a Content with an optional Meditation and an optional journal from JournalIndex.
 * Content is also reused by JourneyProgress.ActDetail.
 */
package nozero.apps1.data.model.journey

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import nozero.apps1.data.model.journal.JournalIndex

/** A journey's plan: one DataResult per day, each with its activities (journey-activity/index). */
@Parcelize
data class JourneyActivity(
    val data: List<DataResult>?,
    val message: String?,
    val status: Boolean?
) : Parcelable {

    /**
     * numberActivity is a String, not a number.
     */
    @Parcelize
    data class DataResult(
        val id: String?,
        val journeyId: String?,
        val day: Int?,
        val numberActivity: String?,
        val details: List<Detail>?
    ) : Parcelable {

        /** content.type is psychoedu, meditation, asleep, music, story, breath, article or moodtracker. */
        @Parcelize
        data class Detail(
            val id: String?,
            val activityId: String?,
            val title: String?,
            val color: String?,
            val color2: String?,
            val articleUrl: String?,
            val content: Content?,
            val meditation: Meditation?,
            val journal: JournalIndex.DataResult?
        ) : Parcelable
    }

    /**
     * Shared with JourneyProgress.ActDetail, so changes here affect both.
     */
    @Parcelize
    data class Content(
        val id: String?,
        val type: String?,
        val typeText: String?,
        val iconLink: String?,
        val description: String?
    ) : Parcelable

    /**
     * isDownloadable defaults to false when built in Kotlin without it.
     */
    @Parcelize
    data class Meditation(
        val id: String?,
        val title: String?,
        val isDownloadable: Boolean = false,
        val category: Category?
    ) : Parcelable

    /**
     * Category of a meditation, with its own color.
     */
    @Parcelize
    data class Category(
        val id: String?,
        val name: String?,
        val link: String?,
        val color: String?
    ) : Parcelable
}
