/*
 * The same contract shape as the counselling one, except that packages arrive through
 * setupUserPackageMeditasi. Implementers of UserActionListener report back through these View
 * callbacks.
 */
package nozero.apps1.ui.setting

import nozero.apps1.data.model.payment.PaymentDetail
import nozero.apps1.data.model.view.UserPackage

class BerlangganMeditasiContract2 {

    interface UserActionListener{

        fun paymentDetail()

        fun getUserPackage()

        fun cancelPayment(id: String)
    }

    interface View{
        fun setupPaymentDetail(list: List<PaymentDetail.PaymentData>)

        fun setupUserPackageMeditasi(data: List<UserPackage>)

        fun showProgressDialog(show: Boolean)

        fun showInternetDialog()

        fun finishPage()
    }
}
