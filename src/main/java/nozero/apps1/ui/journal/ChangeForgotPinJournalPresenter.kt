/*
 * Sends the old and new journal PINs to the change-access-key endpoint and reports the outcome to
 * the view. changePin shows progress, builds a JSON body, and queues an asynchronous call with the
 * stored token. The callback always hides progress first, then branches. A 200 response is parsed
 * into AccessKeyForgot for successChangePin. A 401 triggers the logout alert. Other errors show
 * the server's error dialog or a toast, and network failures show the internet dialog.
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
import nozero.apps1.data.model.accesskey.AccessKeyForgot
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangeForgotPinJournalPresenter(mContext: Context?, mView: ChangeForgotPinJournalContract.View, mActivity: Activity):BasePresenter(),ChangeForgotPinJournalContract.UserActionListener{

    private val context  : Context?                                 = mContext
    private val view     : ChangeForgotPinJournalContract.View?     = mView
    private val activity : Activity?                                = mActivity
    private val gson: Gson

    init {
        // context must be non-null here, or the !! throws during construction.
        initClientInterface(context!!)
        gson = Gson()
    }

    override fun changePin(oldPin: String, newPin: String) {
        view?.showProgressDialog(true)
        val data = JSONObject()
        data.put("oldKey", oldPin)
        data.put("newKey", newPin)
        // The body is built with org.json and then re-parsed into a Gson JsonObject, the type the
        // API call takes.
        val jsonElement = JsonParser().parse(data.toString())
        val bodyRequest = jsonElement as JsonObject
        getApiClient().changeAccessKey(
            Prefs.getString("token", ""),
            bodyRequest)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    view?.showProgressDialog(false)
                    if (response.isSuccessful){
                        // Only a code of 200 reaches the success path; any other successful code
                        // ends with just the progress dialog hidden.
                        if (response.code()==200){
                            try {
                                val res = JSONObject(response.body()?.string().toString())
                                val accessKeyForgot = gson.fromJson(res.toString(), AccessKeyForgot::class.java)
                                view?.successChangePin(accessKeyForgot)
                            }catch (e : Exception){
                                if (Helper.isLog()){
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                                // If the body can't be parsed into AccessKeyForgot, the HTTP
                                // status message is shown as a toast instead.
                                Helper.showToast(context!!, response.message())
                            }
                        }
                    }else{
                        if (response.code()==401){
                            showLogoutAlert(activity!!)
                        }else{
                            if (Helper.isLog()) Log.e("Error Code", response.code().toString())
                            if (Helper.isLog()) Log.e("Error Body", response.errorBody().toString())
                            try {
                                // Error bodies are expected to be JSON and passed whole to the
                                // shared error dialog.
                                val res = JSONObject(response.errorBody()?.string().toString())
                                showErrorResponseDialog(activity!!, res)
                            }catch (e : Exception){
                                if (Helper.isLog()){
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                                // When the error body isn't JSON, the toast joins the generic
                                // error text with the status code. For 502 or 504, the server
                                // connection dialog is shown as well.
                                Helper.showToast(context!!, "${context.getString(R.string.error_proses)}${response.code()}")
                                if (response.code()==502 || response.code()==504){
                                    showConnectionFailedServerDialog(activity!!)
                                }
                            }
                        }
                    }
                }

                // Runs when no HTTP response arrives at all, so it is treated as a connectivity
                // problem.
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
}
