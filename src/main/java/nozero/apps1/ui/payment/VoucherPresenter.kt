/*
 * Sends voucher, payment and counseling-category requests to the backend through Retrofit and
 * reports each result to a VoucherContract.View. Every method builds its parameters, attaches the
 * token stored in Prefs under "token", and enqueues the call asynchronously. In the callback, a
 * 200 body is parsed with Gson into a model for the view, while error status codes go to dialogs
 * from BasePresenter or the view. The context, view and activity fields are read from these
 * callbacks, and context and activity are dereferenced with !! on many paths. postVoucher,
 * redeemVoucherFree and paymentDetail show a progress dialog around their request; the other three
 * methods do not.
 */
package nozero.apps1.ui.payment

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs

import java.util.HashMap
import java.util.Locale

import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.model.finishmeditation.Reward
import nozero.apps1.data.model.payment.PaymentDetail
import nozero.apps1.data.model.payment.Voucher
import nozero.apps1.data.model.response.CategoryCounselingResponse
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
 * Presenter for the voucher screen; calls go either through getApiClient() from BasePresenter or
 * through ApiUrl.getApi2(context), depending on the method.
 */
class VoucherPresenter(mContext: Context?, mView: VoucherContract.View, mActivity: Activity) :
    BasePresenter(), VoucherContract.UserActionListener {

    /**
     * Nullable, yet used with !! for toasts, string lookups and getApi2, so methods that reach
     * those lines need a non-null context.
     */
    private var context: Context? = mContext
    /**
     * The only route back to the UI; each view call is made with ?. and is skipped if the view is
     * null.
     */
    private var view: VoucherContract.View? = mView
    /**
     * Passed with !! to BasePresenter dialogs such as showLogoutAlert and showErrorResponseDialog.
     */
    private val activity: Activity? = mActivity
    /**
     * One Gson instance is shared by every callback to map response JSON onto model classes.
     */
    private val gson = Gson()

    /**
     * initClientInterface runs only when a context is supplied, and it runs before any request
     * method can be called.
     */
    init {
        if(mContext != null){
            initClientInterface(mContext)
        }
    }

    /**
     * Checks a voucher code. isList decides whether the entered code is written into the returned
     * Voucher before the view receives it.
     */
    override fun postVoucher(code: String, isList: Boolean) {
        view?.showProgressDialog(true)

        // Each value is wrapped as a text/plain RequestBody, so the server gets plain form fields
        // rather than JSON.
        val map: MutableMap<String, RequestBody> = HashMap()
        map["code"] = code.toRequestBody("text/plain".toMediaTypeOrNull())
        // The platform field is always sent as the same fixed literal.
        map["platform"] = "adr".toRequestBody("text/plain".toMediaTypeOrNull())

        // Printed with println, so this appears whether or not Helper.isLog() is true.
        val infoActivation = "postVoucher$map"
        println(infoActivation)

        // If no token has been saved, the call is made with an empty string.
        val call: Call<ResponseBody> =
            getApiClient().postVoucher(Prefs.getString("token", ""), map)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                // The progress dialog is hidden before any branching, so every response path
                // closes it.
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    // Only 200 is parsed. Any other 2xx status falls through without a view
                    // update.
                    if(response.code() == 200) {
                        try {
                            // A null body becomes the text "null" through toString(). JSONObject
                            // cannot build an object from that, so the catch below runs and shows
                            // the error toast.
                            val json = JSONObject(response.body()?.string().toString())
                            // The JSONObject is turned back into a string and mapped by Gson onto
                            // Voucher.
                            val data = gson.fromJson(json.toString(), Voucher::class.java)
                            if (Helper.isLog()) Log.e("voucherReponse", data.toString())
                            // The code is copied into data.voucher in every case except a list
                            // lookup whose type is "free". For example, isList=true with type
                            // "discount" still sets data.voucher to the entered code.
                            if (isList) {
                                if (data.type == "free") {
                                    view?.setupVoucher(data)
                                } else {
                                    data.voucher = code
                                    view?.setupVoucher(data)
                                }
                            } else {
                                data.voucher = code
                                view?.setupVoucher(data)
                            }
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.message.toString())
                            }
                            Helper.showToast(
                                context!!,
                                context!!.getString(R.string.error_proses)
                            )
                            if (response.code() == 502 || response.code() == 504) {
                                showConnectionFailedServerDialog(activity!!)
                            }
                        }
                    }
                } else {
                    // Non-2xx statuses: 401 logs the user out; 903 and 904 show the
                    // payment-failure dialog; 400, 404 and 422 pass the keys "expired", "notfound"
                    // and "havepackage" to showVoucherNotValid.
                    when (response.code()) {
                        401 -> {
                            showLogoutAlert(activity!!)
                        }
                        903, 904 -> {
                            if (Helper.isLog()) Log.e("tag", "====== noted: 903 904")

                            view?.showDialogFailPayment()
                        }
                        400->{
                            view?.showVoucherNotValid("expired")
                        }
                        404 -> {
                            view?.showVoucherNotValid("notfound")
                        }
                        422->{
                            view?.showVoucherNotValid("havepackage")
                        }
                        else -> {
                            if (Helper.isLog()) Log.e("Error Code", response.code().toString())
                            if (Helper.isLog()) Log.e(
                                "Error Body",
                                response.errorBody().toString()
                            )
                            // Any other status first tries to read the error body as JSON for the
                            // server's own error dialog.
                            try {
                                val json = JSONObject(response.errorBody()?.string().toString())
                                showErrorResponseDialog(activity!!, json)
                            } catch (e: Exception) {
                                if (Helper.isLog()) {
                                    e.printStackTrace()
                                    Log.e("Error Message", e.message.toString())
                                }
                                // The toast text is the generic error string with the status code
                                // appended, for example the string followed by 500.
                                Helper.showToast(
                                    context!!,
                                    context!!.getString(R.string.error_proses) + response.code()
                                )
                                // 502 and 504 reach this point only when the error body was not
                                // valid JSON, and they add the connection-failed dialog on top of
                                // the toast.
                                if (response.code() == 502 || response.code() == 504) {
                                    showConnectionFailedServerDialog(activity!!)
                                }
                            }
                        }
                    }
                }
            }

            // Covers network failures and exceptions thrown while the request or response is
            // handled. It shows the internet dialog and cancels the call.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.message.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Redeems a voucher with the same code and platform fields as postVoucher, sent through
     * getApi2. The message in the 200 body decides which screen opens next.
     */
    override fun redeemVoucherFree(code: String) {
        view?.showProgressDialog(true)
        val map: MutableMap<String, RequestBody> = HashMap()
        map["code"] = code.toRequestBody("text/plain".toMediaTypeOrNull())
        map["platform"] = "adr".toRequestBody("text/plain".toMediaTypeOrNull())

        val infoActivation = "redeemVoucher$map"
        println(infoActivation)

        val call: Call<ResponseBody> =
            ApiUrl.getApi2(context!!).redeemVoucher(Prefs.getString("token", ""), map)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    if(response.code() == 200) {
                        try {
                            val json = JSONObject(response.body()?.string().toString())

                            if (Helper.isLog()) Log.e("tag", "=========== noted: redeemvoucher $json")

                            // The message is compared to "success" ignoring case and must come
                            // with redirect_url. start_time is read with getString, which throws
                            // if it is missing, so the catch runs and the analytics event below is
                            // skipped.
                            if(json.getString("message").lowercase(Locale.getDefault()) == "success" && json.has("redirect_url")){
                                view?.gotoPayment(json.getString("redirect_url"), code, json.getString("start_time"))
                            }else if(json.getString("message") == "Paket sudah aktif" || json.getString("message") == "Package is successfully activated"){
                                view?.goToBerlangganan()
                            }else{
                                // Any other message in a 200 body is shown through the server
                                // error dialog.
                                showErrorResponseDialog(activity!!, json)
                            }
                            // The analytics event is logged after every parsed 200 outcome, including
                            // the error-dialog branch. For code "AB 12" the name becomes
                            // "redeem_voucher_ab_12" and the label stays "Redeem Voucher AB 12".
                            val analytic = "Redeem Voucher $code"
                            Helper.logFirebaseEvent(context!!, analytic.lowercase(Locale.getDefault()).replace(" ","_"), analytic)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.message.toString())
                            }
                            Helper.showToast(
                                context!!,
                                context!!.getString(R.string.error_proses)
                            )
                        }
                    }
                } else {
                    // Only 401 has its own branch. Every other status uses the same
                    // JSON-dialog-or-toast fallback as postVoucher.
                    when (response.code()) {
                        401 -> {
                            showLogoutAlert(activity!!)
                        }
                        else -> {
                            if (Helper.isLog()) Log.e("Error Code", response.code().toString())
                            if (Helper.isLog()) Log.e(
                                "Error Body",
                                response.errorBody().toString()
                            )
                            try {
                                val json = JSONObject(response.errorBody()?.string().toString())
                                showErrorResponseDialog(activity!!, json)
                            } catch (e: Exception) {
                                if (Helper.isLog()) {
                                    e.printStackTrace()
                                    Log.e("Error Message", e.message.toString())
                                }
                                Helper.showToast(
                                    context!!,
                                    context!!.getString(R.string.error_proses) + response.code()
                                )
                                if (response.code() == 502 || response.code() == 504) {
                                    showConnectionFailedServerDialog(activity!!)
                                }
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.message.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Loads pending payment details and passes the inner data object to the view. Responses that
     * are not successful only hide the progress dialog.
     */
    override fun paymentDetail() {
        view?.showProgressDialog(true)
        val map: MutableMap<String, String> = HashMap()
        // Sent as a string query map, with status fixed to "pending".
        map["status"] = "pending"
        val call: Call<ResponseBody> =
            ApiUrl.getApi2(context!!).getPaymentDetail(Prefs.getString("token", ""), map)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    if(response.code() == 200) {
                        try {
                            val json = JSONObject(response.body()?.string().toString())
                            if (Helper.isLog()) Log.e(
                                "tag",
                                "========== noted: cancelPayment $json"
                            )

                            // Gson maps the body onto PaymentDetail. Only its data field goes to
                            // setupPaymentDetail.
                            val data = gson.fromJson(json.toString(), PaymentDetail::class.java)
                            view?.setupPaymentDetail(data.data)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.message.toString())
                            }
                            // The toast shows response.message(), the HTTP reason phrase, rather
                            // than an app string.
                            Helper.showToast(context!!, response.message())
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.message.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Cancels the payment with the given id. It shows no progress dialog and calls no view method,
     * and a 200 body is only logged.
     */
    override fun cancelPayment(id: String) {
        val call: Call<ResponseBody> =
            getApiClient().cancelPayment(Prefs.getString("token", ""), id)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.isSuccessful) {
                    if(response.code() == 200) {
                        try {
                            val json = JSONObject(response.body()?.string().toString())
                            if (Helper.isLog()) Log.e(
                                "tag",
                                "========== noted: cancelPayment $json"
                            )
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.message.toString())
                            }
                            // This toast appears only if the 200 body cannot be parsed as JSON.
                            Helper.showToast(context!!, response.message())
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.message.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Requests the mindful-card endpoint with content=voucher and treats the body as a Reward.
     */
    override fun getVoucher() {
        val queries: MutableMap<String, String> = HashMap()
        queries["content"] = "voucher"
        getApiClient().getMindfullCard(Prefs.getString("token", ""), queries).enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                if (response.isSuccessful) {
                    if(response.code() == 200) {
                        try {
                            val json = JSONObject(response.body()?.string().toString())
                            val data: Reward =
                                gson.fromJson<Reward>(json.toString(), Reward::class.java)
                            // setupReward is called only when the parsed Reward has a non-null
                            // data field.
                            data.data?.let {
                                view?.setupReward(it)
                            }
                        } catch (e: Exception) {
                            // Parse errors here are only logged, with no toast, unlike the other
                            // methods.
                            if (Helper.isLog()) Log.e("Error Message", e.toString())
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {

            }
        })
    }

    /**
     * Loads counseling categories for the given type through getApi2. It needs a non-null context
     * before the call is even built.
     */
    override fun getCategoryConseling(type: String) {
        ApiUrl.getApi2(context!!).getCategoryCounseling(Prefs.getString("token", ""), type).enqueue(object :
            Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                if(response.isSuccessful){
                    if(response.code() == 200){
                        try {
                            val json = JSONObject(response.body()?.string().toString())
                            val data = gson.fromJson(json.toString(), CategoryCounselingResponse::class.java)
                            // The !! throws when the response has no data field. The catch then
                            // shows response.message() as a toast instead of updating the view.
                            view?.setupCategoryConselling(data.data!!)
                        }catch (e:Exception){
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.message.toString())
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                }
            }

            // A network failure is only logged and the call cancelled. No internet dialog is shown
            // here.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.message.toString())
                }
                call.cancel()
            }
        })
    }
}
