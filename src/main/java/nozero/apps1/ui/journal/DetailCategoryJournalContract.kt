/*
 * Pairs the journal-category screen's callbacks with the single presenter action that fetches a
 * category by id and fills both lists.
 */
package nozero.apps1.ui.journal

import nozero.apps1.data.model.journal.JournalIndex

class DetailCategoryJournalContract {

    interface View {
        fun showInternetDialog()
        fun setRecommendationJournal(list: List<JournalIndex.DataResult>)
        fun setRegularJournal(list: List<JournalIndex.DataResult>)
    }

    interface UserActionListener {
        fun getDataDetailCategoryJournal(category: String)
    }

}
