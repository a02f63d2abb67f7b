package nozero.apps1.ui.journal

import nozero.apps1.data.model.journal.JournalReaction

/**
 * Contract between the journal page screen and its presenter.
 */
class PageJournalContract {
    interface View {
        fun showProgressDialog(show: Boolean)
        fun showInternetDialog()
        /** The current page was saved: move to the next one, or finish after the last. */
        fun setupPage()
        /** Answers saved earlier for the current page. */
        fun setupAnswer(data: JournalReaction.Data)
        /** The journal was marked finished. */
        fun next()
    }

    interface UserActionListener {
        fun postHistory(
            jurnalId: String,
            jurnalDetailId: String,
            reaction: List<String>,
            option: List<String>,
            isFinish: Boolean
        )
        fun getJournalReactions(idJurnal: String, idDetail: String)
        fun postJourney(storeId: String)
    }
}
