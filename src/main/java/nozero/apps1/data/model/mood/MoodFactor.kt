/*
 * Holds the factor choices that a check-in offers, each with an id, a name and an optional page.
 * data is a MutableList, so callers can change it in place.
 */
package nozero.apps1.data.model.mood

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Factors behind a mood (mood-factor/index). */
@Parcelize
data class MoodFactor(
    val data: MutableList<DataResult>,
    val message: String?,
    val status: Boolean?
) : Parcelable {

    @Parcelize
    data class DataResult(
        val id: Int,
        val name: String,
        val page: Int?
    ) : Parcelable
}
