/*
 * Declares the two sides of a checkout screen: the action side posts payments and assessments and
 * requests the Gopay balance, and the view reports progress, sets up checkout and balance from raw
 * JSON, and shows waiting, connection or Gopay subscription failure states.
 */
package nozero.apps1.ui.payment

import org.json.JSONException
import org.json.JSONObject

class CheckoutContract {


    interface View {

        fun showProgressDialog(show: Boolean)

        fun gotoWaiting()

        @Throws(JSONException::class)
        fun setupCheckout(data: JSONObject)

        @Throws(JSONException::class)
        fun setupBalance(data: JSONObject)

        fun showInternetDialog()

        fun showFailedSubsGopay()
    }

    interface UserActionListener {

        /**
         * The two flags, isSubscription and isChangeSubscription, travel with each payment
         * request.
         */
        fun postPayment(packageId: Int, konselCategoryId: Int?, paymentType: String?,
                        payMethodId: Int, token: String?, voucherCode: String?, isSubscription: Boolean,
                        isChangeSubscription: Boolean, psikologId: String?, screenSource: String?)


        fun postAssessment(packageId: Int?, packageId2: Int?, konselCategoryId: Int?
                , paymentType: String?, psikologId: String?, adaMeditasi: Boolean, payMethodId: Int, token: String?)

        fun getBalanceGopay()

    }
}
