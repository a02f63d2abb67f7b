/*
 * Presenter for the meditation subscription screen: it loads the user's active meditation
 * packages, cancels a payment by id, and loads pending payment details, each through an
 * asynchronous Retrofit call that sends the stored "token" preference. Every request shows the
 * view's progress dialog before it is enqueued, and both callbacks hide it first. A 200 body is
 * parsed with the shared Gson into a model and passed to the view. In getUserPackage and
 * cancelPayment, a 401 opens the base presenter's logout alert and other error statuses go through
 * a JSON error dialog or a toast fallback. A network failure opens the view's internet dialog.
 */
package nozero.apps1.ui.setting

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs

import java.util.HashMap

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
 * context may be null, and then initClientInterface is skipped. The error paths dereference
 * context and activity with !!, so both must be set whenever a response arrives.
 */
class BerlangganMeditasiPresenter2(
    mContext: Context?,
    mView: BerlangganMeditasiContract2.View,
    mActivity: Activity
) : BasePresenter(), BerlangganMeditasiContract2.UserActionListener {
    private var view: BerlangganMeditasiContract2.View? = null;
    private var activity: Activity? = null
    private var context: Context? = null;
    private var gson: Gson;
    init {
        this.context = mContext
        this.view = mView
        this.activity = mActivity

        mContext?.let { initClientInterface(it) } // setup http client

        gson = Gson() // setup converter json
    }

    /**
     * The filter map limits results to active packages of type "meditasi". The view then receives
     * the pagination data list.
     */
    override fun getUserPackage() {
        view?.showProgressDialog(true)

        val filter = HashMap<String, String>()
        filter["packageType"] = "meditasi"
        filter["status"] = "active"

        // An empty token is sent when no "token" preference is stored yet.
        getApiClient().getUserPackage(Prefs.getString("token", ""), filter).enqueue(object :
            Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                view?.showProgressDialog(false)

                if (response.isSuccessful) {
                    // isSuccessful covers every 2xx status, but only 200 is handled, so for
                    // example 204 just hides the progress dialog.
                    if (response.code() == 200) {

                        try {
                            // A null body becomes the text "null", and JSONObject rejects it, so
                            // the catch below shows the toast.
                            val jsonRes = JSONObject(response.body()?.string().toString())
                            // Building a JSONObject first checks that the body is a JSON object
                            // before Gson maps it into ListUserPackageResponse.
                            val userPackage = gson.fromJson(jsonRes.toString(), ListUserPackageResponse::class.java)

                            view?.let {
                                // If pagination or its data is missing, the !! throws inside the
                                // try, and the user gets the response message as a toast instead
                                // of a crash.
                                it.setupUserPackageMeditasi(userPackage.pagination?.data!!)
                            }
                        } catch (e: Exception) {
                            if (Helper.isLog()) { e.printStackTrace(); Log.e("Error Message", e.toString()) }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else {
                    if (response.code() == 401) {
                        showLogoutAlert(activity!!)
                    } else {
                        if (Helper.isLog()) Log.e("Error Code", "${response.code()}")
                        if (Helper.isLog()) Log.e("Error Body", "${response.errorBody()}")

                        try {
                            // A missing error body becomes "null", which fails to parse, so the
                            // user gets the fallback toast and not the dialog.
                            val jsonRes = JSONObject((response.errorBody()?.string() ?: null).toString())
                            showErrorResponseDialog(activity!!, jsonRes)
                        } catch (e: Exception) {
                            if (Helper.isLog()) { e.printStackTrace(); Log.e("Error Message", e.toString()) }
                            // The toast appends the raw status code to the error_proses string;
                            // for example, status 500 ends in "500".
                            Helper.showToast(context!!, context!!.resources.getString(R.string.error_proses) + response.code())

                            // The server-connection dialog shows only for 502 or 504 and only when
                            // the error body was not valid JSON, on top of the toast.
                            if (response.code() == 502 || response.code() == 504 ) {
                                showConnectionFailedServerDialog(activity!!)
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()

                if (Helper.isLog()) { t.printStackTrace(); Log.e("Error Message", t.toString()) }
                call.cancel()
            }
        })
    }

    /**
     * The response body is never read here: a 200 alone counts as a successful cancellation.
     */
    override fun cancelPayment(id: String) {
        view?.showProgressDialog(true)

        getApiClient().cancelPayment(Prefs.getString("token", ""), id).enqueue(object :
            Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                view?.showProgressDialog(false)

                if (response.isSuccessful) {
                    if (response.code() == 200) {

                        try {
                            // The analytics event is logged before finishPage, so the event is
                            // recorded even though the page then closes.
                            Helper.logFirebaseEvent(context!!, "batalkan_pesanan_meditasi", "Batalkan Pesanan Meditasi")
                            view?.let { it.finishPage() }

                        } catch (e: Exception) {
                            if (Helper.isLog()) { e.printStackTrace(); Log.e("Error Message", e.toString()) }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else {
                    if (response.code() == 401) {
                        showLogoutAlert(activity!!)
                    } else {
                        if (Helper.isLog()) Log.e("Error Code", "${response.code()}")
                        if (Helper.isLog()) Log.e("Error Body", "${response.errorBody()}")

                        try {
                            val jsonRes = JSONObject((response.errorBody()?.string() ?: null).toString())
                            showErrorResponseDialog(activity!!, jsonRes)
                        } catch (e: Exception) {
                            if (Helper.isLog()) { e.printStackTrace(); Log.e("Error Message", e.toString()) }
                            Helper.showToast(context!!, context!!.resources.getString(R.string.error_proses) + response.code())

                            if (response.code() == 502 || response.code() == 504 ) {
                                showConnectionFailedServerDialog(activity!!)
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()

                if (Helper.isLog()) { t.printStackTrace(); Log.e("Error Message", t.toString()) }
                call.cancel()
            }
        })
    }

    /**
     * The request goes through ApiUrl.getApi2 instead of the base presenter's client, so context
     * must be non-null before the call starts.
     */
    override fun paymentDetail() {
        view?.showProgressDialog(true)

        val map = HashMap<String, String>()
        // Only payments with status "pending" are requested.
        map["status"] = "pending"

        ApiUrl.getApi2(context!!).getPaymentDetail(Prefs.getString("token", ""), map).enqueue(object :
            Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                view?.showProgressDialog(false)

                // Only 2xx responses are handled here; any other status just hides the progress
                // dialog, with no dialog or toast.
                if (response.isSuccessful) {
                    if (response.code() == 200) {

                        try {
                            val jsonRes = JSONObject(response.body()?.string().toString())
                            if (Helper.isLog()) Log.e("tag", "========== noted: cancelPayment $jsonRes")

                            val paymentDetail = gson.fromJson(jsonRes.toString(), PaymentDetail::class.java)

                            // The view receives the data field of PaymentDetail, not the whole
                            // response.
                            view?.let { it.setupPaymentDetail(paymentDetail.data) }

                        } catch (e: Exception) {
                            if (Helper.isLog()) { e.printStackTrace(); Log.e("Error Message", e.toString()) }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()

                if (Helper.isLog()) { t.printStackTrace(); Log.e("Error Message", t.toString()) }
                call.cancel()
            }
        })
    }
}
