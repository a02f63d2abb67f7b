package nozero.apps1.data.model.journal

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A finished journal's answers as the edit screen changes them (journal-history/{id}/all-reaction);
 * the edited details are sent back to journal-reaction/update-all.
 */
@Parcelize
data class JournalFinishReaction(
    val data: List<Data>?,
    val message: String?,
    val status: Boolean?
) : Parcelable {

    @Parcelize
    data class Data(
        val createdAt: String?,
        val details: List<Detail>?,
        val id: String?,
        val journalId: String?,
        val updatedAt: String?,
        val userId: Int?
    ) : Parcelable {

        @Parcelize
        data class Detail(
            val id: String?,
            val journalDetail: JournalIndex.DataResult.Detail?,
            val journalHistoryId: String?,
            val reactions: MutableList<Reaction>?
        ) : Parcelable {

            /** Constructed by EditReactionAdapter positionally, in this (alphabetical) order. */
            @Parcelize
            data class Reaction(
                var id: String?,
                var journalHistoryDetailId: String?,
                var journalHistoryId: String?,
                var journalOptionId: String?,
                var reaction: String?,
                var userId: Int?
            ) : Parcelable
        }
    }
}
