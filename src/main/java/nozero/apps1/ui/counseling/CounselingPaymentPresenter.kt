/*
 * Drives a counseling checkout screen by sending Retrofit requests authenticated with the "token"
 * string from Prefs and passing parsed results to the view. Booking starts in
 * getCheckAvailablePsychologist, which checks the chosen slot locally and then on the server. It
 * then branches to free-voucher redemption, postPayment or postPaymentAssessment. Either payment
 * call chains into postMethod and then postCharge, whose "data" object becomes the checkout passed
 * to setupCheckout. Other calls load pricing methods, the saved card, a card token and the Gopay
 * link and balance, while paymentDetail cancels expired pending payments and shows a live
 * counseling one. Most full error handlers share one pattern: 401 opens the logout alert, a JSON
 * error body opens the error dialog, and anything else shows a toast with the code plus a server
 * dialog for 502 or 504.
 */
package nozero.apps1.ui.counseling

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs
import java.util.Date
import java.util.HashMap
import java.util.Locale
import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.model.auth.ErrorResponse
import nozero.apps1.data.model.counseling.CheckAvailablePsychologistResponse
import nozero.apps1.data.model.counseling.CounselingPsychologistResponse
import nozero.apps1.data.model.counseling.PackageResponse
import nozero.apps1.data.model.payment.PaymentDetail
import nozero.apps1.data.model.payment.PaymentResponse
import nozero.apps1.data.model.payment.PricingMethod
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper
import nozero.apps1.utils.Helper.Companion.isLog
import nozero.apps1.utils.Helper.Companion.logFirebaseEvent
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The context is nullable, but nearly every request and toast dereferences it with !!, so the
 * presenter must be built with a non-null context before any of its methods are called.
 */
class CounselingPaymentPresenter(
        mContext: Context?,
        mView: CounselingPaymentContract.View,
        mActivity: Activity
) : BasePresenter(), CounselingPaymentContract.UserActionListener {

    /**
     * Most callbacks update the view through safe calls, so a null view makes them skip their UI
     * work. The error-message branch of postPaymentAssessment uses view!! instead.
     */
    var view: CounselingPaymentContract.View? = mView
    /**
     * Host for the dialogs opened by the inherited helpers: the logout alert, the error response
     * dialog and the server connection dialog.
     */
    private var activity: Activity = mActivity
    /**
     * Shared converter that maps successful response bodies onto the model classes. The error
     * branches of the two payment calls create their own local Gson instead.
     */
    private var gson: Gson
    var context: Context? = mContext

    /**
     * The client interface is set up only when a context is given. gson is assigned afterwards, so
     * the non-null property is ready before any request method runs.
     */
    init {
        if (mContext != null) {
            initClientInterface(mContext)
        }
        gson = Gson()
    }

    /**
     * Shows the progress dialog and requests the pricing methods with an empty query map. On a 200
     * response it maps the body to PricingMethod and passes its data to setupMethod. Both
     * callbacks hide the progress dialog first, so it never stays open after the call ends.
     */
    override fun getPricingMethod() {
        view?.showProgressDialog(true)
        val token: String

        val param = HashMap<String, String>()
        token = Prefs.getString("token", "")

        // getApi2 needs the context, so a null context throws here before any request is sent.
        val call = ApiUrl.getApi2(context!!)!!.getPricingMethod(token, param)

        call!!.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                view?.showProgressDialog(false)
                val jsonObj: JSONObject
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            // With no body, the safe call yields null and toString turns it into
                            // the text "null". JSONObject rejects that text, so the catch below
                            // logs it and the view gets no methods. The JSON text is parsed once
                            // to check it and then turned back into a string for Gson.
                            jsonObj = JSONObject(response.body()?.string().toString())
                            val method =
                                gson.fromJson(jsonObj.toString(), PricingMethod::class.java)
                            view?.setupMethod(method.data)
                        } catch (e: Exception) {
                            if (isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                        }
                    }
                } else {
                    // An expired or rejected session (401) goes straight to the logout alert
                    // without reading the error body.
                    if (response.code() == 401) {
                        showLogoutAlert(activity)
                    } else {
                        if (isLog()) {
                            Log.e("Error Code", response.code().toString())
                        }
                        if (isLog()) {
                            // Only the body object is logged here. Its text is read once, in the
                            // parse below, because an OkHttp response body can be consumed a
                            // single time.
                            Log.e("Error Body", response.errorBody().toString())
                        }
                        try {
                            // A JSON error body is handed whole to the error dialog. Plain text or
                            // HTML lands in the catch, where the toast shows the generic process
                            // error followed by the code, e.g. the message text then "500".
                            jsonObj = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity, jsonObj)
                        } catch (e: Exception) {
                            if (isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(
                                context!!,
                                context!!.getString(R.string.error_proses) + response.code()
                            )
                            // The server-connection dialog appears only for gateway codes 502 and
                            // 504, and only when their error body was not JSON.
                            if (response.code() == 502 || response.code() == 504) {
                                view?.showProgressDialog(false)
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }
            }

            // Transport failures such as no network or a timeout hide the progress dialog and show
            // the internet dialog instead of a toast.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()

                if (isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Fetches the saved card with no progress dialog. On 200 the "data" object goes to setupCC.
     * Non-success responses and transport failures are only logged, so the view is left unchanged.
     */
    override fun getCreditCard() {
        val token: String
        val call: Call<ResponseBody>

        token = Prefs.getString("token", "")!!

        // Uses getApiClient() rather than getApi2(context), so it does not go through the context
        // dereference the other calls make.
        call = getApiClient()!!.getCC(token)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                val jsonObj: JSONObject
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            jsonObj = JSONObject(response.body()?.string().toString())
                            // getJSONObject throws when "data" is missing, null or not an object.
                            // That exception is caught and logged, so setupCC is skipped.
                            view?.setupCC(jsonObj.getJSONObject("data"))
                        } catch (e: Exception) {
                            if (isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                if (isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Sends the card number, month and year as a JSON body to postCC. Error responses follow the
     * shared pattern, but a 200 response leads to no view call.
     */
    @Throws(JSONException::class)
    override fun saveCreditCard(cardNumber: String, month: String, year: String) {
        val token: String
        val call: Call<ResponseBody>

        // Values go in as the strings received, so a month like "03" keeps its leading zero.
        val param = JSONObject()
        param.put("cardNumber", cardNumber)
        param.put("month", month)
        param.put("year", year)

        // The org.json object is written to text and reparsed into a Gson JsonObject, the type
        // postCC takes for its body.
        val jsonParser = JsonParser()
        val jsonObject = jsonParser.parse(param.toString()) as JsonObject

        token = Prefs.getString("token", "")!!

        call = getApiClient()!!.postCC(token, jsonObject)

        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            val jsonObject = JSONObject(response.body()?.string().toString())
                        } catch (e: Exception) {
                            if (isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                        }
                    }
                } else {
                    // The error handling matches getPricingMethod: logout on 401, the error dialog
                    // for JSON bodies, otherwise a toast and, for 502 or 504, the server dialog.
                    if (response.code() == 401) {
                        showLogoutAlert(activity)
                    } else {
                        if (isLog()) {
                            Log.e("Error Code", response.code().toString())
                        }
                        if (isLog()) {
                            Log.e("Error Body", response.errorBody().toString())
                        }
                        try {
                            val jsonObj = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity, jsonObj)
                        } catch (e: Exception) {
                            if (isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(
                                context!!,
                                context!!.getString(R.string.error_proses) + response.code()
                            )
                            if (response.code() == 502 || response.code() == 504) {
                                view?.showProgressDialog(false)
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }
            }

            // This method opens no progress dialog, so a transport failure only shows the internet
            // dialog.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                view?.showInternetDialog()

                if (isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Requests the card token through getApi2, which needs a non-null context. The "data" object
     * goes to setupCCToken. Errors and failures are only logged.
     */
    override fun getEnviCard() {
        val token: String
        token = Prefs.getString("token","")!!
        val call: Call<ResponseBody>

        call = ApiUrl.getApi2(context!!)!!.getCCToken(token)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            val jsonObject = JSONObject(response.body()?.string().toString())
                            // A body without a "data" object throws here and is logged, so
                            // setupCCToken is never called for that response.
                            view?.setupCCToken(jsonObject.getJSONObject("data"))
                        } catch (e: java.lang.Exception) {
                            if (isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                if (isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Checks whether a Gopay account is linked. Only when the answer has a usable "data" value
     * does it chain to getBalanceGopay, so the balance is never requested for an unlinked account.
     */
    override fun getGopay() {
        val token: String
        val call: Call<ResponseBody>

        token = Prefs.getString("token", "")!!

        call = getApiClient()!!.getGopay(token)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            val jsonObject = JSONObject(response.body()?.string().toString())
                            // isNull is true both when "data" is absent and when it is JSON null,
                            // so either case ends the chain without a view update.
                            if (!jsonObject.isNull("data")) {
                                getBalanceGopay()
                            }
                        } catch (e: Exception) {
                            if (isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                if (isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Loads the Gopay balance and passes its "data" object to setupBalance. Unlike getGopay, it
     * applies the full error handling, including the logout alert on 401.
     */
    override fun getBalanceGopay() {
        val token: String
        val call: Call<ResponseBody>

        token = Prefs.getString("token", "")!!

        call = getApiClient()!!.getGopayBalance(token)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            val jsonObject = JSONObject(response.body()?.string().toString())
                            view?.setupBalance(jsonObject.getJSONObject("data"))
                        } catch (e: Exception) {
                            if (isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                        }
                    }
                } else {
                    if (response.code() == 401) {
                        showLogoutAlert(activity)
                    } else {
                        if (isLog()) {
                            Log.e("Error Code", response.code().toString())
                        }
                        if (isLog()) {
                            Log.e("Error Body", response.errorBody().toString())
                        }
                        try {
                            val jsonObj = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity, jsonObj)
                        } catch (e: Exception) {
                            if (isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(
                                context!!,
                                context!!.getString(R.string.error_proses) + response.code()
                            )
                            // As elsewhere, the server dialog is reached only for 502 or 504 whose
                            // error body could not be parsed as JSON.
                            if (response.code() == 502 || response.code() == 504) {
                                view?.showProgressDialog(false)
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                if (isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Creates a payment for an assessment booking as a multipart map of text/plain parts. It can
     * carry a counseling package and an optional meditation package. A 200 response passes the new
     * payment id to postMethod, so the progress dialog opened here stays up until the chain ends
     * or fails.
     */
    private fun postPaymentAssessment(
        packageId: Int?,
        packageIdMeditation: Int?,
        konselCategoryId: Int?,
        paymentType: String,
        payMethodId: Int,
        token: String?,
        psikologId: String?,
        isPackageMeditation: Boolean,
        scheduleOpId: String,
        scheduleOpHourId: String,
        voucherCode: String?
    ) {
        // Stays visible across postMethod and postCharge. It is hidden by postCharge's response or
        // by the first error anywhere in the chain.
        view?.showProgressDialog(true)
        // Each entry becomes one text part named by its key. Optional fields are added only when
        // present, so a null argument omits that part rather than sending it empty.
        val param = HashMap<String, RequestBody>()

        // The indexed keys form an array on the request. For example, packageId 12 with meditation
        // package 7 sends packageIds[0]=12 and packageIds[1]=7.
        if (packageId != null) {
            param["packageIds[0]"] = "$packageId".toRequestBody(
                    "text/plain".toMediaTypeOrNull())
        }

        param["paymentType"] = paymentType.toRequestBody(
            "text/plain".toMediaTypeOrNull())

        if (konselCategoryId != null) {
            param["konselCategoryId"] = "$konselCategoryId".toRequestBody(
                    "text/plain".toMediaTypeOrNull())
        }

        // The purpose part is sent only with a meditation package. It is "extend" when the global
        // state reports a premium user and "onetime" otherwise.
        if (isPackageMeditation) {
            param["purpose"] = (if (GlobalVar.getInstance().isPremium()) "extend" else "onetime").toRequestBody(
                "text/plain".toMediaTypeOrNull()
            )
        }

        // A fixed platform marker sent with every payment and voucher request in this presenter.
        param["platform"] = "adr".toRequestBody("text/plain".toMediaTypeOrNull())

        if (psikologId != null) {
            param["psychologId"] = "$psikologId".toRequestBody("text/plain".toMediaTypeOrNull())
        }

        if (packageIdMeditation != null) {
            param["packageIds[1]"] = "$packageIdMeditation".toRequestBody(
                "text/plain".toMediaTypeOrNull()
            )
        }

        param["scheduleOpId"] = scheduleOpId.toRequestBody(
                "text/plain".toMediaTypeOrNull())

        param["scheduleOpHourId"] = scheduleOpHourId.toRequestBody(
                "text/plain".toMediaTypeOrNull())

        if (voucherCode != null) {
            param["voucherCode"] = "$voucherCode".toRequestBody(
                    "text/plain".toMediaTypeOrNull())
        }

        // The Authorization value comes from Prefs. The token parameter is a separate value that
        // is forwarded to postMethod and then postCharge, where it becomes the "token" form field.
        val call =
                ApiUrl.getApi2(context!!)!!.postAssessment(Prefs.getString("token", ""), param)
        call!!.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                val jsonObj: JSONObject
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            jsonObj = JSONObject(response.body()?.string().toString())
                            val res =
                                gson.fromJson(jsonObj.toString(), PaymentResponse::class.java)
                            // A missing data object makes the !! throw. The catch then hides the
                            // progress dialog and toasts the HTTP reason phrase, and the chain
                            // stops.
                            postMethod(res.data!!.id, payMethodId, token)
                        } catch (e: Exception) {
                            view?.showProgressDialog(false)
                            if (isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else {
                    // Every non-success response ends the chain here, so the progress dialog is
                    // closed before the code is examined.
                    view?.showProgressDialog(false)
                    if (response.code() == 401) {
                        showLogoutAlert(activity)
                    } else if (response.code() == 903 || response.code() == 904) {
                        view?.gotoWaiting()
                    } else {
                        if (isLog()) {
                            Log.e("Error Code", response.code().toString())
                        }
                        if (isLog()) {
                            Log.e("Error Body", response.errorBody().toString())
                        }
                        try {
                            jsonObj = JSONObject(response.errorBody()?.string().toString())
                            val gson = Gson()
                            val responseBody =
                                gson.fromJson(jsonObj.toString(), ErrorResponse::class.java)
                            // A body without a message makes the !! throw. The catch then falls
                            // back to the generic toast.
                            val message = responseBody.message!!

                            // The server message is compared with the app's localized string
                            // resource. A match goes to the waiting screen and any other message
                            // opens the error dialog.
                            if (message == context!!.resources.getString(R.string.dialog_fail_response_payment)) {
                                view!!.gotoWaiting()
                            } else {
                                showErrorResponseDialog(activity, jsonObj)
                            }

                        } catch (e: Exception) {
                            if (isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(
                                context!!,
                                context!!.getString(R.string.error_proses) + response.code()
                            )
                            if (response.code() == 502 || response.code() == 504) {
                                view?.showProgressDialog(false)
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()

                if (isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Creates a payment for one counseling package, adding the screen it was started from. A 200
     * response chains to postMethod like the assessment variant. It differs in what happens when
     * the error message matches the string resource.
     */
    private fun postPayment(
        packageId: Int,
        konselCategoryId: Int?,
        paymentType: String,
        payMethodId: Int,
        token: String?,
        psikologId: String?,
        screenSource: String,
        scheduleOpId: String,
        scheduleOpHourId: String,
        voucherCode: String?
                           ) {
        view?.showProgressDialog(true)
        val param = HashMap<String, RequestBody>()

        param["packageId"] = "$packageId".toRequestBody(
                "text/plain".toMediaTypeOrNull())

        param["paymentType"] = paymentType.toRequestBody(
            "text/plain".toMediaTypeOrNull())

        // Unlike the assessment call, this part is always sent. A null category is written through
        // the string template as the text "null".
        param["konselCategoryId"] = "$konselCategoryId".toRequestBody(
                "text/plain".toMediaTypeOrNull())

        param["platform"] = "adr".toRequestBody("text/plain".toMediaTypeOrNull())

        if (psikologId != null) {
            param["psychologId"] = "$psikologId".toRequestBody("text/plain".toMediaTypeOrNull())
        }

        // screenSource is sent only by this variant. The assessment request has no such part.
        param["screenSource"] = screenSource.toRequestBody("text/plain".toMediaTypeOrNull())

        param["scheduleOpId"] = scheduleOpId.toRequestBody(
                "text/plain".toMediaTypeOrNull())

        param["scheduleOpHourId"] = scheduleOpHourId.toRequestBody(
                "text/plain".toMediaTypeOrNull())

        if (voucherCode != null) {
            param["voucherCode"] = voucherCode.toString().toRequestBody(
                    "text/plain".toMediaTypeOrNull())
        }

        val call =
                ApiUrl.getApi2(context!!)!!.postPayment(Prefs.getString("token", ""), param)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                val jsonObj: JSONObject
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            jsonObj = JSONObject(response.body()?.string().toString())
                            val res =
                                gson.fromJson(jsonObj.toString(), PaymentResponse::class.java)
                            // Success continues the same chain: the new payment id and the chosen
                            // method id go to postMethod with the forwarded token.
                            postMethod(res.data!!.id, payMethodId, token)
                        } catch (e: Exception) {
                            view?.showProgressDialog(false)
                            if (isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else {
                    view?.showProgressDialog(false)
                    if (response.code() == 401) {
                        showLogoutAlert(activity)
                    } else if (response.code() == 903 || response.code() == 904) {
                        view?.gotoWaiting()
                    } else {
                        if (isLog()) {
                            Log.e("Error Code", response.code().toString())
                        }
                        if (isLog()) {
                            Log.e("Error Body", response.errorBody().toString())
                        }
                        try {
                            jsonObj = JSONObject(response.errorBody()?.string().toString())
                            val gson = Gson()
                            val responseBody =
                                gson.fromJson(jsonObj.toString(), ErrorResponse::class.java)
                            val message = responseBody.message!!

                            // When the message matches the string resource, this variant calls
                            // paymentDetail. That looks up the user's pending payments instead of
                            // opening the waiting screen.
                            if (message == context!!.resources.getString(R.string.dialog_fail_response_payment)) {
                                paymentDetail()
                            } else {
                                showErrorResponseDialog(activity, jsonObj)
                            }

                        } catch (e: Exception) {
                            if (isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(
                                context!!,
                                context!!.getString(R.string.error_proses) + response.code()
                            )
                            if (response.code() == 502 || response.code() == 504) {
                                view?.showProgressDialog(false)
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()

                if (isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Attaches the chosen payment method to a created payment and then charges it. The response's
     * data "id" and "paymentId" go to postCharge. The progress dialog is left open on success and
     * closed on any error.
     */
    fun postMethod(paymentId: Int, payMethodId: Int, token: String?) {
        val param = HashMap<String, RequestBody>()

        param["paymentId"] = "$paymentId".toRequestBody(
            "text/plain".toMediaTypeOrNull())

        param["payMethodId"] = "$payMethodId".toRequestBody(
            "text/plain".toMediaTypeOrNull())

        val call =
            ApiUrl.getApi2(context!!)!!.postMethodSave(Prefs.getString("token", ""), param)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {

                val jsonObj: JSONObject
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            jsonObj = JSONObject(response.body()?.string().toString())
                            // Android's getString also accepts numeric JSON values and returns
                            // their text, so numeric ids arrive as strings. A missing field throws
                            // and is handled by the catch below.
                            val idBank = jsonObj.getJSONObject("data").getString("id")
                            val idPayment = jsonObj.getJSONObject("data").getString("paymentId")
                            postCharge(idBank, token, idPayment)
                        } catch (e: Exception) {
                            view?.showProgressDialog(false)
                            if (isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else {
                    // As in the payment calls, any non-success response here ends the checkout
                    // chain and closes the progress dialog.
                    view?.showProgressDialog(false)
                    if (response.code() == 401) {
                        showLogoutAlert(activity)
                    } else {
                        if (isLog()) {
                            Log.e("Error Code", response.code().toString())
                        }
                        if (isLog()) {
                            Log.e("Error Body", response.errorBody().toString())
                        }
                        try {
                            jsonObj = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity, jsonObj)
                        } catch (e: Exception) {
                            if (isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(
                                context!!,
                                context!!.getString(R.string.error_proses) + response.code()
                            )
                            if (response.code() == 502 || response.code() == 504) {
                                view?.showProgressDialog(false)
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()

                if (isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Final step of the checkout chain. It sends the saved method id and, when given, the
     * forwarded token as form parts, and passes the response "data" object to setupCheckout.
     */
    fun postCharge(userPayMethod: String, token: String?, paymentId: String) {
        val param = HashMap<String, RequestBody>()

        param["userPayMethod"] = userPayMethod.toRequestBody(
            "text/plain".toMediaTypeOrNull())

        // With a null token the "token" part is left out entirely, so only userPayMethod is sent.
        if (token != null){
            param["token"] = token.toRequestBody(
                "text/plain".toMediaTypeOrNull())
        }

        var call = ApiUrl.getApi2(context!!)!!.postCharge(Prefs.getString("token",""),param)
        call.enqueue(object : Callback<ResponseBody?>{
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                // The progress dialog is closed at the start of the response, whatever its
                // outcome, because this is the last request of the chain.
                view?.showProgressDialog(false)
                if (response.isSuccessful){
                    if (response.code() == 200){
                        try {
                            val jsonObject = JSONObject(response.body()?.string().toString())
                            view?.setupCheckout(jsonObject.getJSONObject("data"))
                        }catch (e: java.lang.Exception){
                            if (isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!,response.message())
                        }
                    }
                }else{
                    if (response.code() == 401){
                        showLogoutAlert(activity)
                    }else{
                        if (isLog()) {
                            Log.e("Error Code", response.code().toString())
                        }
                        if (isLog()) {
                            Log.e("Error Body", response.errorBody().toString())
                        }
                        try {
                            val body = JSONObject(response.errorBody()?.string().toString())
                            // This exact English message, with case and spacing as written, gets a
                            // Gopay-specific screen. Any other JSON error message gets the generic
                            // dialog.
                            if (body.getString("message") == "Gopay account info not available"){
                                view?.showFailedSubsGopay()
                            }else{
                                showErrorResponseDialog(activity, body)
                            }
                        }catch (e: java.lang.Exception){
                            if (isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!,context!!.getString(R.string.error_proses) + response.code())
                            if (response.code() == 502 || response.code() == 504) {
                                view?.showProgressDialog(false)
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }

        })
    }

    /**
     * Entry point of a booking. It first filters the chosen day's hours for the selected hour with
     * status "available", then asks the server about that slot. When the server confirms it, the
     * flow continues by voucher redemption, plain payment or assessment payment.
     */
    override fun getCheckAvailablePsychologist(
            dataSchedule: CounselingPsychologistResponse.Data.DataSchedule,
            dataPackage: PackageResponse.Data?,
            dataScheduleHour: CounselingPsychologistResponse.Data.DataSchedule.Hour,
            packageId: Int,
            konselCategoryId: Int?,
            paymentType: String,
            payMethodId: Int,
            token: String?,
            psikologId: String?,
            screenSource: String,
            voucherCode: String?,
            isRecommendation: Boolean?,
            packageIdMeditation: Int?,
            isVoucherFree: Boolean?,
            typeCounseling: String
                                              ) {
        // This stays visible through the server check and is hidden before the next request opens
        // its own dialog.
        view?.showProgressDialog(true)
        // Both the hour and the exact status "available" must match. A null hours list gives a
        // null result, which counts as empty below.
        val filterHour = dataSchedule.hours?.filter {
            it.hour == dataScheduleHour.hour && it.status == "available"
        }

        // Takes the first match. For example, if two entries share the selected hour and only the
        // one with id 6 is "available", the slot id is "6". No match gives an empty string.
        val scheduleOpHourId = if (!filterHour.isNullOrEmpty()) filterHour.first().id.toString() else ""

        // The first argument of the not-available dialog is true when no matching slot exists at
        // all, whether found locally or after the server check.
        if (filterHour.isNullOrEmpty()){
            view?.showDialogPsychologistNotAvailable(true, scheduleOpHourId)
        }else{
            // A non-empty filter reaches this branch. The else case applies only if the first
            // match's id renders as empty text.
            if (scheduleOpHourId != "") {
                val param = HashMap<String, String>()

                // The day's operational id and the chosen hour id identify the slot.
                // typeCounseling is passed with them to the availability endpoint.
                param["operationalId"] = dataSchedule.id.toString()
                param["hourId"] = scheduleOpHourId

                val call = ApiUrl.getApi2(context!!)!!.getPsychologistCheckAvailable(
                    Prefs.getString("token", ""), typeCounseling, param
                )

                call.enqueue(object : Callback<ResponseBody?> {
                    override fun onResponse(
                        call: Call<ResponseBody?>,
                        response: Response<ResponseBody?>
                    ) {
                        if (response.isSuccessful) {
                            if (response.code() == 200) {
                                try {
                                    val jsonObj = JSONObject(response.body()?.string().toString())
                                    val data = gson.fromJson(
                                        jsonObj.toString(),
                                        CheckAvailablePsychologistResponse::class.java
                                    )?.data
                                    // The server's answer must describe the same hour as the one
                                    // the user picked. Null data or a different hour is treated as
                                    // no slot.
                                    if (data != null && data.hour == dataScheduleHour.hour) {
                                        if (data.status == "available") {
                                            view?.showProgressDialog(false)

                                            // Only an explicit true selects voucher redemption,
                                            // and null counts as false. A null voucher code would
                                            // be sent as the text "null".
                                            if (isVoucherFree == true) {
                                                redeemVoucherFree(
                                                    voucherCode.toString(),
                                                    dataSchedule.id.toString(),
                                                    scheduleOpHourId,
                                                    konselCategoryId,
                                                    psikologId.toString()
                                                )
                                            } else {
                                                // Only an explicit false selects the plain payment.
                                                // True and null both go to the assessment payment.
                                                if (isRecommendation == false) {
                                                    // A null dataPackage or package id makes the !!
                                                    // throw inside the try. The catch then hides the
                                                    // progress dialog and toasts the response message.
                                                    postPayment(
                                                        dataPackage?.id!!.toInt(),
                                                        konselCategoryId,
                                                        paymentType,
                                                        payMethodId,
                                                        token,
                                                        psikologId,
                                                        screenSource,
                                                        dataSchedule.id.toString(),
                                                        scheduleOpHourId,
                                                        voucherCode
                                                    )
                                                } else {
                                                    // The meditation flag is derived from the meditation
                                                    // package id, so passing an id both adds
                                                    // packageIds[1] and sends the purpose part.
                                                    postPaymentAssessment(
                                                        dataPackage?.id!!.toInt(),
                                                        packageIdMeditation,
                                                        konselCategoryId,
                                                        paymentType,
                                                        payMethodId,
                                                        token,
                                                        psikologId,
                                                        packageIdMeditation != null,
                                                        dataSchedule.id.toString(),
                                                        scheduleOpHourId,
                                                        voucherCode
                                                    )
                                                }
                                            }

                                        } else {
                                            // The hour matched, but the server reports another
                                            // status, so the dialog is shown with false.
                                            view?.showDialogPsychologistNotAvailable(false, scheduleOpHourId)
                                        }
                                    } else {
                                        view?.showDialogPsychologistNotAvailable(true, scheduleOpHourId)
                                    }

                                } catch (e: Exception) {
                                    view?.showProgressDialog(false)
                                    if (isLog()) {
                                        e.printStackTrace()
                                        Log.e("Error Message", e.toString())
                                    }
                                    Helper.showToast(context!!, response.message())
                                }
                            }
                        } else {
                            view?.showProgressDialog(false)
                            if (response.code() == 401) {
                                showLogoutAlert(activity)
                            } else {
                                if (isLog()) {
                                    Log.e("Error Code", response.code().toString())
                                }
                                if (isLog()) {
                                    Log.e("Error Body", response.errorBody().toString())
                                }
                                try {
                                    val jsonObj =
                                        JSONObject(response.errorBody()?.string().toString())
                                    showErrorResponseDialog(activity, jsonObj)
                                } catch (e: java.lang.Exception) {
                                    if (isLog()) {
                                        e.printStackTrace()
                                        Log.e("Error Message", e.toString())
                                    }
                                    Helper.showToast(
                                        context!!,
                                        context!!.getString(R.string.error_proses) + response.code()
                                    )
                                    if (response.code() == 502 || response.code() == 504) {
                                        view?.showProgressDialog(false)
                                        showConnectionFailedServerDialog(activity)
                                    }
                                }
                            }
                        }
                    }

                    // A transport failure during the availability check shows the internet dialog
                    // and hides the progress dialog. No payment request follows.
                    override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                        view?.showInternetDialog()
                        view?.showProgressDialog(false)

                        if (isLog()) {
                            t.printStackTrace()
                            Log.e("Error Message", t.toString())
                        }
                        call.cancel()
                    }
                })
            } else {
                view?.showDialogPsychologistNotAvailable(false, scheduleOpHourId)
            }
        }
    }

    /**
     * Redeems a free voucher for the selected slot instead of creating a paid payment. All six
     * parts are always sent, so a null category id is sent as the text "null".
     */
    private fun redeemVoucherFree(
            code: String,
            scheduleOpId: String,
            scheduleOpHourId: String,
            konselCategoryId: Int?,
            psikologId: String
                                 ) {
        view?.showProgressDialog(true)

        val param = HashMap<String, RequestBody>()

        param["code"] = "$code".toRequestBody(
                "text/plain".toMediaTypeOrNull())

        param["platform"] = "adr".toRequestBody(
                "text/plain".toMediaTypeOrNull())

        param["konselCategoryId"] = "$konselCategoryId".toRequestBody(
                "text/plain".toMediaTypeOrNull())

        param["psychologId"] = psikologId.toRequestBody(
                "text/plain".toMediaTypeOrNull())

        param["scheduleOpId"] = scheduleOpId.toRequestBody(
                "text/plain".toMediaTypeOrNull())

        param["scheduleOpHourId"] = scheduleOpHourId.toRequestBody(
                "text/plain".toMediaTypeOrNull())

        println("redeemVoucher$param")

        val call =
                ApiUrl.getApi2(context!!)!!.redeemVoucher(Prefs.getString("token", ""), param)
        call!!.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
                                   ) {
                // Hidden as soon as any response arrives, because redemption is a single request
                // with no follow-up call.
                view?.showProgressDialog(false)

                val jsonObj: JSONObject
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            jsonObj = JSONObject(response.body()?.string().toString())

                            if (isLog()) {
                                Log.e(
                                        "tag",
                                        "=========== noted: redeemvoucher $jsonObj")
                            }
                            when {
                                // The "success" check ignores case, but it also needs a
                                // "redirect_url" key. The payment screen then gets that URL, the
                                // voucher code and "start_time". A missing "start_time" throws
                                // into the catch, so neither the view call nor the event below
                                // happens.
                                jsonObj.getString("message")
                                        .lowercase(Locale.getDefault()) == "success" && jsonObj.has("redirect_url") -> {
                                    view?.gotoPayment(
                                            jsonObj.getString("redirect_url"),
                                            code,
                                            jsonObj.getString("start_time")
                                    )

                                }
                                // These two messages are compared exactly, without the case
                                // folding of the first branch, and lead to the subscription
                                // screen.
                                jsonObj.getString("message") == "Paket sudah aktif" || jsonObj.getString("message") == "Package is successfully activated" -> {
                                    view?.goToBerlangganan()
                                }
                                else -> {
                                    // A 200 response with an unrecognized message is still shown
                                    // through the error dialog.
                                    showErrorResponseDialog(activity, jsonObj)

                                }
                            }

                            // The event is logged after every parsed 200 response, whatever the outcome.
                            // Example: code "FREE10" gives the label "Redeem Voucher FREE10" and the
                            // event name "redeem_voucher_free10".
                            val item1 = "Redeem Voucher $code"
                            logFirebaseEvent(
                                    context!!,
                                    item1.lowercase(Locale.getDefault()).replace(" ", "_"),
                                    item1
                            )
                        } catch (e: Exception) {
                            if (isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else {
                    // Non-success responses use the shared pattern. The progress dialog was
                    // already closed at the top of the callback.
                    if (response.code() == 401) {
                        showLogoutAlert(activity)
                    } else {
                        if (isLog()) {
                            Log.e("Error Code", response.code().toString())
                        }
                        if (isLog()) {
                            Log.e("Error Body", response.errorBody().toString())
                        }
                        try {
                            jsonObj = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity, jsonObj)
                        } catch (e: Exception) {
                            if (isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(
                                    context!!,
                                    context!!.getString(R.string.error_proses) + response.code()
                            )
                            if (response.code() == 502 || response.code() == 504) {
                                view?.showProgressDialog(false)
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()

                if (isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Lists the user's payments filtered by status "pending". It cancels those whose deadline has
     * passed. If a live one includes a counseling, call or video package, it offers that payment
     * in the fail-payment dialog.
     */
    fun paymentDetail() {
        view?.showProgressDialog(true)
        val token: String

        val param = HashMap<String, String>()
        param["status"] = "pending"

        token = Prefs.getString("token", "")!!

        val call = ApiUrl.getApi2(context!!)!!.getPaymentDetail(token, param)
        call!!.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
                                   ) {
                // Only a 200 response is examined. Other responses and parse errors just close the
                // progress dialog, and parse errors also toast the reason phrase.
                view?.showProgressDialog(false)
                var jsonObj: JSONObject
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            jsonObj = JSONObject(response.body()?.string().toString())
                            if (isLog()) {
                                Log.e("tag", "========== noted: cancelPayment ${jsonObj}")
                            }

                            val data =
                                gson.fromJson(jsonObj.toString(), PaymentDetail::class.java)

                            val filterData = data.data
                            // Holds the whole matching payment entry, not just its id. It is
                            // overwritten on each match, so the last qualifying payment in the
                            // list is the one shown.
                            var paymentId: PaymentDetail.PaymentData? = null
                            if (filterData.isNotEmpty()) {
                                for (i in filterData.indices) {

                                    val currentDate = Date()
                                    val date = filterData[i]
                                    // The server's expiry text is converted to a Date so it can be
                                    // compared with the current time.
                                    val expiredPaymentDate = Helper.getDateServer(date.expiredPayment)

                                    // expired pending payments are cancelled, live ones are checked for a counseling package
                                    if (expiredPaymentDate.time - currentDate.time <= 0) {
                                        // A deadline equal to the current millisecond gives a
                                        // difference of 0 and is also cancelled. Cancellation runs
                                        // in the background and reports nothing to the view.
                                        cancelPayment("${date.id}", null)
                                    } else {
                                        // When packagePayment is present, only its type is
                                        // checked. detailPackage is consulted only when
                                        // packagePayment is null.
                                        if (date.packagePayment != null) {
                                            if (date.packagePayment.packageType == "konseling" || date.packagePayment.packageType == "call" || date.packagePayment.packageType == "video") {
                                                paymentId = date
                                            }
                                        } else if (date.detailPackage != null){
                                            val detailPackage = date.detailPackage
                                            // A single detail entry of one of the three types is
                                            // enough to mark the payment.
                                            for (p in detailPackage){
                                                if (p.packageDetail.packageType == "konseling" || p.packageDetail.packageType == "call" || p.packageDetail.packageType == "video"){
                                                    paymentId = date
                                                }
                                            }
                                        }
                                    }
                                }

                                // With no live counseling payment, no dialog is shown, and the
                                // user sees only the closed progress dialog.
                                if (paymentId != null) {
                                    view?.showDialogFailPayment("${paymentId.id}", paymentId.midtransUrl)
                                }
                            }

                        } catch (e: java.lang.Exception) {
                            if (isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                view?.showProgressDialog(false)
                if (isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Requests cancellation of one payment by id through getApiClient(). No view update follows,
     * and failures are only logged.
     */
    fun cancelPayment(id: String, idPost: String?) {
        val token: String
        val call: Call<ResponseBody>

        token = Prefs.getString("token", "")!!

        call = getApiClient()!!.cancelPayment(token, id)

        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                // A 200 body is only parsed, and a parse failure is logged. No other response code
                // is acted on.
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            JSONObject(response.body()?.string().toString())
                        } catch (e: Exception) {
                            if (isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                if (isLog()) {
                    Log.e("Failed", t.message.toString())
                    t.printStackTrace()
                }
            }
        })
    }

    /**
     * Changing the payment method is delegated entirely to cancelPayment with both ids.
     */
    override fun changePayment(id: String, idPost: String) {
        cancelPayment(id, idPost)
    }
}
