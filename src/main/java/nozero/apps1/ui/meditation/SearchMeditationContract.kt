/*
 * Declares the two sides of the meditation search: a view that shows results or an internet
 * dialog, and a search action.
 */
package nozero.apps1.ui.meditation

import nozero.apps1.data.model.meditation.SearchMeditation

class SearchMeditationContract {

    interface View {

        fun setupSearchMeditation(list:List<SearchMeditation.DataResult>)

        fun showInternetDialog()
    }

    interface UserActionListener {

        fun getSearchMeditation(keywoard: String)

    }
}
