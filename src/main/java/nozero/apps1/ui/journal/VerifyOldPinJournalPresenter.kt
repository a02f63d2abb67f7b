/*
 * Sends PIN checks and forgotten-PIN requests for the journal screen and reports the outcomes to a
 * view. Each action follows the same path: show progress, build a JSON body with org.json, convert
 * it to a Gson JsonObject, and enqueue a Retrofit call with the "token" value from Prefs. The
 * callback hides progress and then sends the result to the view on a 200 response, or to the
 * inherited dialog helpers on errors. The two actions share the view, activity, context and one
 * Gson instance.
 */
package nozero.apps1.ui.journal

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs

import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.model.accesskey.AccessKey
import nozero.apps1.data.model.accesskey.AccessKeyForgot
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VerifyOldPinJournalPresenter : BasePresenter, VerifyOldPinJournalContract.UserActionListener {

    private var context: Context? = null
    private var view: VerifyOldPinJournalContract.View
    private var activity: Activity
    private var gson: Gson

    /**
     * Client setup runs only when a context is passed; a null context skips it.
     */
    constructor(mContext: Context?, mView: VerifyOldPinJournalContract.View, mActivity: Activity) {
        this.view = mView
        this.context = mContext
        this.activity = mActivity
        if (mContext != null) {
            this.initClientInterface(mContext)
        }
        gson = Gson()
    }

    /**
     * Example: pin "1234" is sent as {"key":"1234"}, and the token is read from Prefs with an
     * empty-string default.
     */
    override fun checkPin(pin: String) {
        view?.showProgressDialog(true)
        val jsonObject = JSONObject()
        jsonObject.put("key",pin)
        // org.json builds the body, and JsonParser turns it into the Gson JsonObject type that the
        // API method takes.
        val gsonObject = JsonParser().parse(jsonObject.toString()) as JsonObject
        getApiClient().unlockAccessKey(Prefs.getString("token",""),gsonObject).enqueue(object :
            Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                // Other 2xx codes such as 204 fall through, so only the progress dialog is hidden.
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            val jResult: JSONObject =
                                JSONObject(response.body()?.string().toString())
                            // The JSON is serialized back to a string so Gson can map it onto
                            // AccessKey.
                            val key = gson.fromJson(jResult.toString(),AccessKey::class.java)
                            view?.successCheckPin(key)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }

                } else {
                    // A 400 is treated as a wrong PIN and goes to the view, not to the generic
                    // error dialog.
                    if (response.code() == 400) {
                        view?.failedCheckPin()
                    } else if (response.code() == 401) {
                        showLogoutAlert(activity)
                    } else {
                        if (Helper.isLog())
                            Log.e("Error Code", "" + response.code())
                        if (Helper.isLog())
                            Log.e("Error Body", "" + response.errorBody().toString())

                        // The error body is expected to be JSON; for example, a 504 with an HTML
                        // page fails to parse and reaches the catch below.
                        try {
                            val jError: JSONObject =
                                JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity, jError)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            // The toast text is the error_proses string with the status code
                            // appended, so a 500 shows that text followed by 500.
                            Helper.showToast(
                                context!!,
                                context!!.getString(R.string.error_proses) + "" + response.code()
                            )
                            // Gateway codes 502 and 504 also get the connection-failed dialog, on
                            // top of the toast.
                            if (response.code() == 502 || response.code() == 504) {
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }

                }
            }

            // This runs on transport failures such as no network, where there is no HTTP status;
            // the user sees the internet dialog.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }

        })
    }

    override fun forgotPassword(email: String) {
        view?.showProgressDialog(true)
        val jsonObject = JSONObject()
        jsonObject.put("email",email)
        jsonObject.put("digit","4")
        val gsonObject = JsonParser().parse(jsonObject.toString()) as JsonObject
        getApiClient().forgotAccessKey(Prefs.getString("token",""),gsonObject).enqueue(object :
            Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            val jResult: JSONObject =
                                JSONObject(response.body()?.string().toString())
                            val forgot = gson.fromJson(jResult.toString(),AccessKeyForgot::class.java)
                            // The email is passed back with the parsed result so the view has
                            // both.
                            view?.successForgot(forgot,email)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }

                } else {
                    // Unlike checkPin, there is no separate 400 branch here, so a 400 goes to the
                    // generic error handling below.
                    if (response.code() == 401) {
                        showLogoutAlert(activity)
                    } else {
                        if (Helper.isLog())
                            Log.e("Error Code", "" + response.code())
                        if (Helper.isLog())
                            Log.e("Error Body", "" + response.errorBody().toString())

                        try {
                            val jError: JSONObject =
                                JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity, jError)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(
                                context!!,
                                context!!.getString(R.string.error_proses) + "" + response.code()
                            )
                            // As in checkPin, 502 and 504 add the connection-failed dialog once
                            // the error body fails to parse.
                            if (response.code() == 502 || response.code() == 504) {
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }

                }
            }

            // This mirrors checkPin: hide the progress dialog, show the internet dialog, and log
            // only when Helper.isLog() allows it.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }

        })
    }
}
