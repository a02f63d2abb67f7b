package nozero.apps1.data.model.mood

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A month of check-ins and how often each feeling came up (mood/statistic). */
@Parcelize
data class MoodInsight(
    val data: Data,
    val message: String?,
    val status: Boolean?
) : Parcelable {

    @Parcelize
    data class Data(
        val histories: List<MoodHistory>,
        val count: List<CountMood>
    ) : Parcelable

    @Parcelize
    data class MoodHistory(
        val id: String?,
        val feeling: String?,
        val actualDate: String,
        val createdAt: String?,
        val details: List<MoodEntries.MoodDetails>,
        val factors: List<MoodEntries.MoodFactors>
    ) : Parcelable

    /** totalFeeling is shown as is, e.g. "3". */
    @Parcelize
    data class CountMood(
        val feeling: String?,
        val totalFeeling: String
    ) : Parcelable
}
