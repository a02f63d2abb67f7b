/*
 * Runs the payment screen for meditation packages by sending Retrofit requests and passing each
 * parsed result or error to the view. A purchase is a chain of three calls: postPayment creates
 * the payment, postMethod saves the chosen method for it, and postCharge charges it and hands the
 * checkout data to the view. The progress dialog opened in postPayment stays up along the chain
 * until postCharge answers or a step fails. If postPayment fails with one known message,
 * paymentDetail scans pending payments, cancels the expired ones and offers the view a still-valid
 * one. Each request sends the token stored under "token" in Prefs, and every view call checks the
 * nullable view first because the answers arrive asynchronously.
 */
package nozero.apps1.ui.meditation

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs

import java.util.Date

import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.model.auth.ErrorResponse
import nozero.apps1.data.model.payment.PaymentDetail
import nozero.apps1.data.model.payment.PaymentResponse
import nozero.apps1.data.model.payment.PricingMethod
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
 * Presenter behind MeditationPaymentContract. The context may be null at construction, but every
 * method that builds a request through ApiUrl.getApi2(context!!), or shows a toast with context!!,
 * throws if it is still null. The activity is the host for the logout, error and server-failure
 * dialogs from BasePresenter.
 */
class MeditationPaymentPresenter(mContext: Context?, mView: MeditationPaymentContract.View, private val activity: Activity) : BasePresenter(), MeditationPaymentContract.UserActionListener {

    /**
     * One Gson instance shared by all callbacks to map response JSON onto PricingMethod,
     * PaymentResponse and PaymentDetail.
     */
    private val gson: Gson
    private var context: Context? = null
    /**
     * Public and nullable. Every view call in the callbacks is guarded by a null check, so setting
     * this to null makes later responses update nothing on screen.
     */
    var view: MeditationPaymentContract.View? = null


    init {
        this.view = mView
        this.context = mContext
        // initClientInterface runs only for a non-null context. The getApiClient() requests in
        // this class are built after it.
        if (mContext != null) {
            initClientInterface(mContext)
        }
        gson = Gson()
    }

    /**
     * Loads the pricing methods for the screen. It sends an empty query map, maps the body to
     * PricingMethod and passes its data to view.setupMethod.
     */
    override fun getPricingMethod() {
        if (view != null) view!!.showProgressDialog(true)
        val resultCall: Call<ResponseBody> = ApiUrl.getApi2(context!!).getPricingMethod(Prefs.getString("token", ""), HashMap())
        resultCall.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // The dialog is hidden first, before any branch, so every HTTP answer closes it,
                // whether it succeeds or fails.
                if (view != null) view!!.showProgressDialog(false)
                if (response.isSuccessful) {
                    // isSuccessful covers any 2xx code, but only 200 is handled. A 201 or 204 is
                    // dropped without any view update.
                    if (response.code() == 200) {
                        // If the body is null, the safe call plus toString gives the text "null".
                        // JSONObject then throws, and the catch only logs, so the view gets no
                        // callback.
                        val responseString: String = response.body()?.string().toString()
                        try {
                            val responseObj = JSONObject(responseString)
                            val pricingMethod = gson.fromJson(responseObj.toString(), PricingMethod::class.java)
                            if (view != null) view!!.setupMethod(pricingMethod.data)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                        }
                    }
                } else {
                    // A 401 means the stored token was refused, so the user is shown the logout
                    // alert instead of the error dialog.
                    if (response.code() == 401) {
                        showLogoutAlert(activity)
                    } else {
                        if (Helper.isLog()) {
                            Log.e("Error Code", response.code().toString())
                        }
                        if (Helper.isLog()) {
                            // This logs the ResponseBody object, not its content. An OkHttp body
                            // can be read only once, and reading it here would leave the next line
                            // with nothing to parse.
                            Log.e("Error Body", "${response.errorBody()}")
                        }
                        try {
                            // The error body must be a JSON object to be shown as a server
                            // message. A null errorBody turns into the text "null", and plain HTML
                            // fails to parse; both fall into the catch below.
                            val responseObj = JSONObject("${response.errorBody()?.string()}")
                            showErrorResponseDialog(activity, responseObj)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            // Fallback when the error body is not JSON: a toast with the generic
                            // error string plus the code. For example, a 504 with an HTML page
                            // shows that string followed by "504", then the server-failure dialog.
                            Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())
                            if (response.code() == 502 || response.code() == 504) {
                                if (view != null) view!!.showProgressDialog(false)
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }
            }

            // Reached on network errors or when the request or response handling throws. The user
            // gets the internet dialog, not a server error.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (view != null) view!!.showProgressDialog(false)
                if (view != null) view!!.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Fetches the saved card through getApiClient() and passes the "data" object to view.setupCC.
     * No progress dialog is used. Non-2xx answers, including 401, get no branch here, so nothing
     * is shown for them.
     */
    override fun getCreditCard() {
        val resultCall: Call<ResponseBody> = getApiClient().getCC(Prefs.getString("token", ""))
        resultCall.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val responseString: String = response.body()?.string().toString()
                        try {
                            val responseObj = JSONObject(responseString)
                            // getJSONObject throws if "data" is missing, or is not an object such
                            // as JSON null. The catch then only logs, and setupCC is not called.
                            if (view != null) view!!.setupCC(responseObj.getJSONObject("data"))
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Fetches card token data through getApi2 and hands the "data" object to view.setupCCToken. It
     * handles errors the same way as getCreditCard: only a 200 with an object under "data" reaches
     * the view.
     */
    override fun getEnviCard() {
        val resultCall: Call<ResponseBody> = ApiUrl.getApi2(context!!).getCCToken(Prefs.getString("token", ""))
        resultCall.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val responseString: String = response.body()?.string().toString()
                        try {
                            val responseObj = JSONObject(responseString)
                            if(view != null) view!!.setupCCToken(responseObj.getJSONObject("data"))
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Saves a card with all three values sent as strings, so a month given as "07" keeps its
     * leading zero. A 200 is only parsed to check it is valid JSON; no view method is called on
     * success.
     */
    override fun saveCreditCard(cardNumber: String, month: String, year: String) {
        val registerParams = JSONObject()
        registerParams.put("cardNumber", cardNumber)
        registerParams.put("month", month)
        registerParams.put("year", year)
        // The fields are first put in an org.json object and then re-parsed into a Gson
        // JsonObject, the body type postCC is declared with here.
        val parser: JsonParser = JsonParser()
        val registerData: JsonObject = parser.parse(registerParams.toString()) as JsonObject

        val resultCall: Call<ResponseBody> = getApiClient().postCC(Prefs.getString("token", ""), registerData)
        resultCall.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val responseString: String = response.body()?.string().toString()
                        try {
                            JSONObject(responseString)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                        }
                    }
                } else {
                    if (response.code() == 401) {
                        showLogoutAlert(activity)
                    } else {
                        if (Helper.isLog()) {
                            Log.e("Error Code", response.code().toString())
                        }
                        if (Helper.isLog()) {
                            Log.e("Error Body", "${response.errorBody()}")
                        }
                        try {
                            val responseObj = JSONObject("${response.errorBody()?.string()}")
                            showErrorResponseDialog(activity, responseObj)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())
                            if (response.code() == 502 || response.code() == 504) {
                                if (view != null) view!!.showProgressDialog(false)
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // No progress dialog was opened for this request, so a failure only shows the
                // internet dialog.
                if (view != null) view!!.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Checks whether a GoPay account is linked. If "data" holds a value, it chains
     * getBalanceGopay. org.json isNull is true both for a missing key and for JSON null, so in
     * either case no balance request is made.
     */
    override fun getGopay() {
        val resultCall: Call<ResponseBody> = getApiClient().getGopay(Prefs.getString("token", ""))
        resultCall.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val responseString: String = response.body()?.string().toString()
                        try {
                            val responseObj = JSONObject(responseString)
                            if (!responseObj.isNull("data")) {
                                getBalanceGopay()
                            }
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Step one of the purchase chain. On a 200 it passes the new payment id, plus the caller's
     * payMethodId and token unchanged, to postMethod. The progress dialog opened here is closed by
     * a later step or by an error branch in this chain.
     */
    override fun postPayment(packageId: Int, paymentType: String, payMethodId: Int, token: String?, screenSource: String, voucherCode: String?) {
        if (view != null) view!!.showProgressDialog(true)
        val params = HashMap<String, RequestBody>()
        // Each field is sent as a text/plain part. Numbers are turned into text by joining them to
        // an empty string, so packageId 12 is sent as "12".
        params["packageId"] = ("" + packageId).toRequestBody("text/plain".toMediaTypeOrNull())
        params["paymentType"] = paymentType.toRequestBody("text/plain".toMediaTypeOrNull())
        params["platform"] = "adr".toRequestBody("text/plain".toMediaTypeOrNull())
        params["screenSource"] = screenSource.toRequestBody("text/plain".toMediaTypeOrNull())
        // The voucher part is added only when voucherCode is non-null. An empty string is still
        // sent as an empty part.
        if (voucherCode != null) params["voucherCode"] = ("" + voucherCode).toRequestBody("text/plain".toMediaTypeOrNull())

        val resultCall: Call<ResponseBody> = ApiUrl.getApi2(context!!).postPayment(Prefs.getString("token", ""), params)
        resultCall.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val responseString: String = response.body()?.string().toString()
                        try {
                            val responseObj = JSONObject(responseString)
                            val payment:PaymentResponse = gson.fromJson(responseObj.toString(), PaymentResponse::class.java)
                            // data!! throws when the response has no data object. The catch below
                            // then closes the dialog and shows response.message(), the HTTP reason
                            // text, instead of going on to postMethod.
                            postMethod(payment.data!!.id, payMethodId, token)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            if (view != null) view!!.showProgressDialog(false)
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else {
                    // Every non-2xx branch below starts with the dialog already hidden.
                    // paymentDetail opens it again when it runs.
                    if (view != null) view!!.showProgressDialog(false)
                    if (response.code() == 401) {
                        showLogoutAlert(activity)
                    }else if(response.code() == 903 || response.code() == 904){
                        // Codes 903 and 904 are outside 2xx, so they land in this error branch.
                        // For them the view is sent to its waiting screen instead of showing an
                        // error.
                        if (view != null) view!!.gotoWaiting()
                    }  else {
                        if (Helper.isLog()) {
                            Log.e("Error Code", response.code().toString())
                        }
                        if (Helper.isLog()) {
                            Log.e("Error Body", "${response.errorBody()}")
                        }
                        try {
                            val responseObj = JSONObject("${response.errorBody()?.string()}")
                            // The error JSON is mapped to ErrorResponse to read its message. If
                            // the message is null, message!! throws into the catch, and the
                            // generic toast is shown.
                            val errorResponse = Gson().fromJson(responseObj.toString(), ErrorResponse::class.java)
                            // The server text is compared with the string resource for the current
                            // device locale. Only an exact match starts the pending-payment check;
                            // any other message goes to the standard error dialog.
                            if(errorResponse.message!! == context!!.resources.getString(R.string.dialog_fail_response_payment)){
                                paymentDetail()
                            }else{
                                showErrorResponseDialog(activity, responseObj)
                            }
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())
                            if (response.code() == 502 || response.code() == 504) {
                                if (view != null) view!!.showProgressDialog(false)
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (view != null) view!!.showProgressDialog(false)
                if (view != null) view!!.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Asks for the user's payments with status "pending". For each one, it either cancels it when
     * expired or checks whether it is still valid and of type video, call or konseling. At most
     * one such payment is offered to the view with its id and payment URL. If the list is empty or
     * nothing qualifies, nothing is shown.
     */
    fun paymentDetail(){
        if (view != null) view!!.showProgressDialog(true)
        val params = HashMap<String, String>()
        params["status"] = "pending"

        val resultCall: Call<ResponseBody> = ApiUrl.getApi2(context!!).getPaymentDetail(Prefs.getString("token", ""), params)
        resultCall.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // The dialog is hidden on any answer. A non-2xx answer here is not otherwise
                // handled.
                if (view != null) view!!.showProgressDialog(false)
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val responseString: String = response.body()?.string().toString()
                        try {
                            val responseObj = JSONObject(responseString)
                            if (Helper.isLog()) {
                                Log.e("tag", "========== noted: cancelPayment " + responseObj)
                            }
                            val paymentDetail = gson.fromJson(responseObj.toString(), PaymentDetail::class.java)
                            if(paymentDetail.data.isNotEmpty()){
                                // Holds the payment to offer. Each qualifying payment overwrites
                                // it, so the last one in list order wins.
                                var packagesTerapis: PaymentDetail.PaymentData? = null
                                paymentDetail.data.forEach { payment ->
                                    if(Helper.getDateServer(payment.expiredPayment).time - Date().time > 0){
                                        // The expiry time minus the current time, in milliseconds,
                                        // must be above zero, so a payment expiring at this exact
                                        // moment counts as expired. packagePayment is checked
                                        // before detailPackage; a payment with both is judged only
                                        // by packagePayment's type.
                                        when {
                                            payment.packagePayment != null ->{
                                                when(payment.packagePayment!!.packageType){
                                                    "video", "call", "konseling" ->{
                                                        packagesTerapis = payment
                                                    }
                                                }
                                            }
                                            payment.detailPackage != null ->{
                                                // A payment qualifies if any one of its detail
                                                // packages has a matching type. For example, details
                                                // of type "meditation" and "call" still mark the
                                                // payment.
                                                payment.detailPackage!!.forEach {
                                                    when(it.packageDetail.packageType){
                                                        "video", "call", "konseling" ->{
                                                            packagesTerapis = payment
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }else{
                                        // Expired pending payments are cancelled
                                        cancelPayment("" + payment.id, null)
                                    }


                                }

                                // Example: for [A expired, B valid "video", C valid with a "call"
                                // detail], A gets a cancel request, and the dialog is shown for C
                                // because C comes after B.
                                if (packagesTerapis != null) {
                                    if(view != null) view!!.showDialogFailPayment("" + packagesTerapis!!.id, packagesTerapis!!.midtransUrl)
                                }
                            }
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            // Parse or mapping errors, such as a malformed expiry date that makes
                            // Helper.getDateServer throw, end the scan at that point. Cancels
                            // already sent for earlier payments still go ahead, and a toast shows
                            // the HTTP reason text.
                            Helper.showToast(context!!, response.message())
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (view != null) view!!.showProgressDialog(false)
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Sends a cancel request for payment id. The response is handled by CancelPaymentCallback,
     * which gets idPost and this presenter. paymentDetail passes null for idPost and sends one
     * such request per expired payment, without waiting on any of them.
     */
    fun cancelPayment(id: String, idPost: String?) {
        val resultCall: Call<ResponseBody> = getApiClient().cancelPayment(Prefs.getString("token", ""), id)
        resultCall.enqueue(CancelPaymentCallback(idPost, this))
    }

    /**
     * Same cancel request as paymentDetail's, but with a non-null idPost forwarded to
     * CancelPaymentCallback.
     */
    override fun changePayment(id: String, idPost: String) {
        cancelPayment(id, idPost)
    }

    /**
     * Step two of the chain. It links the payment to the chosen method, then reads "id" and
     * "paymentId" from the response's data object as strings and passes them, with the token, to
     * postCharge. On success the progress dialog is left open for postCharge.
     */
    fun postMethod(paymentId: Int, payMethodId: Int, token: String?) {
        val params = HashMap<String, RequestBody>()
        params["paymentId"] = ("" + paymentId).toRequestBody("text/plain".toMediaTypeOrNull())
        params["payMethodId"] = ("" + payMethodId).toRequestBody("text/plain".toMediaTypeOrNull())

        val resultCall: Call<ResponseBody> = ApiUrl.getApi2(context!!).postMethodSave(Prefs.getString("token", ""), params)
        resultCall.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val responseString: String = response.body()?.string().toString()
                        try {
                            val responseObj = JSONObject(responseString)
                            // org.json getString turns a numeric value into its text form, so
                            // numeric ids in the response still work. A missing key throws into
                            // the catch, which closes the dialog.
                            postCharge(responseObj.getJSONObject("data").getString("id"), token, responseObj.getJSONObject("data").getString("paymentId"))
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            if (view != null) view!!.showProgressDialog(false)
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else {
                    // The chain stops here on any non-2xx code. The dialog is closed before the
                    // logout alert, the error dialog or the toast.
                    if (view != null) view!!.showProgressDialog(false)
                    if (response.code() == 401) {
                        showLogoutAlert(activity)
                    } else {
                        if (Helper.isLog()) {
                            Log.e("Error Code", response.code().toString())
                        }
                        if (Helper.isLog()) {
                            Log.e("Error Body", "${response.errorBody()}")
                        }
                        try {
                            val responseObj = JSONObject("${response.errorBody()?.string()}")
                            showErrorResponseDialog(activity, responseObj)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())
                            if (response.code() == 502 || response.code() == 504) {
                                if (view != null) view!!.showProgressDialog(false)
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (view != null) view!!.showProgressDialog(false)
                if (view != null) view!!.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Final step of the chain. It charges the saved pay method and gives the response's data
     * object to view.setupCheckout. The token part is added only when the caller supplied one.
     */
    fun postCharge(userPayMethod: String, token: String?, paymentId: String) {
        val params = HashMap<String, RequestBody>()
        params["userPayMethod"] = userPayMethod.toRequestBody("text/plain".toMediaTypeOrNull())
        if (token != null)
            params["token"] = token.toRequestBody("text/plain".toMediaTypeOrNull())

        val resultCall: Call<ResponseBody> = ApiUrl.getApi2(context!!).postCharge(Prefs.getString("token", ""), params)
        resultCall.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // This closes the dialog opened in postPayment, for success and error answers
                // alike.
                if (view != null) view!!.showProgressDialog(false)
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val responseString: String = response.body()?.string().toString()
                        try {
                            val responseObj = JSONObject(responseString)
                            if (view != null) view!!.setupCheckout(responseObj.getJSONObject("data"))
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else {
                    if (response.code() == 401) {
                        showLogoutAlert(activity)
                    } else {
                        if (Helper.isLog()) {
                            Log.e("Error Code", response.code().toString())
                        }
                        if (Helper.isLog()) {
                            Log.e("Error Body", "${response.errorBody()}")
                        }
                        try {
                            val responseObj = JSONObject("${response.errorBody()?.string()}")
                            // Only this exact server message sends the user to the GoPay
                            // subscription failure view. If "message" is missing, getString
                            // throws, and the generic toast and server-failure path runs instead.
                            if (responseObj.getString("message") == "Gopay account info not available") {
                                if(view != null) view!!.showFailedSubsGopay()
                            } else {
                                showErrorResponseDialog(activity, responseObj)
                            }
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())
                            if (response.code() == 502 || response.code() == 504) {
                                if (view != null) view!!.showProgressDialog(false)
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (view != null) view!!.showProgressDialog(false)
                if (view != null) view!!.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Fetches the GoPay balance and passes the data object to view.setupBalance. It runs from
     * getGopay once a linked account is found, or directly through the contract. Unlike the
     * account check, it also handles 401 and error bodies.
     */
    override fun getBalanceGopay() {
        val resultCall: Call<ResponseBody> = getApiClient().getGopayBalance(Prefs.getString("token", ""))
        resultCall.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val responseString: String = response.body()?.string().toString()
                        try {
                            val responseObj = JSONObject(responseString)
                            if(view != null) view!!.setupBalance(responseObj.getJSONObject("data"))
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                        }
                    }
                } else {
                    if (response.code() == 401) {
                        showLogoutAlert(activity)
                    } else {
                        if (Helper.isLog()) {
                            Log.e("Error Code", response.code().toString())
                        }
                        if (Helper.isLog()) {
                            Log.e("Error Body", "${response.errorBody()}")
                        }
                        try {
                            val responseObj = JSONObject("${response.errorBody()?.string()}")
                            showErrorResponseDialog(activity, responseObj)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())
                            if (response.code() == 502 || response.code() == 504) {
                                if (view != null) view!!.showProgressDialog(false)
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }
            }

            // Network failures only log here. No dialog is shown, because this request opened no
            // progress dialog.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

}
