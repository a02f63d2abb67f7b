package nozero.apps1.data.model.mood

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The user's mood check-ins of a week (mood/index); actualDate is "yyyy-MM-dd". */
@Parcelize
data class MoodEntries(
    val data: List<Data>,
    val message: String?,
    val status: Boolean?
) : Parcelable {

    @Parcelize
    data class Data(
        val id: String?,
        val userId: Int?,
        val feeling: String?,
        val actualDate: String,
        val date: String?,
        val createdAt: String?,
        val details: List<MoodDetails>,
        val factors: List<MoodFactors>
    ) : Parcelable

    /** One emotion of a check-in. */
    @Parcelize
    data class MoodDetails(
        val id: String?,
        val moodId: Int?,
        val moodName: MoodName
    ) : Parcelable

    @Parcelize
    data class MoodName(
        val id: Int?,
        val name: String?
    ) : Parcelable

    /** One factor of a check-in; factorName is null when the factor was removed. */
    @Parcelize
    data class MoodFactors(
        val id: String?,
        val factorId: Int?,
        val factorName: FactorName?
    ) : Parcelable

    @Parcelize
    data class FactorName(
        val id: Int?,
        val name: String?
    ) : Parcelable
}
