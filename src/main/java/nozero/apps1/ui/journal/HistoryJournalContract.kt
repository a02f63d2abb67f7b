package nozero.apps1.ui.journal

/**
 * Contract between the journal history screen and its presenter.
 */
class HistoryJournalContract {
    interface View {
        fun showProgressDialog(isShow: Boolean)
        fun showInternetDialog()
        /** data is the history JSON object keyed by date or title; null when it can't be read. */
        fun setupHistory(data: String?, sortBy: String)
        fun successDeleteHistory()
    }

    interface UserActionListener {
        fun getHistoryIndex(sortBy: String, startDate: String, endDate: String)
        fun deleteHistory(historyId: String)
    }
}
