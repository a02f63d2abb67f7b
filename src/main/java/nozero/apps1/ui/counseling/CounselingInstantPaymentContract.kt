/*
 * Declares a payment screen's requests (pricing methods, card and wallet data, counselor
 * availability, payment change and card saving) and the View methods that receive results, several
 * of them as raw JSONObject values.
 */
package nozero.apps1.ui.counseling

import nozero.apps1.data.model.counseling.ListCounselorResponse
import nozero.apps1.data.model.payment.PricingMethod

import org.json.JSONException
import org.json.JSONObject

class CounselingInstantPaymentContract {
    interface UserActionListener {
        fun getPricingMethod()
        fun getCreditCard()
        fun getEnviCard()
        fun getGopay()
        /**
         * Of its eleven arguments only konselCategoryId may be null; every other value, including
         * the token and the schedule and package objects, is required.
         */
        fun getCheckAvailableCounselor(
            dataSchedule: ListCounselorResponse.Data.Schedule,
            dataPackage: ListCounselorResponse.Data.Package,
            packageId: Int,
            konselCategoryId: Int?,
            paymentType: String,
            payMethodId: Int,
            token: String,
            psikologId: String,
            screenSource: String,
            paidShift: String,
            paidDay: String
        )

        fun getBalanceGopay()
        fun changePayment(id: String, idPost: String)

        @Throws(JSONException::class)
        fun saveCreditCard(cardNumber: String, month: String, year: String)
    }

    interface View {
        fun setupMethod(list: List<PricingMethod.DataResult>)

        @Throws(JSONException::class)
        fun setupCheckout(data: JSONObject)

        @Throws(JSONException::class)
        fun setupCC(data: JSONObject)

        @Throws(JSONException::class)
        fun setupCCToken(data: JSONObject)

        @Throws(JSONException::class)
        fun setupBalance(data: JSONObject)
        fun paymentSave()
        fun gotoWaiting()
        fun setupCounselorNotAvailable()
        fun showProgressDialog(show: Boolean)
        fun showInternetDialog()
        /**
         * midtransUrl is nullable, so the dialog has to cope with a missing link, while id is
         * always supplied.
         */
        fun showDialogFailPayment(id: String, midtransUrl: String?)
        fun showFailedSubsGopay()
    }
}
