/*
 * Pairs the callbacks a pending-payment screen implements with the actions its presenter offers:
 * loading a pending payment, cancelling a payment, and checking one payment's status.
 */
package nozero.apps1.ui.payment

import nozero.apps1.data.model.payment.PaymentDetail

class WaitingContract {

    interface View {
        fun showProgressDialog(show: Boolean)

        fun setupPending(data: PaymentDetail.PaymentData?)

        fun dataNotFound()
        fun backCancel(isTimeout: Boolean)

        fun setupStatus(status: String)
        fun showInternetDialog()
    }

    interface UserActionListener {
        fun paymentDetail(type: String)

        fun cancelPayment(id: String, isBack: Boolean, isTimeout: Boolean);

        fun cekStatusPayment(paymentId: String)
    }

}
