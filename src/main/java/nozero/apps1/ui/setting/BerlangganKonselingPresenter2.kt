/*
 * Fetches a user's active packages and pending payment details, and cancels a payment, reporting
 * each result to a BerlangganKonselingContract2.View. Every method shows the progress dialog,
 * reads the token stored in Prefs and enqueues an asynchronous Retrofit call. In the callback the
 * dialog is hidden before the outcome is checked. On a 200, the body is parsed as JSON and mapped
 * with Gson into model lists for the view, or the page is finished after a cancel. A 401 goes to
 * showLogoutAlert, and other errors try to show the server's JSON error before falling back to a
 * toast.
 */
package nozero.apps1.ui.setting

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.model.payment.PaymentDetail
import nozero.apps1.data.model.response.ListUserPackageResponse
import nozero.apps1.utils.Helper
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * context and activity are kept as nullable fields, but the callbacks force-unwrap them with !!.
 * They must therefore still be set when a response arrives, or a NullPointerException is thrown.
 */
class BerlangganKonselingPresenter2 (mContext: Context?, mView: BerlangganKonselingContract2.View, mActivity: Activity): BasePresenter(), BerlangganKonselingContract2.UserActionListener{

    private var context: Context? = null
    private var view: BerlangganKonselingContract2.View? = null
    private var activity: Activity? = null
    /**
     * A single Gson instance is shared by all three response parsers.
     */
    private val gson = Gson()

    init {
        this.context = mContext
        this.view = mView
        this.activity = mActivity

        // initClientInterface is called only when a context is given. getUserPackage and
        // cancelPayment use getApiClient, while paymentDetail builds its client from context
        // directly.
        if (mContext != null) {
            initClientInterface(mContext)
        }
    }

    /**
     * Requests the user's packages with status set to active in the params map. On success it
     * passes the pagination data list to setupUserPackage.
     */
    override fun getUserPackage() {
        view?.showProgressDialog(true)

        val params = hashMapOf<String, String>()
        params["status"] = "active"

        val token = Prefs.getString("token", "")
        getApiClient().getUserPackage(token, params).enqueue(object : Callback<ResponseBody> {
            // Network failure path: hide progress, show the internet dialog, log only when
            // Helper.isLog is true, then cancel the call.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful  ) {
                    // isSuccessful covers every 2xx code, but only 200 is handled. A 204, for
                    // example, just hides the dialog and leaves the view unchanged.
                    if (response.code() == 200) {
                        val responseBody = response.body()
                        try {
                            // If the body is null, the safe call gives null and toString turns it
                            // into "null". JSONObject rejects that, so control drops into the
                            // catch and shows response.message() as a toast.
                            val jsonObject = JSONObject(responseBody?.string().toString())
                            // The parsed JSONObject is turned back into a string for Gson. This
                            // step mainly checks that the body is a JSON object before mapping.
                            val listUserPackage = gson.fromJson(
                                jsonObject.toString(),
                                ListUserPackageResponse::class.java
                            )
                            // A missing pagination or data field makes !! throw. That exception is
                            // caught just below, so the user sees the toast instead of an empty
                            // list.
                            view?.setupUserPackage(listUserPackage.pagination?.data!!)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else if(response.code() == 401){
                    showLogoutAlert(activity!!)
                }else {
                    if (Helper.isLog()) Log.e("Error Code", response.code().toString())
                    if (Helper.isLog()) Log.e("Error Body", response.errorBody().toString())
                    // The error body is parsed as JSON and passed to showErrorResponseDialog. A
                    // non-JSON or empty body falls through to the catch.
                    try {
                        val rawJson = response.errorBody()
                        val jsonObject = JSONObject(rawJson?.string().toString())
                        showErrorResponseDialog(activity!!, jsonObject)
                    } catch (e: Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", e.toString())
                        }
                        // The fallback toast is the error_proses string followed by the status
                        // code, so a 500 shows that text followed by "500".
                        Helper.showToast(context!!, context!!.resources.getString(R.string.error_proses) + response.code())
                        // Only 502 and 504 also open the server connection dialog, in addition to
                        // the toast.
                        if(response.code()==502 || response.code()==504) {
                            showConnectionFailedServerDialog(activity!!)
                        }
                    }
                }
            }

        })
    }

    /**
     * Cancels the payment with the given id. Nothing in the success body is read.
     */
    override fun cancelPayment(id: String) {
        view?.showProgressDialog(true)

        val token = Prefs.getString("token", "")
        getApiClient().cancelPayment(token, id).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful  ) {
                    // A 200 logs the cancel event and then calls finishPage. Other 2xx codes leave
                    // the page open.
                    if (response.code() == 200) {
                        Helper.logFirebaseEvent(context!!, "batalkan_pesanan_konseling", "Batalkan Pesanan Konseling")

                        view?.finishPage()
                    }
                } else if(response.code() == 401){
                    showLogoutAlert(activity!!)
                }else {
                    if (Helper.isLog()) Log.e("Error Code", response.code().toString())
                    if (Helper.isLog()) Log.e("Error Body", response.errorBody().toString())
                    try {
                        val rawJson = response.errorBody()
                        val jsonObject = JSONObject(rawJson?.string().toString())
                        showErrorResponseDialog(activity!!, jsonObject)
                    } catch (e: Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", e.toString())
                        }
                        Helper.showToast(context!!, context!!.resources.getString(R.string.error_proses) + response.code())
                        if(response.code()==502 || response.code()==504) {
                            showConnectionFailedServerDialog(activity!!)
                        }
                    }
                }
            }

        })
    }

    /**
     * Requests payments with status set to pending. Unlike the other two methods, it gets its
     * client from ApiUrl.getApi2 with a force-unwrapped context.
     */
    override fun paymentDetail() {
        view?.showProgressDialog(true)

        val params = hashMapOf<String, String>()
        params["status"] = "pending"

        val token = Prefs.getString("token", "")
        ApiUrl.getApi2(context!!).getPaymentDetail(token, params).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful  ) {
                    if (response.code() == 200) {

                        val responseBody = response.body()
                        try {
                            val jsonObject = JSONObject(responseBody?.string().toString())
                            if (Helper.isLog()) Log.e("tag", "========== noted: cancelPayment $jsonObject")
                            val paymentDetailResponse = gson.fromJson(
                                jsonObject.toString(),
                                PaymentDetail::class.java
                            )

                            // Passes the data list from PaymentDetail to the view. A malformed
                            // body is handled by the same catch-and-toast path as in
                            // getUserPackage.
                            view?.setupPaymentDetail(paymentDetailResponse.data)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else if(response.code() == 401){
                    showLogoutAlert(activity!!)
                }else {
                    if (Helper.isLog()) Log.e("Error Code", response.code().toString())
                    if (Helper.isLog()) Log.e("Error Body", response.errorBody().toString())
                    try {
                        val rawJson = response.errorBody()
                        val jsonObject = JSONObject(rawJson?.string().toString())
                        showErrorResponseDialog(activity!!, jsonObject)
                    } catch (e: Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", e.toString())
                        }
                        Helper.showToast(context!!, context!!.resources.getString(R.string.error_proses) + response.code())
                        if(response.code()==502 || response.code()==504) {
                            showConnectionFailedServerDialog(activity!!)
                        }
                    }
                }
            }

        })
    }

}
