/*
 * Declares the two sides of a schedule-setting screen. The View shows progress, connection errors,
 * a psychologist's schedule, the stored-schedule result and an unavailability dialog. The
 * UserActionListener loads a psychologist's schedule and checks availability for a chosen day and
 * hour, carrying a StoreSchedulePayload along.
 */
package nozero.apps1.ui.counseling

import nozero.apps1.data.model.counseling.CounselingPlusPsychologistSetScheduleResponse
import nozero.apps1.data.model.counseling.CounselingPlusSetScheduleResponse
import nozero.apps1.data.model.counseling.StoreSchedulePayload

class CounselingSetScheduleContract {

    interface View{
        fun showProgressDialog(show: Boolean)
        fun showInternetDialog()
        fun setupCounselingPlusPsychologist(data: CounselingPlusPsychologistSetScheduleResponse)
        fun setupSetCounselingPlusSchedule(data: CounselingPlusSetScheduleResponse)
        fun showDialogPsychologistNotAvailable(isChange: Boolean)
    }

    interface UserActionListener{
        fun getCounselingPlusPsychologist(psychologistId: String, date: String, clusterId: String, typeCounseling: String)
        fun getCheckAvailablePsychologist(
            dataSchedule: CounselingPlusPsychologistSetScheduleResponse.Data.PsychologSchedule,
            dataScheduleTime: CounselingPlusPsychologistSetScheduleResponse.Data.PsychologSchedule.Hour,
            payload: StoreSchedulePayload,
            psychologistId: String,
            date: String,
            clusterId: String,
            typeCounseling: String
        )

    }

}
