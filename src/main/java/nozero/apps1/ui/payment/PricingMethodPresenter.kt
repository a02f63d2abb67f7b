/*
 * Presenter for the pricing-method payment screen that sends authenticated Retrofit requests and
 * passes parsed results to PricingMethodContract.View. Each request reads the "token" preference
 * (empty string when absent) and is enqueued, so results arrive later in Callback methods.
 * Successful 200 bodies are parsed with org.json and, for pricing methods, mapped by Gson.
 * Failures share one pattern: 401 shows the logout alert; other codes try to show the server's
 * JSON error, and fall back to a toast and, for 502/504, a server-connection dialog. The Gopay
 * flow is chained: the balance is fetched only after the linked-account check returns non-null
 * data.
 */
package nozero.apps1.ui.payment

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs
import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.model.payment.PricingMethod
import nozero.apps1.utils.Helper
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.HashMap

/**
 * Takes nullable context but non-null view and activity, so any `!!` on context or activity throws
 * NullPointerException inside a callback if the presenter was built with null or the references
 * were cleared.
 */
class PricingMethodPresenter(mContext: Context?, mView: PricingMethodContract.View, mActivity: Activity)
    : BasePresenter(), PricingMethodContract.UserActionListener {

    private var context: Context? = mContext
    private var view: PricingMethodContract.View? = mView
    private var activity: Activity? = mActivity
    private var gson: Gson

    /**
     * Client setup runs only when a context is supplied; Gson is created in every case because the
     * pricing response mapping needs it.
     */
    init {
        if (mContext != null) {
            initClientInterface(mContext)
        }
        gson = Gson()
    }

    /**
     * The progress dialog opened here is closed in both onResponse and onFailure, so every path
     * dismisses it.
     */
    override fun getPricingMethod(isSubscription: Boolean) {
        view?.showProgressDialog(true)
        val body = HashMap<String, String>()
        // The flag is sent as the string "true" or "false" because the request body map holds only
        // strings.
        body["subscription"] = isSubscription.toString()
        // This request and getEnviCard go through ApiUrl.getApi2, while the other calls use
        // getApiClient from BasePresenter.
        ApiUrl.getApi2(context!!)
            .getPricingMethod(Prefs.getString("token", ""), body)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    view?.showProgressDialog(false)
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                // A null body becomes the text "null", which JSONObject rejects
                                // with a JSONException, so that case lands in the catch and the
                                // view gets nothing.
                                val responseObject = JSONObject(response.body()?.string().toString())
                                // The parsed object is serialized back to text so Gson can map it
                                // onto PricingMethod, whose data field is handed to the view.
                                val result = gson.fromJson(responseObject.toString(), PricingMethod::class.java)
                                view?.setupMethod(result.data)
                            } catch (e: Exception) {
                                if (Helper.isLog()) {
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                            }
                        }
                    } else {
                        // 401 is handled before the error body is read, so an expired session
                        // always shows the logout alert instead of the server message.
                        if (response.code() == 401) {
                            showLogoutAlert(activity!!)
                        } else {
                            if (Helper.isLog())
                                Log.e("Error Code", response.code().toString())
                            if (Helper.isLog())
                                Log.e("Error Body", response.errorBody().toString())
                            try {
                                // The error body can be read only once; if it is not a JSON object
                                // (for example an HTML gateway page) the catch below runs instead
                                // of the error dialog.
                                val errorBody = JSONObject(response.errorBody()?.string().toString())
                                showErrorResponseDialog(activity!!, errorBody)
                            } catch (e: Exception) {
                                if (Helper.isLog()){
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                                // Example: a 504 with a non-JSON body shows the error_proses text
                                // followed by "504", then the server-connection dialog as well.
                                Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())
                                if (response.code() == 502 || response.code() == 504){
                                    showConnectionFailedServerDialog(activity!!)
                                }
                            }
                        }
                    }
                }

                // Network or conversion failure: the progress dialog is closed before the internet
                // dialog so the two do not overlap.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    view?.showProgressDialog(false)
                    view?.showInternetDialog()
                    if (Helper.isLog()){
                        t.printStackTrace()
                        Log.e("Error Message", t.toString())
                    }
                    call.cancel()
                }

            })
    }

    /**
     * Only a successful 200 reaches the view here, with the "data" object from the response;
     * non-success responses reach no branch in this callback.
     */
    override fun getCreditCard() {
        getApiClient().getCC(Prefs.getString("token", ""))
            .enqueue(object: Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            val responseObject = JSONObject(response.body()?.string().toString())
                            // getJSONObject throws if "data" is missing or not an object, which
                            // the catch below swallows.
                            view?.setupCC(responseObject.getJSONObject("data"))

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
                if (Helper.isLog()){
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Declares JSONException for callers because the JSONObject puts can throw it.
     */
    @Throws(JSONException::class)
    override fun saveCreditCard(cardNumber: String, month: String, year: String) {
        val data = JSONObject()
        data.put("cardNumber", cardNumber)
        data.put("month", month)
        data.put("year", year)
        // The fields are built with org.json and re-parsed into a Gson JsonObject because postCC
        // takes the Gson type as its body.
        val jsonObject = JsonParser().parse(data.toString()) as JsonObject
        getApiClient().postCC(Prefs.getString("token", ""),
            jsonObject).enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                // The success body is parsed but its result is not used, and the
                                // view receives no callback on success.
                                JSONObject(response.body()?.string().toString())
                            } catch (e: Exception) {
                                if (Helper.isLog()) {
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                            }
                        }
                    } else {
                        if (response.code() == 401){
                            showLogoutAlert(activity!!)
                        } else {
                            if (Helper.isLog())
                                Log.e("Error Code", response.code().toString())
                            if (Helper.isLog())
                                Log.e("Error Body", response.errorBody().toString())
                            try {
                                val errorBody = JSONObject(response.errorBody()?.string().toString())
                                showErrorResponseDialog(activity!!, errorBody)
                            } catch (e: Exception) {
                                if (Helper.isLog()) {
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                                Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())
                                if (response.code() == 502 || response.code() == 504) {
                                    showConnectionFailedServerDialog(activity!!)
                                }
                            }
                        }
                    }
                }

                // This failure path shows the internet dialog but has no progress dialog to close,
                // unlike getPricingMethod.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    view?.showInternetDialog()
                    if (Helper.isLog()){
                        t.printStackTrace()
                        Log.e("Error Message", t.toString())
                    }
                    call.cancel()
                }

            })
    }

    /**
     * Same shape as getCreditCard but fetches the card token and passes its "data" object to
     * setupCCToken.
     */
    override fun getEnviCard() {
        ApiUrl.getApi2(context!!).getCCToken(Prefs.getString("token", ""))
            .enqueue(object: Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                val responseObject = JSONObject(response.body()?.string().toString())
                                view?.setupCCToken(responseObject.getJSONObject("data"))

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
                    if (Helper.isLog()){
                        t.printStackTrace()
                        Log.e("Error Message", t.toString())
                    }
                    call.cancel()
                }
            })
    }

    /**
     * Treats a non-null "data" as a linked Gopay account; only then is the balance requested, so
     * setupBalance is never called for an unlinked account.
     */
    override fun getGopay() {
        getApiClient().getGopay(Prefs.getString("token", ""))
            .enqueue(object: Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                val responseObject = JSONObject(response.body()?.string().toString())
                                // isNull is true both when "data" is absent and when it is JSON
                                // null, so both skip the balance request.
                                if (!responseObject.isNull("data")) {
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
     * Private second step of getGopay; unlike its caller, this request handles non-success codes
     * with the shared logout and error-dialog logic.
     */
    private fun getBalanceGopay() {
        getApiClient().getGopayBalance(Prefs.getString("token", ""))
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                val responseObject = JSONObject(response.body()?.string().toString())
                                // The balance "data" object goes to the view unchanged, and field
                                // extraction is left to setupBalance.
                                view?.setupBalance(responseObject.getJSONObject("data"))

                            } catch (e: Exception) {
                                if (Helper.isLog()) {
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                            }
                        }
                    } else {
                        if (response.code() == 401){
                            showLogoutAlert(activity!!)
                        } else {
                            if (Helper.isLog())
                                Log.e("Error Code", response.code().toString())
                            if (Helper.isLog())
                                Log.e("Error Body", response.errorBody().toString())
                            try {
                                val errorBody = JSONObject(response.errorBody()?.string().toString())
                                showErrorResponseDialog(activity!!, errorBody)
                            } catch (e: Exception) {
                                if (Helper.isLog()) {
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                                Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())
                                if (response.code() == 502 || response.code() == 504) {
                                    showConnectionFailedServerDialog(activity!!)
                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    if (Helper.isLog()){
                        t.printStackTrace()
                        Log.e("Error Message", t.toString())
                    }
                    call.cancel()
                }
            })
    }
}
