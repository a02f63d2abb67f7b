/*
 * Declares the callbacks RecentAllActivity receives from its presenter and the page request it
 * makes, with page numbers passed as strings.
 */
package nozero.apps1.ui.home

import nozero.apps1.data.model.meditation.MeditationRecentAll

class RecentAllContract {

    interface View {

        fun showProgressDialog(show: Boolean)

        fun setupRecent(data: MeditationRecentAll.DataAll)

        fun showInternetDialog()
    }

    interface UserActionListener {

        fun getRecent(page: String)
    }

}
