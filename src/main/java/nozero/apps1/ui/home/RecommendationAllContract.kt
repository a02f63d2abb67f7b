/*
 * Pairs the callbacks the recommendation screen implements with the requests its presenter serves;
 * the sleep flag selects between the two meditation lists.
 */
package nozero.apps1.ui.home

import nozero.apps1.data.model.journal.JournalIndex
import nozero.apps1.data.model.view.Meditation

class RecommendationAllContract {
    interface View {
        fun showProgressDialog(show: Boolean)
        fun showInternetDialog()
        fun setupRekomMood(data: List<Meditation>, sleep: Boolean)
        fun setupMoodJournal(list: List<JournalIndex.DataResult>)

    }

    interface UserActionListener {
        fun getDataMood(sleep: Boolean)
        fun getDataJournal()
    }
}
