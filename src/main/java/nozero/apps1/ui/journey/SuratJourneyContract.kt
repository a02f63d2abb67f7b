/*
 * Declares the view callbacks and the single action, getJourneySurat by journey id and rate, used
 * by SuratJourneyActivity.
 */
package nozero.apps1.ui.journey

import nozero.apps1.data.model.journey.JourneySurat

class SuratJourneyContract {

    interface View {
        fun showProgressDialog(show: Boolean)
        fun showInternetDialog()
        fun setupJourneySurat(data: JourneySurat.DataResult)
    }

    interface UserActionListener {
        fun getJourneySurat(idJourney: String, rate: Int)
    }
}
