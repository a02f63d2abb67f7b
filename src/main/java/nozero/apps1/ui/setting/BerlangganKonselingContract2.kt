/*
 * Pairs three presenter actions (payment detail, user packages, cancelling a payment by id) with
 * the View callbacks that deliver lists, toggle progress, report connection trouble and close the
 * page.
 */
package nozero.apps1.ui.setting

import nozero.apps1.data.model.payment.PaymentDetail
import nozero.apps1.data.model.view.UserPackage

class BerlangganKonselingContract2 {

    interface UserActionListener{

        fun paymentDetail()

        fun getUserPackage()

        fun cancelPayment(id: String)
    }

    interface View{
        fun setupPaymentDetail(list: List<PaymentDetail.PaymentData>)

        fun setupUserPackage(data: List<UserPackage>)

        fun showProgressDialog(show: Boolean)

        fun showInternetDialog()

        fun finishPage()
    }
}
