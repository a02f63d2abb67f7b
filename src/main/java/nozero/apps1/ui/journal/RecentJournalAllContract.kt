/*
 * Pairs the recent-journal presenter's single fetch action with the three callbacks its screen
 * implements for dialogs and results.
 */
package nozero.apps1.ui.journal

import nozero.apps1.data.model.journal.JournalIndex

class RecentJournalAllContract {

    interface UserActionListener {

        fun getRecentJournal()

    }

    interface View {

        fun showProgressDialog(show: Boolean)

        fun showInternetDialog()

        fun setupRecentJournal(data: MutableList<JournalIndex.DataResult>)

    }

}
