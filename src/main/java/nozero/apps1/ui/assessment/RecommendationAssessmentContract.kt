/*
 * Defines the contract between the recommendation assessment screen and its presenter. View
 * receives the loading state, counseling categories, packages with the user's active ones, topics,
 * pending payments and the failure dialog. UserActionListener lists the requests that lead to
 * those calls.
 */
package nozero.apps1.ui.assessment

import java.text.ParseException

import nozero.apps1.data.model.assessment.DetailAssessment
import nozero.apps1.data.model.assessment.RecommendationAssessment
import nozero.apps1.data.model.payment.PaymentDetail
import nozero.apps1.data.model.response.CategoryCounselingResponse
import nozero.apps1.data.model.view.UserPackage

class RecommendationAssessmentContract {

    interface View {
        fun showProgressDialog(show: Boolean)
        fun setupCategoryCounseling(list: List<CategoryCounselingResponse.Data>)
        /**
         * The annotation makes Java implementers and callers handle ParseException, which Kotlin
         * itself does not enforce.
         */
        @Throws(ParseException::class)
        fun setupPackageAssessment(list: List<RecommendationAssessment.Data>, listActive: List<UserPackage>)
        fun setupTopic(list: List<DetailAssessment>)
        /**
         * The parameter is nullable, so implementations must cope with a null list as well as an
         * empty one.
         */
        fun setupPaymentPending(list: List<PaymentDetail.PaymentData>?)
        fun showFailedDialog()
    }

    interface UserActionListener {
        fun getCategoryCounseling()
        fun getUserPackage(status1: String, status2: String, assessmentSummaryId: String)
        fun getHistoryDetail(id: String)
        fun paymentDetail()
        fun cancelPayment(id: String)
    }
}
