/*
 * Connects the mood screen's two sides: a presenter implements UserActionListener to start the
 * week, recommendation and journal loads, and it reports progress, connection failure and the
 * loaded lists back through View.
 */
package nozero.apps1.ui.mood

import nozero.apps1.data.model.journal.JournalIndex
import nozero.apps1.data.model.mood.MoodEntries
import nozero.apps1.data.model.view.Meditation

class MoodEntriesContract {

    interface UserActionListener {
        fun getWeekData(startDate: String, endDate: String)
        fun getDataMood(sleep: Boolean)
        fun getDataJournal()
    }

    interface View {
        fun showProgressDialog(show: Boolean)
        fun showInternetDialog()
        fun setupWeek(list: List<MoodEntries.Data>)
        fun setupRekomMood(data: List<Meditation>, sleep: Boolean)
        fun setupMoodJournal(list: List<JournalIndex.DataResult>)
    }


}
