/*
 * Sends a PIN unlock request and a forgotten-key request to the API, then reports each outcome to
 * the view. Each action shows the progress dialog, builds a JSON body, attaches the token stored
 * in Prefs and queues an asynchronous Retrofit call. The callback hides the dialog before anything
 * else. A 200 body is mapped with Gson into a model for the view, and a 401 leads to the logout
 * alert. Other errors show a dialog built from the JSON error body, or a toast with the status
 * code when that body is not JSON.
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

class InputPinJournalPresenter(mContext: Context?, mView:InputPinJournalContract.View, mActivity: Activity):BasePresenter(), InputPinJournalContract.UserActionListener{
    private var view: InputPinJournalContract.View? = mView
    private var activity: Activity? = mActivity
    private lateinit var gson: Gson
    private var context: Context? = mContext

    /**
     * The API client interface is set up only when a context is given, but gson is assigned in
     * every case, so the lateinit field is ready before any response arrives.
     */
    init {
        if (mContext!=null)
        {
            initClientInterface(mContext)
        }
        gson = Gson()
    }

    override fun checkPin(pin: String) {
        view?.showProgressDialog(true)

        // The body is built with org.json and then reparsed into the Gson JsonObject that the API
        // method takes, so pin "1234" is sent as {"key":"1234"}.
        val obj = JSONObject()
        obj.put("key", pin)

        val jsonParser = JsonParser()
        val objData = jsonParser.parse(obj.toString()) as JsonObject

        // The token is read from Prefs under "token", and an empty string is used when none is
        // saved.
        val call = getApiClient().unlockAccessKey(Prefs.getString("token",""), objData)
        call.enqueue(object: Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    // Only a 200 reaches model parsing; another success code such as 204 just
                    // closes the progress dialog, with no view callback.
                    if (response.code() == 200) {
                        // A null body makes str.toString() return the text "null", which
                        // JSONObject rejects, so that case falls into the catch and toasts the
                        // HTTP reason phrase.
                        val str = response.body()?.string()
                        try {
                            val jsonobject = JSONObject(str.toString())
                            val object_data = gson.fromJson(jsonobject.toString(), AccessKey::class.java)
                            view?.successCheckPin(object_data)
                        }catch (e:Exception){
                            if (Helper.isLog()){
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!,response.message())
                        }
                    }
                } else {
                    // A 400 is reported as a failed check without the error body being read.
                    if (response.code() == 400){
                        view?.failedCheckPin()
                    }else if (response.code() == 401){
                        showLogoutAlert(activity!!)
                    }else{
                        if (Helper.isLog())
                            Log.e("Error Code", response.code().toString())
                        if (Helper.isLog())
                            // This logs the ResponseBody object through toString() rather than its
                            // content, so the one-shot error stream is still unread when string()
                            // consumes it below.
                            Log.e("Error Body", response.errorBody().toString())
                        try {
                            // If the error body is not valid JSON, for example an HTML page, this
                            // falls back to a toast of the error_proses text followed by the code,
                            // so a 500 appends 500.
                            val jsonObjErr = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity!!, jsonObjErr)
                        }catch (e:Exception){
                            if (Helper.isLog()){
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!,context!!.getString(R.string.error_proses) + response.code())
                            // The connection-failed dialog appears only for a 502 or 504 whose
                            // body failed to parse; a JSON body for those codes shows only the
                            // error dialog.
                            if (response.code() == 502 || response.code() == 504){
                                showConnectionFailedServerDialog(activity!!)
                            }
                        }
                    }
                }
            }

            // Runs when no HTTP response came back, such as on a network error.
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

    override fun forgotPassword(email: String) {
        view?.showProgressDialog(true)

        // The digit field is sent as the string "4", not as a number.
        val obj = JSONObject()
        obj.put("email", email)
        obj.put("digit", "4")

        val jsonParser = JsonParser()
        val objData = jsonParser.parse(obj.toString()) as JsonObject

        val call = getApiClient().forgotAccessKey(Prefs.getString("token",""), objData)
        call.enqueue(object: Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val str = response.body()?.string()
                        try {
                            val jsonobject = JSONObject(str.toString())
                            val object_data = gson.fromJson(jsonobject.toString(), AccessKeyForgot::class.java)
                            // The email that was passed in goes back to the view together with the
                            // parsed AccessKeyForgot.
                            view?.successForgot(object_data, email)
                        }catch (e:Exception){
                            if (Helper.isLog()){
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!,response.message())
                        }
                    }
                } else {
                    // Unlike checkPin, this has no 400 branch, so a 400 goes through the generic
                    // error-body path.
                    if (response.code() == 401){
                        showLogoutAlert(activity!!)
                    }else{
                        if (Helper.isLog())
                            Log.e("Error Code", response.code().toString())
                        if (Helper.isLog())
                            Log.e("Error Body", response.errorBody().toString())
                        try {
                            val jsonObjErr = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity!!, jsonObjErr)
                        }catch (e:Exception){
                            if (Helper.isLog()){
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!,context!!.getString(R.string.error_proses) + response.code())
                            if (response.code() == 502 || response.code() == 504){
                                showConnectionFailedServerDialog(activity!!)
                            }
                        }
                    }
                }
            }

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
