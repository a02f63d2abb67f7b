/*
 * Runs three chained server calls for a purchase, each started from the previous one's success:
 * create the payment, save the pay method against its id, then charge the saved method. The
 * progress dialog shown at the start stays up through the chain. It is hidden on the charge's
 * reply, or when an earlier step reports an error or the network fails. Outside the chain,
 * getBalanceGopay fetches the wallet balance for the view's setupBalance without a dialog. Each
 * call passes the stored "token" preference, which is empty when unset.
 */
package nozero.apps1.ui.payment

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.model.payment.PaymentResponse
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The purchase chain of the checkout screen: create the payment (postPayment or, for an
 * assessment recommendation, postAssessment), attach the chosen pay method, then charge it. The
 * gateway's answer goes to the view's setupCheckout; whether the package is paid is only ever
 * known from the server afterwards.
 */
class CheckoutPresenter(
    mContext: Context?,
    mView: CheckoutContract.View,
    mActivity: Activity
) : BasePresenter(), CheckoutContract.UserActionListener {
    /**
     * Nullable, but dereferenced with !! in each purchase request and toast, so the purchase chain
     * needs a non-null context.
     */
    private var context: Context? = mContext
    private var view: CheckoutContract.View? = mView
    private var activity: Activity = mActivity
    private val gson = Gson()

    init {
        if (mContext != null) {
            initClientInterface(mContext)
        }
    }

    /**
     * Each form field is sent as a text/plain body, with numbers and flags turned into text by the
     * callers.
     */
    private fun text(value: String): RequestBody = value.toRequestBody("text/plain".toMediaTypeOrNull())

    override fun postPayment(
        packageId: Int, konselCategoryId: Int?, paymentType: String?,
        payMethodId: Int, token: String?, voucherCode: String?, isSubscription: Boolean,
        isChangeSubscription: Boolean, psikologId: String?, screenSource: String?
    ) {
        view?.showProgressDialog(true)
        val params = HashMap<String, RequestBody>()
        params["packageId"] = text("$packageId")
        // The string template turns a null paymentType into the text "null" rather than leaving
        // the field out, unlike the optional fields below.
        params["paymentType"] = text("$paymentType")
        if (konselCategoryId != null) params["konselCategoryId"] = text("$konselCategoryId")
        params["platform"] = text("adr")
        if (psikologId != null) params["psychologId"] = text(psikologId)
        if (screenSource != null) params["screenSource"] = text(screenSource)
        if (voucherCode != null) params["voucherCode"] = text(voucherCode)
        // The first match wins: a subscription change beats a new subscription, and a one-off
        // purchase is "extend" for premium users and "onetime" otherwise. Example: isSubscription
        // true for a premium user gives "subscribe".
        params["purpose"] = text(
            when {
                isChangeSubscription -> "chsubscribe"
                isSubscription -> "subscribe"
                GlobalVar.getInstance().isPremium -> "extend"
                else -> "onetime"
            }
        )
        ApiUrl.getApi2(context!!).postPayment(Prefs.getString("token", ""), params)
            .enqueue(paymentCallback(payMethodId, token))
    }

    override fun postAssessment(
        packageId: Int?, packageId2: Int?, konselCategoryId: Int?,
        paymentType: String?, psikologId: String?, adaMeditasi: Boolean, payMethodId: Int, token: String?
    ) {
        view?.showProgressDialog(true)
        val params = HashMap<String, RequestBody>()
        // The two package slots are independent, and the checkout screen fills exactly one of
        // them: slot 0 for counselling, slot 1 for meditation.
        if (packageId != null) params["packageIds[0]"] = text("$packageId")
        if (packageId2 != null) params["packageIds[1]"] = text("$packageId2")
        params["paymentType"] = text("$paymentType")
        if (konselCategoryId != null) params["konselCategoryId"] = text("$konselCategoryId")
        // purpose is sent only when meditation is included, so a counselling-only purchase leaves
        // it out.
        if (adaMeditasi) {
            params["purpose"] = text(if (GlobalVar.getInstance().isPremium) "extend" else "onetime")
        }
        params["platform"] = text("adr")
        if (psikologId != null) params["psychologId"] = text(psikologId)
        ApiUrl.getApi2(context!!).postAssessment(Prefs.getString("token", ""), params)
            .enqueue(paymentCallback(payMethodId, token))
    }

    /** The payment was created: attach the pay method to it. */
    private fun paymentCallback(payMethodId: Int, token: String?) = object : Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            if (response.isSuccessful) {
                if (response.code() == 200) {
                    try {
                        // The body can be read once. A missing body becomes the text "null", which
                        // fails to parse and ends in the toast, like any other parse error or a
                        // missing data object.
                        val json = JSONObject(response.body()?.string().toString())
                        val payment = gson.fromJson(json.toString(), PaymentResponse::class.java)
                        postMethod(payment.data!!.id, payMethodId, token)
                    } catch (e: Exception) {
                        view?.showProgressDialog(false)
                        if (Helper.isLog()) e.printStackTrace()
                        Helper.showToast(context!!, response.message())
                    }
                }
            } else {
                view?.showProgressDialog(false)
                // 903 / 904: an unpaid payment is already open, so the waiting screen takes over.
                if (response.code() == 903 || response.code() == 904) view?.gotoWaiting()
                else handleError(response)
            }
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            onFailed(call, t)
        }
    }

    private fun postMethod(paymentId: Int, payMethodId: Int, token: String?) {
        val params = HashMap<String, RequestBody>()
        params["paymentId"] = text("$paymentId")
        params["payMethodId"] = text("$payMethodId")
        ApiUrl.getApi2(context!!).postMethodSave(Prefs.getString("token", ""), params)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                // The saved pay-method id and the payment id are read from "data".
                                // postCharge uses the payment id only for logging.
                                val data = JSONObject(response.body()?.string().toString()).getJSONObject("data")
                                postCharge(data.getString("id"), token, data.getString("paymentId"))
                            } catch (e: Exception) {
                                view?.showProgressDialog(false)
                                if (Helper.isLog()) e.printStackTrace()
                                Helper.showToast(context!!, response.message())
                            }
                        }
                    } else {
                        view?.showProgressDialog(false)
                        handleError(response)
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    onFailed(call, t)
                }
            })
    }

    private fun postCharge(userPayMethod: String, token: String?, paymentId: String) {
        val params = HashMap<String, RequestBody>()
        params["userPayMethod"] = text(userPayMethod)
        if (token != null) params["token"] = text(token)
        if (Helper.isLog()) Log.e("tag", "======== noted: charge payment $paymentId")
        ApiUrl.getApi2(context!!).postCharge(Prefs.getString("token", ""), params)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // Hidden first, because this reply ends the chain whatever its outcome.
                    view?.showProgressDialog(false)
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                view?.setupCheckout(JSONObject(response.body()?.string().toString()).getJSONObject("data"))
                            } catch (e: Exception) {
                                if (Helper.isLog()) e.printStackTrace()
                                Helper.showToast(context!!, response.message())
                            }
                        }
                    } else if (response.code() == 401) {
                        // 401 signs the user out through the base alert instead of showing a
                        // generic error dialog.
                        showLogoutAlert(activity)
                    } else {
                        try {
                            val errorJson = JSONObject(response.errorBody()?.string().toString())
                            // An unlinked GoPay account is recognised by this exact message text
                            // and leads to the link prompt. Every other JSON error body is shown
                            // as a dialog.
                            if (errorJson.optString("message") == "Gopay account info not available") {
                                view?.showFailedSubsGopay()
                            } else {
                                showErrorResponseDialog(activity, errorJson)
                            }
                        } catch (e: Exception) {
                            if (Helper.isLog()) e.printStackTrace()
                            // A non-JSON error body ends here, with a toast carrying the HTTP
                            // code, plus the server dialog for 502 and 504.
                            Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())
                            if (response.code() == 502 || response.code() == 504) showConnectionFailedServerDialog(activity)
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    onFailed(call, t)
                }
            })
    }

    override fun getBalanceGopay() {
        // Uses getApiClient rather than getApi2, and shows no progress dialog.
        getApiClient().getGopayBalance(Prefs.getString("token", ""))
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                // Any exception from parsing or from the view's setupBalance is
                                // swallowed, leaving the balance hidden.
                                view?.setupBalance(JSONObject(response.body()?.string().toString()).getJSONObject("data"))
                            } catch (e: Exception) {
                                if (Helper.isLog()) e.printStackTrace()
                            }
                        }
                    } else if (response.code() == 401) {
                        showLogoutAlert(activity)
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    // A network failure is silent for the balance: no dialog, only a stack trace
                    // in log builds.
                    if (Helper.isLog()) t.printStackTrace()
                    call.cancel()
                }
            })
    }

    /**
     * Unsuccessful replies of the create and save steps go to the base presenter's error display.
     */
    private fun handleError(response: Response<*>) = showErrorResponse(activity, response)

    /**
     * Shared network-failure end for the chain: it drops the progress dialog, offers the
     * connection dialog and cancels the call.
     */
    private fun onFailed(call: Call<ResponseBody>, t: Throwable) {
        view?.showProgressDialog(false)
        view?.showInternetDialog()
        if (Helper.isLog()) t.printStackTrace()
        call.cancel()
    }
}
