/*
 * Declares the contract for the psychologist-selection screen. The presenter loads psychologists
 * for a date and filters, checks a chosen hour's availability and posts a schedule, while the view
 * renders lists, availability results and dialogs.
 */
package nozero.apps1.ui.counseling

import nozero.apps1.data.model.counseling.CheckAvailablePsychologistResponse
import nozero.apps1.data.model.counseling.CounselingPsychologistResponse

import org.json.JSONException

class CounselingPsychologistContract {
    interface View{
        fun showProgressDialog(show:Boolean)
        fun setupCounselingPsychologist(data: CounselingPsychologistResponse, date:String)
        /**
         * The availability response arrives together with the hour that was checked, so the view
         * knows which slot it refers to; JSONException may escape to callers.
         */
        @Throws(JSONException::class)
        fun setupCheckAvailablePsychologist(data: CheckAvailablePsychologistResponse,
                                            hour: CounselingPsychologistResponse.Data.DataSchedule.Hour)
        fun showDialogPsychologistNotAvailable(isChange:Boolean)
        fun showInternetDialog()
        fun goToKonseling()
    }

    interface UserActionListener{
        fun getCounselingPsychologist(date: String, clusterId: String, topicId: String, querySearch:String?, typeCounseling:String)
        fun getCheckAvailablePsychologist(dataSchedule: CounselingPsychologistResponse.Data.DataSchedule, dataScheduleTime: CounselingPsychologistResponse.Data.DataSchedule.Hour, typeCounseling:String)
        @Throws(JSONException::class)
        fun postSchedulePsycholog(userPackageId: String, sessioinId: String, topicId: String, psychologId: String, scheduleOpId: String, scheduleOpHourId: String)
    }
}
