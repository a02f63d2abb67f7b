/*
 * Links the history screen's view callbacks (progress, placeholder, connection dialog and result
 * list) with the single action that loads the assessment history.
 */
package nozero.apps1.ui.assessment

import nozero.apps1.data.model.assessment.DataAssessmentResult

class HistoryAssessmentContract {
    interface View {
        fun showProgressDialog(show: Boolean)
        fun showInternetDialog()
        fun showProgressBar(show: Boolean)
        fun showPlaceholder(show: Boolean, isInet: Boolean)
        fun setupList(list: List<DataAssessmentResult>)
    }

    interface UserActionListener {
        fun getHistoryAssessmentList()
    }
}
