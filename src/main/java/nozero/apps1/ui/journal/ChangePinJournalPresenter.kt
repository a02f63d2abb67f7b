/*
 * Sends a journal security-code change to the server and reports the outcome to the view.
 * changePin shows progress, builds a body of oldKey and newKey, and enqueues changeAccessKey with
 * the stored token. The callback first hides progress, then maps a 200 body to successChangePin, a
 * 401 to the logout alert, other failures to an error dialog or toast, and a transport failure to
 * the internet dialog. The context, view and activity come from the constructor and are used
 * inside the asynchronous callbacks.
 */
package nozero.apps1.ui.journal

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs

import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.model.accesskey.AccessKeyForgot
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@SuppressLint("CheckResult")
class ChangePinJournalPresenter(
    mContext: Context?,
    mView: ChangePinJournalContract.View,
    mActivity: Activity
) :
    BasePresenter(), ChangePinJournalContract.UserActionListener {

    private var gson: Gson = Gson()
    private var context: Context? = mContext
    private var view: ChangePinJournalContract.View? = mView
    private var activity: Activity? = mActivity

    /**
     * Client setup runs only when a context is given; with a null mContext it is skipped.
     */
    init {
        if (mContext != null) {
            initClientInterface(mContext)
        }
    }

    @SuppressLint("LogNotTimber")
    override fun changePin(oldPin : String, newPin : String) {
        view?.showProgressDialog(true)

        // The body is built with org.json and then re-parsed into a Gson JsonObject, the type
        // passed to changeAccessKey.
        val paramObject = JSONObject()
        paramObject.put("oldKey", oldPin)
        paramObject.put("newKey", newPin)

        val jsonParser = JsonParser()
        val gsonObject = jsonParser.parse(paramObject.toString()) as JsonObject

        // The token comes from the token preference, or an empty string if none is stored.
        apiClient.changeAccessKey(Prefs.getString("token", ""), gsonObject)
            .enqueue(object : Callback<ResponseBody?> {
                @SuppressLint("LogNotTimber", "SetTextI18n")
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    view?.showProgressDialog(false)
                    if (response.isSuccessful) {
                        // Only status 200 is parsed; other successful codes end after the progress
                        // dialog is hidden.
                        if (response.code() == 200) {
                            try {
                                // The body goes through JSONObject and back to text before Gson
                                // maps it. A body that is not a JSON object throws here and ends
                                // in a toast of response.message().
                                val jsonRESULTS =
                                    JSONObject(response.body()?.string().toString())
                                val data = gson.fromJson(
                                    jsonRESULTS.toString(),
                                    AccessKeyForgot::class.java
                                )
                                view?.successChangePin(data)
                            } catch (e: Exception) {
                                if (Helper.isLog()) {
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                                Helper.showToast(context!!, response.message())
                            }

                        }
                    } else if (response.code() == 401) {
                        showLogoutAlert(activity!!)
                    } else {
                        if (Helper.isLog()) {
                            Log.e("Error Code", response.code().toString())
                        }
                        if (Helper.isLog()) {
                            Log.e("Error Body", response.errorBody().toString())
                        }
                        // showErrorResponseDialog expects the error body to be a JSON object. If
                        // it is not, such as an HTML page sent with a 504, the catch shows the
                        // error_proses text followed by the code, ending in 504. Codes 502 and 504
                        // also open the server connection dialog.
                        try {
                            val jsonRESULTS =
                                JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity!!, jsonRESULTS)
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

                @SuppressLint("LogNotTimber")
                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    view?.showProgressDialog(false)
                    view?.showInternetDialog()

                    if (Helper.isLog()) {
                        t.printStackTrace()
                        Log.e("Error Message", t.toString())
                    }
                    // Cancels the failed call after the view has been told.
                    call.cancel()
                }
            })
    }
}
