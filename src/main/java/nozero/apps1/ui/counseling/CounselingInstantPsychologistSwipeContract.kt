/*
 * Defines the two sides of the counselor swipe screen. The activity implements View to show
 * progress, connection errors, the reloaded list and availability results. UserActionListener
 * lists the two requests the screen sends.
 */
package nozero.apps1.ui.counseling

import nozero.apps1.data.model.counseling.CheckAvailableCounselorResponse
import nozero.apps1.data.model.counseling.ListCounselorResponse

class CounselingInstantPsychologistSwipeContract {

    interface View {
        fun showProgressDialog(show: Boolean)

        fun showInternetDialog()

        fun setupListCounselor(data: ListCounselorResponse)

        /**
         * The result arrives together with the schedule and package that were checked, so the view
         * can start payment without looking them up again.
         */
        fun setupCheckAvailableCounselor(
            data: CheckAvailableCounselorResponse,
            dataSchedule: ListCounselorResponse.Data.Schedule,
            dataPackage: ListCounselorResponse.Data.Package
        )
    }

    interface UserActionListener {

        fun getDataListCounselor()

        fun getCheckAvailableCounselor(dataSchedule: ListCounselorResponse.Data.Schedule,dataPackage: ListCounselorResponse.Data.Package)

    }
}
