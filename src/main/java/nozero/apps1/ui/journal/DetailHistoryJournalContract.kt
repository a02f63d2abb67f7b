/*
 * Pairs the screen callbacks the presenter drives with the two requests the screen sends to it.
 */
package nozero.apps1.ui.journal

import nozero.apps1.data.model.journal.JournalHistory

class DetailHistoryJournalContract {
    interface View{
        fun showProgressDialog(show: Boolean)
        fun showInternetDialog()
        fun setupHistory(data: JournalHistory.Data)
        fun successDeleteHistory()
    }

    interface UserActionListener{
        fun getHistoryReaction(journalId: String)
        fun deleteHistory(historyId: String)
    }
}
