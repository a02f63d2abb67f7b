/*
 * Models a finished journal with @Parcelize: Data holds one Detail per page, each pointing at its
 * JournalIndex page and holding read-only reactions. JournalFinishReaction has the same outer
 * shape but a mutable list and a six-field Reaction.
 */
package nozero.apps1.data.model.journal

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A finished journal with every page's answers (journal-history/{id}/all-reaction): a list of one. */
@Parcelize
data class JournalHistory(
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

        /**
         * journalDetail reuses the page model from JournalIndex.
         */
        @Parcelize
        data class Detail(
            val id: String?,
            val journalDetail: JournalIndex.DataResult.Detail?,
            val journalHistoryId: String?,
            val reactions: List<Reaction>?
        ) : Parcelable

        /**
         * Only three fields, so it cannot stand in for JournalFinishReaction's Reaction.
         */
        @Parcelize
        data class Reaction(
            val id: String?,
            val journalOptionId: String?,
            val reaction: String?
        ) : Parcelable
    }
}
