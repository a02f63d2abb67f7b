/*
 * Declares the view and action interfaces for a pricing-method screen. The action side fetches
 * pricing methods, credit card, Gopay and EnviCard data or saves a card. The view receives a typed
 * method list, or raw JSON for card, card token and balance results.
 */
package nozero.apps1.ui.payment

import nozero.apps1.data.model.payment.PricingMethod

import org.json.JSONException
import org.json.JSONObject

class PricingMethodContract {

    interface View {

        fun showProgressDialog(show: Boolean)

        fun setupMethod(list: List<PricingMethod.DataResult>)

        @Throws(JSONException::class)
        fun setupCC(data: JSONObject)

        @Throws(JSONException::class)
        fun setupCCToken(data: JSONObject)

        @Throws(JSONException::class)
        fun setupBalance(data: JSONObject)

        fun showInternetDialog()

    }

    interface UserActionListener {

        fun getPricingMethod(isSubscription: Boolean)

        fun getCreditCard()

        fun getGopay()

        fun getEnviCard()

        /**
         * Month and year are passed as strings, with no format checked here.
         */
        @Throws(JSONException::class)
        fun saveCreditCard(
            cardNumber: String,
            month: String,
            year: String
        )
    }
}
