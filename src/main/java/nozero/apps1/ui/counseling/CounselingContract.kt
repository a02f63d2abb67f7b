/*
 * Declares the requests of a counseling overview screen (reviews, categories, assessment check,
 * user packages, session open and begin, payment detail and cancellation) and the View methods for
 * progress, placeholders and list setup.
 */
package nozero.apps1.ui.counseling

import nozero.apps1.data.model.SessionHistory
import nozero.apps1.data.model.assessment.AssessmentCheckModel
import nozero.apps1.data.model.counseling.ReviewCounseling
import nozero.apps1.data.model.payment.PaymentDetail
import nozero.apps1.data.model.response.CategoryCounselingResponse
import nozero.apps1.data.model.view.UserPackage

class CounselingContract {
    interface UserActionListener {
        fun getReviewCounseling()
        /**
         * isOpenDialog, typePackage and session return as the last three parameters of
         * View.setupCategoryCounseling, so a request's context can travel back with the category
         * list.
         */
        fun getCategoryCounseling(isOpenDialog: Boolean, typePackage: String, session: SessionHistory?)
        fun getAssessmentCheck()
        fun postCounselingCategoryCustom(name: String)
        /**
         * page and isRefresh reappear in View.setupUserPackage beside lastPage and realPage.
         */
        fun getActiveUserPackage(page: Int, isRefresh: Boolean)
        fun counselingOpen(session: SessionHistory)
        fun counselingBegin(session: SessionHistory?)
        fun paymentDetail()
        fun cancelPayment(id: String)
    }

    interface View {

        fun showProgressBar(show: Boolean)
        fun showProgressDialog(show: Boolean)
        fun setupAssessment(data: AssessmentCheckModel?)
        fun loginQiscus()

        fun setupUserPackage(list: List<UserPackage>, lastPage: Int, realPage: Int, isRefresh: Boolean)
        fun setupCategoryCounseling(
            list: List<CategoryCounselingResponse.Data>,
            isOpenDialog: Boolean,
            typePackage: String,
            session: SessionHistory?
        )

        fun getRoomInfo(session: SessionHistory)

        fun showPlaceholder(isInet: Boolean)
        fun setupPaymentDetail(list: List<PaymentDetail.PaymentData>)
        fun setupReview(list: List<ReviewCounseling.Data>?)
    }
}
