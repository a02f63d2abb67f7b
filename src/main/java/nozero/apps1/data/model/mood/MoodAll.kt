package nozero.apps1.data.model.mood

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Emotions list (mood, mood/all). */
@Parcelize
data class MoodAll(
    val data: MutableList<Mood>,
    val message: String?,
    val status: Boolean?
) : Parcelable
