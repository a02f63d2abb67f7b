/*
 * Pairs the counselor-list screen with its presenter. UserActionListener holds the requests the
 * screen makes, and View holds the callbacks the presenter sends back.
 */
package nozero.apps1.ui.counseling

import nozero.apps1.data.model.counseling.CheckAvailableCounselorResponse
import nozero.apps1.data.model.counseling.ListCounselorResponse

class CounselingInstantPsychologistContract {
    interface UserActionListener {
        fun getDataListCounselor()
        /**
         * The schedule and package are handed back in setupCheckAvailableCounselor, so the screen
         * can open payment without keeping them.
         */
        fun getCheckAvailableCounselor(dataSchedule: ListCounselorResponse.Data.Schedule, dataPackage: ListCounselorResponse.Data.Package)
    }

    interface View {
        fun showProgressDialog(show: Boolean)
        fun showInternetDialog()

        fun setupListCounselor(data: ListCounselorResponse)
        fun setupCheckAvailableCounselor(data: CheckAvailableCounselorResponse,dataSchedule: ListCounselorResponse.Data.Schedule, dataPackage: ListCounselorResponse.Data.Package)
    }
}
