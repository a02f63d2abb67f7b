/*
 * Sends create, update and delete requests for a journey reminder and routes each outcome back to
 * the view. Both public methods follow one path: show the progress dialog, enqueue an asynchronous
 * call with the stored token, then hide the dialog in whichever callback runs. A 200 reply
 * triggers the matching view setup and 401 shows the logout alert. Other HTTP errors show a dialog
 * built from the JSON error body, and network failures show the internet dialog. The view, context
 * and activity are fixed at construction and are shared by both requests' callbacks.
 */
package nozero.apps1.ui.journey

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs
import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.utils.Helper
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReminderJourneyPresenter(mContext: Context?, mView: ReminderJourneyContract.View, mActivity: Activity) : BasePresenter(),
    ReminderJourneyContract.UserActionListener {

    private var context: Context?
    private var view: ReminderJourneyContract.View?
    private var activity: Activity

    init {
        view = mView
        context = mContext
        activity = mActivity
        // The client interface is only initialised when a context is given.
        if (mContext != null) {
            initClientInterface(mContext)
        }
    }

    private val gson = Gson()

    /**
     * isPost chooses between creating and updating: POST carries the journey id inside the body,
     * while PUT puts idReminder in the path and leaves it out of the body. For example, isPost
     * false, time "07:00" and sync true send {"time":"07:00","syncGoogle":1} by PUT.
     */
    override fun setReminderJourney(isPost: Boolean, idReminder: String, time: String, sync: Boolean) {
        view?.showProgressDialog(true)

        val obj = JSONObject()
        obj.put("time", time)
        obj.put("syncGoogle", if (sync) 1 else 0)
        if (isPost) obj.put("journeyId", idReminder)

        // The body is built with org.json and then re-parsed into a Gson JsonObject, the type
        // handed to the client call.
        val json = JsonParser().parse(obj.toString()) as JsonObject

        val result = if (isPost) {
            // A missing token falls back to an empty string; the request is still sent.
            apiClient.postJourneyReminder(Prefs.getString("token", ""), json)
        } else {
            apiClient.putJourneyReminder(Prefs.getString("token", ""), idReminder, json)
        }

        result.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                // Only status 200 reaches setupReminder; another success code such as 204 just
                // hides the dialog.
                if (response.isSuccessful) {
                    val code = response.code()
                    if (code == 200) {
                        try {
                            view?.setupReminder()
                        } catch (e: Exception) {
                            if (Helper.isLog()) Log.e("Error Message", "${e}")
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else {
                    if (response.code() == 401) {
                        showLogoutAlert(activity)
                    } else {
                        if (Helper.isLog()) Log.e("Error Code", "${response.code()}")
                        if (Helper.isLog()) Log.e("Error Body", "${response.errorBody()}")
                        try {
                            // The log above prints the error body object, not its content, so the
                            // one-shot body stream is still unread here. If the body is missing or
                            // is not a JSON object, parsing throws and the catch branch runs.
                            val jsonRESULTS = JSONObject("${response.errorBody()?.string()}")
                            showErrorResponseDialog(activity, jsonRESULTS)
                        } catch (e: Exception) {
                            if (Helper.isLog()) Log.e("Error Message", "${e}")
                            // The toast appends the status code to the error_proses text, so code
                            // 500 adds "500". Codes 502 and 504 also open the server connection
                            // dialog.
                            Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())
                            if (response.code() == 502 || response.code() == 504) {
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }
            }

            // Runs when no HTTP response arrives, such as on a lost connection; the dialog is
            // hidden here too, so it does not stay open.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    view?.showProgressDialog(false)
                    view?.showInternetDialog()
                    if (Helper.isLog()) Log.e("Error Message", "${t}")
                    call.cancel()
            }
        })
    }

    /**
     * Deletes by idReminder in the path with no body. The response handling matches
     * setReminderJourney, except that 200 calls setupDeleteReminder.
     */
    override fun deleteReminder(idReminder: String) {
        view?.showProgressDialog(true)
        val result = apiClient.deleteJourneyReminder(Prefs.getString("token", ""), idReminder)
        result.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    val code = response.code()
                    if (code == 200) {
                        val jsonRESULTS = runCatching { JSONObject("${response.body()?.string()}") }.getOrNull()
                        try {
                            view?.setupDeleteReminder()
                        } catch (e: Exception) {
                            if (Helper.isLog()) Log.e("Error Message", "${e}")
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else {
                    if (response.code() == 401) {
                        showLogoutAlert(activity)
                    } else {
                        if (Helper.isLog()) Log.e("Error Code", "${response.code()}")
                        if (Helper.isLog()) Log.e("Error Body", "${response.errorBody()}")
                        try {
                            val jsonRESULTS = JSONObject("${response.errorBody()?.string()}")
                            showErrorResponseDialog(activity, jsonRESULTS)
                        } catch (e: Exception) {
                            if (Helper.isLog()) Log.e("Error Message", "${e}")
                            Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())
                            if (response.code() == 502 || response.code() == 504) {
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (Helper.isLog()) Log.e("Error Message", "${t}")
                call.cancel()
            }
        })
    }



}
