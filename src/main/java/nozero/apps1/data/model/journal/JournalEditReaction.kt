package nozero.apps1.data.model.journal

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Reply to journal-reaction/update-all. */
@Parcelize
data class JournalEditReaction(
    val data: List<JournalFinishReaction.Data.Detail.Reaction>?,
    val message: String?,
    val status: Boolean?
) : Parcelable
