/*
 * Models one page's saved answers with @Parcelize: Data holds Details, and each Detail holds its
 * Reactions. All properties are nullable.
 */
package nozero.apps1.data.model.journal

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Saved answers of one journal page (journal-history/get-reactions). */
@Parcelize
data class JournalReaction(
    val data: Data?,
    val message: String?,
    val status: Boolean?
) : Parcelable {

    @Parcelize
    data class Data(
        val details: List<Detail>?,
        val id: String?,
        val journalId: String?
    ) : Parcelable {

        /**
         * journalDetailId names the page and journalHistoryId the history the answers belong to.
         */
        @Parcelize
        data class Detail(
            val id: String?,
            val journalDetailId: String?,
            val journalHistoryId: String?,
            val reactions: List<Reaction>?
        ) : Parcelable

        @Parcelize
        data class Reaction(
            val id: String?,
            val journalOptionId: String?,
            val reaction: String?
        ) : Parcelable
    }
}
