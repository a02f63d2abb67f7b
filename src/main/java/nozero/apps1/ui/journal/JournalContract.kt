/*
 * Declares the journal screen's view callbacks and the user actions its presenter carries out,
 * with both interfaces nested in one holder class.
 */
package nozero.apps1.ui.journal

import nozero.apps1.data.model.accesskey.AccessKey
import nozero.apps1.data.model.journal.JournalCategory
import nozero.apps1.data.model.journal.JournalIndex

class JournalContract {
    interface View{
        fun showProgressDialog(show: Boolean)
        fun showInternetDialog()
        fun setupCategoryJournal(list: List<JournalCategory.Data.Category>)
        fun setupJournal(list: List<JournalIndex.DataResult>)
        fun setupProgressJournal(data: JournalCategory.Data)
        fun setupRemoveProgressJournal()
        /**
         * This is the only View member that takes an AccessKey.
         */
        fun setupHistory(data: AccessKey)
    }

    interface UserActionListener{
        fun getDataCategoryJournal()
        fun getDataJournal()
        fun getDataAccessKey()
    }
}
