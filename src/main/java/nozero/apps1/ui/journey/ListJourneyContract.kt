/*
 * Declares what the journey list screen may ask of its presenter and the callbacks used to answer;
 * ListJourneyPresenter and ListJourneyActivity implement them.
 */
package nozero.apps1.ui.journey

import nozero.apps1.data.model.journey.JourneyDetail

class ListJourneyContract {
    interface UserActionListener {
        fun getDetailJourney(idJourney: String)
        fun deleteJourney(idJourney: String)
        fun postJourney(idJourney: String, duration: Int)
    }

    interface View {
        fun showProgressDialog(show: Boolean)
        fun showInternetDialog()
        fun setupDetailJourney(detail: JourneyDetail.DataResult)
        fun setupDeleteJourney()
        fun setupMulaiJourney()
    }

}
