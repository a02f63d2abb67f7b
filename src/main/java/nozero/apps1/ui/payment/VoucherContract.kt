/*
 * Contract pairing the voucher screen's View callbacks with the UserActionListener requests a
 * presenter serves, covering vouchers, payment details, rewards, counseling categories and payment
 * cancellation.
 */
package nozero.apps1.ui.payment

import nozero.apps1.data.model.finishmeditation.Reward
import nozero.apps1.data.model.payment.PaymentDetail
import nozero.apps1.data.model.payment.Voucher
import nozero.apps1.data.model.response.CategoryCounselingResponse
import java.text.ParseException

class VoucherContract {
    interface View {
        fun showDialogFailPayment()
        fun showProgressDialog(show: Boolean)
        fun setupVoucher(voucher: Voucher)
        fun showInternetDialog()
        fun showVoucherNotValid(type: String)
        fun setupPaymentDetail(list: List<PaymentDetail.PaymentData>)
        /**
         * The annotation lets Java callers see that implementations of gotoPayment may throw
         * ParseException while handling the values passed in.
         */
        @Throws(ParseException::class)
        fun gotoPayment(url: String, code: String, expiredDate: String)
        fun setupReward(list: List<Reward.Data>)
        fun setupCategoryConselling(list: List<CategoryCounselingResponse.Data>)
        fun goToBerlangganan()
    }

    interface UserActionListener {
        fun getVoucher()
        fun postVoucher(code: String, isList: Boolean)
        fun paymentDetail()
        fun cancelPayment(id: String)
        fun redeemVoucherFree(code: String)
        fun getCategoryConseling(type: String)
    }
}
