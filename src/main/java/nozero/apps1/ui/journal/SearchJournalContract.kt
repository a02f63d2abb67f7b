/*
 * Declares the search screen's single keyword action and the two callbacks its view implements for
 * connection errors and results.
 */
package nozero.apps1.ui.journal

import nozero.apps1.data.model.journal.JournalIndex

class SearchJournalContract {

    interface UserActionListener {

        fun getSearchJournal(keyword: String)

    }

    interface View {

        fun showInternetDialog()

        fun setupSearchJournal(data: MutableList<JournalIndex.DataResult>)

    }

}
