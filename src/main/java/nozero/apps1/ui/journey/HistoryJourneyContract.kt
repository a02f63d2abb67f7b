/*
 * Pairs the callbacks a journey history screen implements with the requests its presenter offers.
 * The presenter performs the fetches and answers only through the View methods.
 */
package nozero.apps1.ui.journey

import nozero.apps1.data.model.journey.JourneyHistory
import nozero.apps1.data.model.journey.JourneyHistory3

class HistoryJourneyContract {

    interface View {
        fun setupHistory(list: List<JourneyHistory.DataResult>)
        fun setupDetail(list: List<JourneyHistory3.DataActs>)
        fun showInternetDialog()
        fun showProgressDialog(show: Boolean)
    }

    interface UserActionListener {
        fun getHistoryIndex()
        fun getHistoryDetail(idHistory: String)
    }

}
