/*
 * Today's check-in carries its feeling, its date, the emotions picked and optional factors. It
 * reuses MoodEntries' shapes for names and factors but declares its own MoodDetails.
 */
package nozero.apps1.data.model.mood

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Today's mood check-in (mood/today); data is null when there is none yet. */
@Parcelize
data class MoodToday2(
    val data: Data?,
    val message: String?,
    val status: Boolean?
) : Parcelable {

    @Parcelize
    data class Data(
        val id: String?,
        val feeling: String?,
        val actualDate: String?,
        val details: List<MoodDetails>,
        val factors: List<MoodEntries.MoodFactors>?
    ) : Parcelable

    /**
     * Has the same fields as MoodEntries.MoodDetails but is kept as a separate type.
     */
    @Parcelize
    data class MoodDetails(
        val id: String?,
        val moodId: Int?,
        val moodName: MoodEntries.MoodName
    ) : Parcelable
}
