/*
 * Creates, updates and deletes meditation reminders on the server, and reports the result to the
 * settings view. Each request reads the stored token from Prefs, shows the view's progress dialog,
 * and enqueues a Retrofit call. Each callback hides the dialog before doing anything else. A 200
 * response is passed back to the view through setupReminder or deleteReminder. A 401 opens the
 * logout alert, and other error codes open an error dialog built from the JSON error body, or show
 * a toast with the code if that body cannot be parsed.
 */
package nozero.apps1.ui.setting

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs

import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.model.ReminderMeditation2
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReminderActivityPresenter(mContext: Context?, mView: ReminderActivityContract.View, mActivity: Activity) : BasePresenter(), ReminderActivityContract.UserActionListener {

    private var context :Context? = null
    private var view : ReminderActivityContract.View? = null
    private var activity : Activity? = null
    private val gson : Gson

    init {
        this.context = mContext
        this.view = mView
        this.activity = mActivity
        if (context != null) initClientInterface(context!!)
        gson = Gson()
    }

    /**
     * idReminder selects the endpoint: null posts a new reminder, while a value such as 5 updates
     * reminder "5", whose id is sent as a string path argument.
     */
    override fun postDataReminder(types: String, time: String, idReminder: Int?) {
        view?.showProgressDialog(true)
        val obj = JSONObject()
        obj.put("types", types)
        obj.put("time", time)
        // The org.json object is serialised and parsed again into a Gson JsonObject, which is the
        // body type that postReminder and updateReminder receive here.
        val body = JsonParser().parse(obj.toString()) as JsonObject
        val call =
            if (idReminder == null) apiClient.postReminder(Prefs.getString("token", ""), body)
            else apiClient.updateReminder(Prefs.getString("token", ""), "$idReminder", body)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (Helper.isLog()) Log.e("Error Message", t.message.toString())
                call.cancel()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    // Only code 200 reaches the view; another successful code such as 201 or 204
                    // falls through the when and triggers no view callback.
                    when (response.code()) {
                        200 -> {
                            if (idReminder == null) {
                                try {
                                    // On create, the new reminder's id is read from the response's
                                    // data.id so the view can keep it. If the body fails to parse,
                                    // setupReminder is skipped entirely.
                                    val objTemp = JSONObject(response.body()?.string().toString())
                                    val reminder =
                                        Gson().fromJson<ReminderMeditation2>(objTemp.toString(), ReminderMeditation2::class.java)
                                    view?.setupReminder(types, time, reminder.data.id)
                                } catch (ei: Exception) {
                                    // a reminder payload that cannot be mapped is ignored
                                }
                            } else {
                                // On update the response body is not read; the id the caller
                                // already holds is passed back to the view.
                                view?.setupReminder(types, time, idReminder)
                            }
                        }
                    }
                } else {
                    // An unauthorised response goes to showLogoutAlert from BasePresenter instead
                    // of the generic error handling.
                    if (response.code() == 401) showLogoutAlert(activity!!)
                    else {
                        if (Helper.isLog()) Log.e("Error Code", response.code().toString())
                        if (Helper.isLog()) Log.e("Error Body", response.errorBody().toString())
                        try {
                            // The error body must be a JSON object. A null body becomes the text
                            // "null", which JSONObject rejects, so it falls to the catch along
                            // with any other unparsable body.
                            val obj = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity!!, obj)
                        } catch (ex: Exception) {
                            if (Helper.isLog()) {
                                ex.printStackTrace()
                                Log.e("Error Message", ex.toString())
                            }
                            // The toast shows the error_proses string followed by the code, for
                            // example that message with 500 appended. Codes 502 and 504 also open
                            // the server connection dialog.
                            Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())
                            if (response.code() == 502
                                || response.code() == 504
                            ) showConnectionFailedServerDialog(activity!!)
                        }
                    }
                }
            }
        })
    }

    /**
     * Deletion follows the same progress, 401 and error-body handling as postDataReminder, and
     * calls the view's deleteReminder only on code 200.
     */
    override fun deleteReminder(idReminder: Int) {
        view?.showProgressDialog(true)
        apiClient.deleteReminder(Prefs.getString("token", ""), "$idReminder")
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    view?.showProgressDialog(false)
                    view?.showInternetDialog()
                    if (Helper.isLog()) Log.e("Error Message", t.message.toString())
                    call.cancel()
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    view?.showProgressDialog(false)
                    if (response.isSuccessful) {
                        when (response.code()) {
                            200 -> {
                                view?.deleteReminder()
                            }
                        }
                    } else {
                        if (response.code() == 401) showLogoutAlert(activity!!)
                        else {
                            if (Helper.isLog()) Log.e("Error Code", response.code().toString())
                            if (Helper.isLog()) Log.e("Error Body", response.errorBody().toString())
                            try {
                                val obj = JSONObject(response.errorBody()?.string().toString())
                                showErrorResponseDialog(activity!!, obj)
                            } catch (ex: Exception) {
                                if (Helper.isLog()) {
                                    ex.printStackTrace()
                                    Log.e("Error Message", ex.toString())
                                }
                                Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())
                                if (response.code() == 502
                                    || response.code() == 504
                                ) showConnectionFailedServerDialog(activity!!)
                            }
                        }
                    }
                }
            })
    }
}
