/*
 * Sends a new PIN to the access-key endpoint and reports the outcome to the view. The API client
 * is created in init, so setPin depends on a non-null context having been passed. Each call shows
 * progress and posts the request asynchronously. Every callback branch then hides progress before
 * leading to success, a logout prompt, an error dialog or a toast. Parsed AccessKey data reaches
 * the view only through successSetPin.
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
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SetPinJournalPresenter(
    private val context: Context?,
    private val view: SetPinJournalContract.View,
    private val activity: Activity
) : BasePresenter(), SetPinJournalContract.UserActionListener {
    private val gson = Gson()

    /**
     * The API client from BasePresenter is set up only here, and only when a context is given;
     * getApiClient in setPin relies on it.
     */
    init {
        if (context != null) {
            initClientInterface(context)
        }
    }

    override fun setPin(pin: String) {
        view?.showProgressDialog(true)

        // The org.json object is serialized and re-parsed by Gson, so the request body is a Gson
        // JsonObject of the form {"newKey": pin}.
        val json = JSONObject()
        json.put("newKey", pin)
        val jsonParser = JsonParser()
        val gsonObject = jsonParser.parse(json.toString()) as JsonObject

        getApiClient().postAccessKey(Prefs.getString("token",""),gsonObject).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    // Other 2xx codes pass isSuccessful but skip this block, so they only hide the
                    // progress dialog.
                    if (response.code() == 200) {
                        try {
                            // A null body becomes the text "null", which JSONObject rejects,
                            // sending control to the catch and the toast.
                            val jsonRes = JSONObject(response.body()?.string().toString())
                            val accessKey = gson.fromJson(jsonRes.toString(), AccessKey::class.java)
                            accessKey.data?.let { view?.successSetPin(it) }
                        }catch (err:Exception){
                            if (Helper.isLog()) {
                                err.printStackTrace()
                                Log.e("Error Message", err.toString())
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else {
                    // A 401 response ends here with the logout prompt; no toast or error dialog is
                    // shown.
                    if (response.code() == 401){
                        showLogoutAlert(activity)
                    }else {
                        if (Helper.isLog()) Log.e("Error Code", response.code().toString())
                        if (Helper.isLog()) Log.e("Error Body", response.errorBody().toString())

                        try {
                            // The server error dialog needs a JSON error body. Anything else falls
                            // to the catch, which shows a toast with the status code appended to
                            // error_proses.
                            val jsonRes = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity,jsonRes)
                        } catch (err: Exception) {
                            if (Helper.isLog()) {
                                err.printStackTrace()
                                Log.e("Error Message", err.toString())
                            }
                            Helper.showToast(context!!, context.getString(R.string.error_proses) + response.code())
                            // 502 and 504 also get the server-connection dialog after that toast.
                            if (response.code() == 502 || response.code() == 504){
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }
            }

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
