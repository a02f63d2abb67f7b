/*
 * Pairs the view callbacks the bridging presenter drives (progress, question data and connection
 * failure) with the single action that fetches questions.
 */
package nozero.apps1.ui.assessment

import nozero.apps1.data.model.assessment.AssessmentQuestionModel

class BridgingAssessmentContract {
    interface View {
        fun showProgressDialog(show: Boolean)
        fun setupQuestionAssessment(data: AssessmentQuestionModel.Data)
        fun showInternetDialog()
    }

    interface UserActionListener {
        fun getQuestionAssessment()
    }
}
