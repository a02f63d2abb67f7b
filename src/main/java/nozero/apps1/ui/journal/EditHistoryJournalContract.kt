/*
 * Pairs the edit-history screen (View callbacks for loading, connection failure, loaded history,
 * saved edit) with its presenter actions for fetching and submitting reaction edits.
 */
package nozero.apps1.ui.journal

import nozero.apps1.data.model.journal.JournalEditReaction
import nozero.apps1.data.model.journal.JournalFinishReaction

class EditHistoryJournalContract {
    interface View {
        fun showProgressDialog(show: Boolean)
        fun showInternetDialog()
        fun setupHistory(data: JournalFinishReaction.Data)
        fun successEditHistory(data: JournalEditReaction)
    }

    interface UserActionListener {
        fun getHistoryFinishReaction(journalId: String)
        fun editHistoryReaction(data: ArrayList<JournalFinishReaction.Data.Detail>)
    }
}
