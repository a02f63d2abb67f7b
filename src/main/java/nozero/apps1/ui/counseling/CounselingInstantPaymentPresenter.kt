/*
 * Runs the payment screen for instant counseling: it calls the backend through Retrofit and pushes
 * parsed results into the view contract. Most requests are separate lookups: pricing methods, card
 * data, a link check followed by a balance request, and card token data. Checkout is a chain.
 * getCheckAvailableCounselor confirms that the counselor is online. postPayment then creates a
 * payment, postMethod attaches the chosen pay method, and postCharge hands checkout data to the
 * view. Every request sends the token stored in preferences and answers through asynchronous
 * callbacks. The progress dialog opened at the start of the chain stays up until postCharge
 * answers or an error path closes it. A payment rejected with one specific message branches into
 * paymentDetail, which cancels expired pending payments and offers a still-valid one.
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

import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.api.ClientInterface
import nozero.apps1.data.model.auth.ErrorResponse
import nozero.apps1.data.model.counseling.CheckAvailableCounselorResponse
import nozero.apps1.data.model.counseling.ListCounselorResponse
import nozero.apps1.data.model.payment.PaymentDetail
import nozero.apps1.data.model.payment.PaymentResponse
import nozero.apps1.data.model.payment.PricingMethod
import nozero.apps1.utils.Helper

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
 * Keeps no state between requests beyond the four fields below; every network result reaches the
 * UI through CounselingInstantPaymentContract.View or the base presenter's dialogs. mContext may
 * be null. Every method that dereferences context with !! throws a NullPointerException in that
 * case, whether the dereference is in its ApiUrl.getApi2 call or in a toast path. So code that
 * uses those methods needs a real context.
 */
class CounselingInstantPaymentPresenter(mContext: Context?, mView: CounselingInstantPaymentContract.View, mActivity: Activity) :
    BasePresenter(), CounselingInstantPaymentContract.UserActionListener {

    /**
     * All UI effects go through this view. Callbacks call it directly, relying on Retrofit to
     * deliver callbacks on the Android main thread.
     */
    private var view: CounselingInstantPaymentContract.View = mView
    /**
     * Passed to the base presenter's logout alert, error response dialog and server failure dialog
     * rather than to the view.
     */
    private var activity: Activity = mActivity
    /**
     * Nullable because the constructor accepts a null Context; the !! uses below make a non-null
     * context a precondition for the calls that contain them.
     */
    private var context: Context? = mContext
    /**
     * One Gson instance is reused by the pricing, availability, payment and payment-detail
     * parsers. Gson instances can be shared across threads, so overlapping callbacks can use it
     * together.
     */
    private var gson: Gson

    init {
        // initClientInterface runs only with a non-null context. Several requests below instead
        // build their client per call from ApiUrl.getApi2(context!!).
        if (mContext != null) {
            initClientInterface(mContext)
        }
        gson = Gson()
    }

    /**
     * Asks for the pricing methods available to instant counseling and hands the parsed data to
     * view.setupMethod. The progress dialog opened here is closed at the top of onResponse and in
     * onFailure, so every outcome hides it before any dialog or toast appears.
     */
    override fun getPricingMethod() {
        view.showProgressDialog(true)
        val paramsPost = HashMap<String, String>()
        // Sent in a string map, so the flag travels as the text true rather than as a JSON
        // boolean.
        paramsPost["instantCounseling"] = "true"
        // Prefs.getString returns the stored token or the empty default. The request is only
        // queued, so this method returns before any result arrives.
        ApiUrl.getApi2(context!!).getPricingMethod(Prefs.getString("token", ""),paramsPost)
            .enqueue(object: Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    view.showProgressDialog(false)
                    if (response.isSuccessful) {
                        // isSuccessful covers any 2xx code, but only 200 is parsed. Another 2xx,
                        // such as 204, ends here with no view update.
                        if (response.code() == 200) {
                            try {
                                // A null body becomes the text null through ?.string().toString().
                                // JSONObject rejects that text, so a missing body lands in the
                                // catch below. The JSONObject round trip also rejects a top-level
                                // array or malformed text before Gson sees it.
                                val bodyResponse = JSONObject(response.body()?.string().toString())
                                val responseObject = gson.fromJson(bodyResponse.toString(), PricingMethod::class.java)
                                view.setupMethod(responseObject.data)
                            }catch (e: java.lang.Exception) {
                                // Parse failures are only logged, and only when Helper.isLog()
                                // allows it; the user sees nothing and the screen keeps its
                                // previous state.
                                if (Helper.isLog()){
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                            }
                        }
                    } else if (response.code() == 401) {
                        showLogoutAlert(activity)
                    } else {
                        // Interpolating errorBody() uses the object's toString and does not call
                        // string(). So the error text is still unread when the JSONObject parse
                        // below consumes it.
                        if (Helper.isLog()) {
                            Log.e("Error Code", "${response.code()}")
                        }
                        if (Helper.isLog()) {
                            Log.e("Error Body", "${response.errorBody()}")
                        }
                        try {
                            // If the error body is a JSON object, showErrorResponseDialog presents
                            // it. Any other body, for example an HTML gateway page, throws here
                            // and falls back to the generic toast.
                            val responseObject = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity, responseObject)
                        } catch (e: Exception) {
                            if (Helper.isLog()){
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }

                            // The toast text is the error_proses string with the status code
                            // appended directly. For example, a 500 with a non-JSON body shows
                            // that string followed by 500.
                            Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())
                            // 502 (Bad Gateway) and 504 (Gateway Timeout) also get the server
                            // connection dialog on top of the toast; other codes get only the
                            // toast.
                            if (response.code() == 502 || response.code() == 504) {
                                view.showProgressDialog(false)
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }
                // Retrofit calls this when no HTTP response was obtained, such as a dropped
                // connection or a timeout, so the user is sent to the internet dialog instead of
                // any status-based handling.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    view.showProgressDialog(false)
                    view.showInternetDialog()
                    if (Helper.isLog()){
                        t.printStackTrace()
                        Log.e("Error Message", t.toString())
                    }
                    call.cancel()
                }

            })
    }

    /**
     * Fetches card data through getApiClient() and passes the data object to view.setupCC. It
     * opens no progress dialog and has no error branch. A non-2xx response (including 401), a
     * missing data key and a network failure all end in logging only, so the view keeps what it
     * had.
     */
    override fun getCreditCard() {
        getApiClient().getCC(Prefs.getString("token", ""))
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                val bodyResponse = JSONObject(response.body()?.string().toString())
                                // getJSONObject throws when data is absent or is not an object,
                                // such as JSON null. So setupCC is only ever called with a real
                                // object.
                                view.setupCC(bodyResponse.getJSONObject("data"))
                            } catch (e: java.lang.Exception) {
                                if (Helper.isLog()){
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

    @Throws(JSONException::class)
    override fun saveCreditCard(cardNumber: String, month: String, year: String) {
        val jsonObject = JSONObject()
        jsonObject.put("cardNumber", cardNumber)
        jsonObject.put("month", month)
        jsonObject.put("year", year)

        val jsonParser = JsonParser()
        val bodyCard: JsonObject = jsonParser.parse(jsonObject.toString()) as JsonObject

        getApiClient().postCC(Prefs.getString("token", ""), bodyCard)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                val bodyResponse = JSONObject(response.body()?.string().toString())
                            } catch (e: java.lang.Exception) {
                                if (Helper.isLog()){
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                            }
                        }
                    } else if (response.code() == 401) {
                        showLogoutAlert(activity)
                    } else {
                        if (Helper.isLog()) {
                            Log.e("Error Code", "${response.code()}")
                        }
                        if (Helper.isLog()) {
                            Log.e("Error Body", "${response.errorBody()}")
                        }
                        try {
                            val responseObject = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity, responseObject)
                        } catch (e: Exception) {
                            if (Helper.isLog()){
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())
                            if (response.code() == 502 || response.code() == 504) {
                                view.showProgressDialog(false)
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }

                // A network failure still shows the internet dialog, even though this request
                // opened no progress dialog, so the user learns the card was not saved.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    view.showInternetDialog()
                    if (Helper.isLog()) {
                        t.printStackTrace()
                        Log.e("Error Message", t.toString())
                    }
                    call.cancel()
                }

            })
    }

    /**
     * Fetches the getCCToken result through the per-call ApiUrl.getApi2 client, not
     * getApiClient(), and hands the data object to view.setupCCToken. Like getCreditCard, it is
     * silent on every failure. That includes 401, which here does not raise the logout alert.
     */
    override fun getEnviCard() {
        ApiUrl.getApi2(context!!).getCCToken(Prefs.getString("token", ""))
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                val bodyResponse = JSONObject(response.body()?.string().toString())
                                view.setupCCToken(bodyResponse.getJSONObject("data"))
                            } catch (e: java.lang.Exception) {
                                if (Helper.isLog()){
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
     * Requests the link check first and, only when its response has a data field, chains into the
     * balance request. The rest of this response is discarded. JSONObject.isNull is true both for
     * a missing key and for JSON null, so neither starts the balance request. Non-2xx responses
     * and network errors are only logged.
     */
    override fun getGopay() {
        getApiClient().getGopay(Prefs.getString("token", ""))
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                val bodyResponse = JSONObject(response.body()?.string().toString())
                                if (!bodyResponse.isNull("data"))
                                    getBalanceGopay()
                            } catch (e: java.lang.Exception) {
                                if (Helper.isLog()){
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
     * Loads balance data and passes the data object to view.setupBalance. It belongs to the
     * contract, so the view can call it directly as well as through the link check above. Unlike
     * that check, its error path reacts to 401 and shows the error dialogs, while a network
     * failure is only logged.
     */
    override fun getBalanceGopay() {
        getApiClient().getGopayBalance(Prefs.getString("token", ""))
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                val bodyResponse = JSONObject(response.body()?.string().toString())
                                view.setupBalance(bodyResponse.getJSONObject("data"))
                            } catch (e: java.lang.Exception) {
                                if (Helper.isLog()){
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                            }
                        }
                    } else if (response.code() == 401) {
                        showLogoutAlert(activity)
                    } else {
                        if (Helper.isLog()) {
                            Log.e("Error Code", "${response.code()}")
                        }
                        if (Helper.isLog()) {
                            Log.e("Error Body", "${response.errorBody()}")
                        }
                        try {
                            val responseObject = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity, responseObject)
                        } catch (e: Exception) {
                            if (Helper.isLog()){
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())
                            if (response.code() == 502 || response.code() == 504) {
                                view.showProgressDialog(false)
                                showConnectionFailedServerDialog(activity)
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
     * Second step of the checkout chain, called only from getCheckAvailableCounselor once the
     * counselor reports online. Each value is wrapped as a text/plain RequestBody. On 200, the new
     * payment id goes to postMethod together with payMethodId and token, and the progress dialog
     * is left open for that step. Errors split four ways: 401 logs out, 903 or 904 go to the
     * waiting screen, one specific message triggers paymentDetail, and everything else gets the
     * error dialog or toast.
     */
    private fun postPayment(
        packageId: Int,
        konselCategoryId: Int?,
        paymentType: String,
        payMethodId: Int,
        token: String?,
        psikologId: String?,
        screenSource: String,
        paidShift: String,
        paidDay: String
    ) {
        // Reopens the dialog that getCheckAvailableCounselor closed when its own response arrived.
        // It stays open through postMethod until postCharge answers or an error path closes it.
        view.showProgressDialog(true)

        val paramsPost = HashMap<String, RequestBody>()
        paramsPost["packageId"] =
            "$packageId".toRequestBody("text/plain".toMediaTypeOrNull())
        paramsPost["paymentType"] =
            paymentType.toRequestBody("text/plain".toMediaTypeOrNull())
        // String templates turn a null konselCategoryId into the four letters null, so that text
        // is what the server receives in that case.
        paramsPost["konselCategoryId"] =
            "$konselCategoryId".toRequestBody("text/plain".toMediaTypeOrNull())
        // Sent on every request with the same fixed value, regardless of the arguments.
        paramsPost["platform"] =
            "adr".toRequestBody("text/plain".toMediaTypeOrNull())
        // psychologId is left out entirely when null, unlike konselCategoryId. Coming from
        // getCheckAvailableCounselor it is a non-null String, so on that path it is always sent.
        if (psikologId != null) {
            paramsPost["psychologId"] =
                "$psikologId".toRequestBody("text/plain".toMediaTypeOrNull())
        }
        paramsPost["screenSource"] =
            screenSource.toRequestBody("text/plain".toMediaTypeOrNull())
        paramsPost["paidShift"] =
            paidShift.toRequestBody("text/plain".toMediaTypeOrNull())
        paramsPost["paidDay"] =
            paidDay.toRequestBody("text/plain".toMediaTypeOrNull())
        ApiUrl.getApi2(context!!).postPayment(Prefs.getString("token", ""),paramsPost)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                val bodyResponse = JSONObject(response.body()?.string().toString())
                                val headerResponse = gson.fromJson(bodyResponse.toString(),PaymentResponse::class.java)
                                // data!! throws when the response carries no data. The catch then
                                // closes the dialog and toasts response.message(), the HTTP status
                                // message, and the chain stops here.
                                postMethod(headerResponse.data!!.id, payMethodId, token)
                            }catch (e: java.lang.Exception) {
                                view.showProgressDialog(false)
                                if (Helper.isLog()){
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                                Helper.showToast(context!!, response.message())
                            }
                        }
                    } else {
                        // Every non-2xx path closes the dialog first, because no later step of the
                        // chain will run to close it.
                        view.showProgressDialog(false)
                        if (response.code() == 401) {
                            showLogoutAlert(activity)
                        } else if(response.code() == 903 || response.code() == 904) {
                            view.gotoWaiting()
                        } else {
                            if (Helper.isLog()) {
                                Log.e("Error Code", "${response.code()}")
                            }
                            if (Helper.isLog()) {
                                Log.e("Error Body", "${response.errorBody()}")
                            }
                            try {
                                val responseObject = JSONObject(response.errorBody()?.string().toString())
                                val errorResponse = Gson().fromJson(responseObject.toString(),
                                    ErrorResponse::class.java)
                                // A null message makes the !! throw into the toast fallback below.
                                // A non-null message is compared for exact equality with
                                // dialog_fail_response_payment as resolved for the current
                                // configuration, so the server text must match that resource
                                // character for character.
                                val message = errorResponse.message!!
                                if (message == context!!.resources.getString(R.string.dialog_fail_response_payment)) {
                                    // On a match, paymentDetail looks up pending payments instead
                                    // of showing the error, and it reopens the progress dialog
                                    // that was just closed.
                                    paymentDetail()
                                } else {
                                    showErrorResponseDialog(activity, responseObject)
                                }
                            } catch (e: Exception) {
                                if (Helper.isLog()) {
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                                Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())
                                if (response.code() == 502 || response.code() == 504) {
                                    view.showProgressDialog(false)
                                    showConnectionFailedServerDialog(activity)
                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    view.showProgressDialog(false)
                    view.showInternetDialog()
                    if (Helper.isLog()) {
                        t.printStackTrace()
                        Log.e("Error Message", t.toString())
                    }
                    call.cancel()
                }

            })
    }

    /**
     * Third step of the chain: attaches payMethodId to the payment that postPayment created. It
     * then reads the returned record's id and paymentId and hands them to postCharge, with the
     * token passed down from getCheckAvailableCounselor. The progress dialog from postPayment
     * stays open on success and is closed on every failure path.
     */
    fun postMethod(paymentId: Int, payMethodId: Int, token: String?) {
        val paramsPost = HashMap<String, RequestBody>()
        paramsPost["paymentId"] =
            "$paymentId".toRequestBody("text/plain".toMediaTypeOrNull())
        paramsPost["payMethodId"] =
            "$payMethodId".toRequestBody("text/plain".toMediaTypeOrNull())
        ApiUrl.getApi2(context!!).postMethodSave(Prefs.getString("token", ""),paramsPost)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                val bodyResponse = JSONObject(response.body()?.string().toString())
                                // getString converts a numeric value to its decimal text, so an id
                                // of 57 is passed on as "57". A missing data object or key throws
                                // into the catch, which closes the dialog and toasts the status
                                // message.
                                val userPayId = bodyResponse.getJSONObject("data").getString("id")
                                val paymentId = bodyResponse.getJSONObject("data").getString("paymentId")
                                postCharge(userPayId, token,paymentId)
                            }catch (e: java.lang.Exception) {
                                view.showProgressDialog(false)
                                if (Helper.isLog()){
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                                Helper.showToast(context!!, response.message())
                            }
                        }
                    } else {
                        view.showProgressDialog(false)
                        if (response.code() == 401) {
                            showLogoutAlert(activity)
                        } else {
                            if (Helper.isLog()) {
                                Log.e("Error Code", "${response.code()}")
                            }
                            if (Helper.isLog()) {
                                Log.e("Error Body", "${response.errorBody()}")
                            }
                            try {
                                val responseObject = JSONObject(response.errorBody()?.string().toString())
                                showErrorResponseDialog(activity, responseObject)
                            } catch (e: Exception) {
                                if (Helper.isLog()){
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                                Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())
                                if (response.code() == 502 || response.code() == 504) {
                                    view.showProgressDialog(false)
                                    showConnectionFailedServerDialog(activity)
                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    view.showProgressDialog(false)
                    view.showInternetDialog()
                    if (Helper.isLog()) {
                        t.printStackTrace()
                        Log.e("Error Message", t.toString())
                    }
                    call.cancel()
                }

            })
    }

    /**
     * Final step of the chain: charges the user pay method record that postMethod created. The
     * token argument is separate from the preference token passed as the first argument to
     * postCharge, and it is added only when non-null. On 200, the data object goes to
     * view.setupCheckout, which ends the chain.
     */
    fun postCharge(userPayMethod: String, token: String?, paymentId: String) {
        val paramsPost = HashMap<String, RequestBody>()
        paramsPost["userPayMethod"] =
            userPayMethod.toRequestBody("text/plain".toMediaTypeOrNull())
        if (token != null) {
            paramsPost["token"] =
                token.toRequestBody("text/plain".toMediaTypeOrNull())
        }
        ApiUrl.getApi2(context!!).postCharge(Prefs.getString("token", ""),paramsPost)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // Closing the dialog first covers success, errors and the 401 branch alike,
                    // ending the progress that began in postPayment.
                    view.showProgressDialog(false)
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                val bodyResponse = JSONObject(response.body()?.string().toString())
                                // A response without a data object throws into the catch, so
                                // setupCheckout never receives a partial result; the user gets the
                                // status message as a toast instead.
                                view.setupCheckout(bodyResponse.getJSONObject("data"))
                            }catch (e: java.lang.Exception) {
                                if (Helper.isLog()){
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                                Helper.showToast(context!!, response.message())
                            }
                        }
                    } else if (response.code() == 401) {
                        showLogoutAlert(activity)
                    } else {
                        if (Helper.isLog()) {
                            Log.e("Error Code", "${response.code()}")
                        }
                        if (Helper.isLog()) {
                            Log.e("Error Body", "${response.errorBody()}")
                        }
                        try {
                            val responseObject = JSONObject(response.errorBody()?.string().toString())
                            // A body without a message key throws here and falls back to the
                            // toast. When the message matches the exact string checked below, the
                            // view's dedicated failure screen is shown instead of the generic
                            // error dialog.
                            val message = responseObject.getString("message")
                            if (message == "Gopay account info not available") {
                                view.showFailedSubsGopay()
                            } else {
                                showErrorResponseDialog(activity, responseObject)
                            }
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())
                            if (response.code() == 502 || response.code() == 504) {
                                view.showProgressDialog(false)
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    view.showProgressDialog(false)
                    view.showInternetDialog()
                    if (Helper.isLog()) {
                        t.printStackTrace()
                        Log.e("Error Message", t.toString())
                    }
                    call.cancel()
                }

            })
    }

    /**
     * First step of the checkout chain: asks whether the counselor in dataSchedule is available
     * for its day and shift. Only when the response data has status exactly online
     * (case-sensitive) does it call postPayment, using the id from dataPackage and passing the
     * remaining arguments through unchanged. Missing data or any other status calls
     * view.setupCounselorNotAvailable. The progress dialog is closed when this response arrives
     * and reopened by postPayment.
     */
    override fun getCheckAvailableCounselor(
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
    ) {
        view.showProgressDialog(true)

        val paramsPost = HashMap<String, String>()
        // Each value goes through a string template, so if counselorId, day or shiftId is null it
        // is sent as the text null.
        paramsPost["counselorId"] = "${dataSchedule.counselorId}"
        paramsPost["day"] = "${dataSchedule.day}"
        paramsPost["shiftId"] = "${dataSchedule.shiftId}"
        ApiUrl.getApi2(context!!).getCounselorCheckAvailable(Prefs.getString("token", ""),paramsPost)
            .enqueue(object : Callback<ResponseBody>{
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // Closing here, before postPayment reopens it, means every branch of this
                    // response starts with the dialog hidden.
                    view.showProgressDialog(false)
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                val bodyResponse = JSONObject(response.body()?.string().toString())
                                val responseObject = gson.fromJson(bodyResponse.toString(),
                                    CheckAvailableCounselorResponse::class.java)
                                if (responseObject.data!=null) {
                                    if (responseObject.data.status == "online") {
                                        // dataPackage.id!! throws when the package has no id. The
                                        // catch then toasts response.message() and the chain stops
                                        // before any payment is created.
                                        postPayment(
                                            dataPackage.id!!,
                                            konselCategoryId,
                                            paymentType,
                                            payMethodId,
                                            token,
                                            psikologId,
                                            screenSource,
                                            paidShift,
                                            paidDay
                                        )
                                    } else {
                                        view.setupCounselorNotAvailable()
                                    }
                                } else {
                                    view.setupCounselorNotAvailable()
                                }
                            }catch (e: java.lang.Exception) {
                                if (Helper.isLog()){
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                                Helper.showToast(context!!, response.message())
                            }
                        }
                    } else if (response.code() == 401) {
                        showLogoutAlert(activity)
                    } else {
                        if (Helper.isLog()) {
                            Log.e("Error Code", "${response.code()}")
                        }
                        if (Helper.isLog()) {
                            Log.e("Error Body", "${response.errorBody()}")
                        }
                        try {
                            val responseObject = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity, responseObject)
                        } catch (e: Exception) {
                            if (Helper.isLog()){
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())
                            if (response.code() == 502 || response.code() == 504) {
                                view.showProgressDialog(false)
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    // A network failure shows the internet dialog and hides the progress, so no
                    // payment request is attempted.
                    view.showInternetDialog()
                    view.showProgressDialog(false)
                    if (Helper.isLog()){
                        t.printStackTrace()
                        Log.e("Error Message", t.toString())
                    }
                    call.cancel()
                }

            })
    }

    /**
     * Loads payments with status pending and splits them by expiry. Those whose expiredPayment has
     * already passed are cancelled one by one. Among the rest, the last one in list order with a
     * package type of konseling, call or video is passed to view.showDialogFailPayment with its id
     * and URL field. Nothing is shown when no such payment exists. Non-2xx responses and network
     * failures only close the progress dialog.
     */
    fun paymentDetail() {
        view.showProgressDialog(true)
        val paramsPost = HashMap<String, String>()
        paramsPost["status"] = "pending"
        ApiUrl.getApi2(context!!).getPaymentDetail(Prefs.getString("token", ""),paramsPost)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    view.showProgressDialog(false)
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                val bodyResponse = JSONObject(response.body()?.string().toString())
                                if (Helper.isLog()) {
                                    Log.e("tag", "========== noted: cancelPayment $bodyResponse")
                                }
                                val paymentDetail = gson.fromJson(bodyResponse.toString(),
                                    PaymentDetail::class.java)
                                val cancelPay = paymentDetail.data

                                // An empty list skips all work, so the dialog closed above is the
                                // only visible effect.
                                if (cancelPay.isNotEmpty()) {
                                    // Expired pending payments are cancelled; the last still-valid counseling one is offered to the user
                                    var idFailPayment: PaymentDetail.PaymentData? = null
                                    for (item in cancelPay) {
                                        val dateExp = Helper.getDateServer(item.expiredPayment)
                                        // selisih is the number of milliseconds until expiry. An
                                        // expiredPayment ten minutes ahead gives about 600000 and
                                        // keeps the payment as a candidate. One that passed a
                                        // minute ago gives about -60000 and is cancelled. Exactly
                                        // 0 also counts as expired.
                                        val selisih = dateExp.time - Date().time
                                        if (selisih > 0) {
                                            // packagePayment is checked first, and detailPackage
                                            // only when packagePayment is null; one matching
                                            // detail entry is enough to select the whole payment.
                                            // An unexpired payment with neither is neither
                                            // cancelled nor selected.
                                            if (item.packagePayment!=null) {
                                                if (item.packagePayment.packageType == "konseling" ||
                                                    item.packagePayment.packageType == "call" ||
                                                    item.packagePayment.packageType == "video"
                                                ) {
                                                    // Each match overwrites the previous one, so the
                                                    // last matching payment in the server's order is the
                                                    // one offered.
                                                    idFailPayment = item
                                                }
                                            } else if (item.detailPackage!=null){
                                                for (item2 in item.detailPackage) {
                                                    if (item2.packageDetail.packageType == "konseling" ||
                                                            item2.packageDetail.packageType == "call" ||
                                                            item2.packageDetail.packageType == "video"
                                                    ) {
                                                        idFailPayment = item
                                                    }
                                                }
                                            }
                                        } else {
                                            // Cancellation does not wait for a result.
                                            // cancelPayment only logs its outcome or raises logout
                                            // on 401, and the loop carries on, so several cancel
                                            // requests may be in flight at once.
                                            cancelPayment("${item.id}",null)
                                        }
                                    }
                                    if (idFailPayment!=null) {
                                        // Only one dialog is shown, even when several pending
                                        // payments qualify.
                                        view.showDialogFailPayment("${idFailPayment.id}",idFailPayment.midtransUrl)
                                    }
                                }
                            }  catch (e: java.lang.Exception) {
                                if (Helper.isLog()) {
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                                Helper.showToast(context!!, response.message())
                            }
                        }
                    }
                }
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    view.showProgressDialog(false)
                    if (Helper.isLog()){
                        t.printStackTrace()
                        Log.e("Error Message", t.toString())
                    }
                    call.cancel()
                }
            })
    }

    /**
     * Asks the server to cancel one payment by id. idPost appears only in the debug log line,
     * which is why paymentDetail can pass null. Any status other than 401 is accepted silently,
     * and network failures are only logged, so callers get no signal of success.
     */
    fun cancelPayment(id: String, idPost: String?) {
        getApiClient().cancelPayment(Prefs.getString("token", ""), id)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    if (Helper.isLog()) {
                        Log.e("tag", "cancelPayment $idPost: ${response.code()}")
                    }
                    if (response.code() == 401) {
                        showLogoutAlert(activity)
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    if (Helper.isLog()) {
                        t.printStackTrace()
                        Log.e("Error Message", t.message.toString())
                    }
                    call.cancel()
                }
            })
    }

    /**
     * Cancels the payment with the given id through cancelPayment, with idPost only labelling the
     * log line. No view update follows here, so any next step after the change has to come from
     * the view.
     */
    override fun changePayment(id: String, idPost: String) {
        cancelPayment(id, idPost)
    }
}
