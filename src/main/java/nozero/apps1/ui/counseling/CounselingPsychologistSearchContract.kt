/*
 * Pairs the two sides of the psychologist search: the activity implements View to show progress,
 * connection errors and results, and the presenter implements UserActionListener to run the query.
 */
package nozero.apps1.ui.counseling

import nozero.apps1.data.model.counseling.CounselingPsychologistResponse

class CounselingPsychologistSearchContract {

    interface View{
        fun showProgressDialog(show: Boolean)
        fun showInternetDialog()
        fun setupCounselingPsychologist(data: CounselingPsychologistResponse, date: String)
    }

    interface UserActionListener{
        fun getCounselingPsychologist(date: String, clusterId: String, topicId: String, querySearch: String?, typeCounseling: String)
    }

}
