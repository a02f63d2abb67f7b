/*
 * Declares the assessment screen's two sides: the presenter reports parsed results, errors and
 * progress through View, and the screen starts each request through UserActionListener.
 */
package nozero.apps1.ui.assessment

import nozero.apps1.data.model.assessment.AssessmentSubmitPayloadModel
import nozero.apps1.data.model.assessment.HistoryAssessmentSession
import nozero.apps1.data.model.response.CategoryCounselingResponse

class QuestionAssessmentContract {

    interface View {

        fun setupCounselingCategory(data: MutableList<CategoryCounselingResponse.Data>)

        fun setupSubmitAssessment(data: HistoryAssessmentSession)

        /**
         * isSearch is true when the list came from a named search rather than the full list.
         */
        fun setupCountry(list: ArrayList<String>, isSearch : Boolean)

        fun setupCity(arr: ArrayList<String>)

        fun errorCity()

        fun showInternetDialog()
        fun showProgressDialog(show: Boolean)
    }

    interface UserActionListener {
        fun getCounselingCategory()
        fun postSubmitAssessment(payload: AssessmentSubmitPayloadModel)
        fun getCountry(name: String?)
        fun getCity(search: String, page: Int, countryId: String)
    }

}
