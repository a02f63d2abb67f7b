package nozero.apps1.data.model.mood

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** One emotion the user can pick in a mood check-in; positive tells pleasant ones apart. */
@Parcelize
data class Mood(
    val id: Int,
    val name: String,
    val positive: Boolean,
    val page: Int?
) : Parcelable
