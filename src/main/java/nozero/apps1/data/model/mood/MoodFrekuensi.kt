package nozero.apps1.data.model.mood

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** How often each factor came with a feeling (mood/insight). */
@Parcelize
data class MoodFrekuensi(
    val data: List<DataResult>,
    val message: String?,
    val status: Boolean?
) : Parcelable {

    @Parcelize
    data class DataResult(
        val factorId: Int?,
        val totalFactor: String?,
        val factor: MoodEntries.FactorName?
    ) : Parcelable
}
