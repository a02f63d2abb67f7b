/*
 * Declares the two sides of the meditation payment flow. View holds the callbacks a screen
 * implements to show pricing methods, checkout, card, balance, progress and failure states.
 * UserActionListener holds the requests whose results reach those callbacks. Methods marked
 * @Throws JSONException tell Java implementers and callers that handling the passed JSONObject can
 * fail.
 */
package nozero.apps1.ui.meditation

import nozero.apps1.data.model.payment.PricingMethod
import org.json.JSONException
import org.json.JSONObject

class MeditationPaymentContract {
    interface View {
        fun setupMethod(list: List<PricingMethod.DataResult>)
        @Throws(JSONException::class)
        fun setupCheckout(data: JSONObject)
        @Throws(JSONException::class)
        fun setupCCToken(data: JSONObject)
        fun gotoWaiting()
        fun showInternetDialog()
        fun showFailedSubsGopay()
        @Throws(JSONException::class)
        fun setupCC(data: JSONObject)
        @Throws(JSONException::class)
        fun setupBalance(data: JSONObject)
        fun paymentSave()
        fun showProgressDialog(show: Boolean)
        /**
         * Only midtransUrl may be null. The id is always required.
         */
        fun showDialogFailPayment(id: String, midtransUrl: String?)
    }

    interface UserActionListener {
        fun getPricingMethod()

        /**
         * Only token and voucherCode may be null. The package, type, method and screen source are
         * required.
         */
        fun postPayment(
            packageId: Int,
            paymentType: String,
            payMethodId: Int,
            token: String?,
            screenSource: String,
            voucherCode: String?
        )

        fun getCreditCard()

        fun getBalanceGopay()

        fun getEnviCard()

        fun getGopay()

        @Throws(JSONException::class)
        fun saveCreditCard(cardNumber: String, month: String, year: String)

        fun changePayment(id: String, idPost: String)

    }
}
