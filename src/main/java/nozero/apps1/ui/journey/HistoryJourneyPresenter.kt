/*
 * Fetches journey history from the API with Retrofit and hands the parsed data to a
 * HistoryJourneyContract view. Both requests send the stored "token" preference, or an empty
 * string, and share the same response handling. A 200 body is parsed into a model with Gson, and a
 * 401 shows the logout alert. Other error bodies go to an error dialog, falling back to a toast
 * and, for 502 or 504, a server dialog. A network failure shows the internet dialog. Only
 * getHistoryDetail shows and hides the progress dialog; getHistoryIndex leaves loading feedback to
 * the view.
 */
package nozero.apps1.ui.journey

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs

import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.model.journey.JourneyHistory
import nozero.apps1.data.model.journey.JourneyHistory3
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HistoryJourneyPresenter(
    private var context: Context?,
    mView: HistoryJourneyContract.View,
    private val activity: Activity
) : BasePresenter(), HistoryJourneyContract.UserActionListener {

    /**
     * Kept nullable, so every callback reaches the view through a safe call.
     */
    private var view: HistoryJourneyContract.View? = mView
    private val gson = Gson()

    /**
     * Runs once at construction, before either request method calls getApiClient.
     */
    init {
        if (context != null) {
            initClientInterface(context!!)
        }
    }

    override fun getHistoryIndex() {
        val parameter = HashMap<String, String>()
        // The server is asked only for done journeys, and the view filters again on
        // progressStatus.
        parameter["status"] = "done"

        getApiClient().getJourneyIndex(Prefs.getString("token", ""), parameter).enqueue(object : Callback<ResponseBody?> {

            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.isSuccessful) {
                    // Other 2xx codes, such as 204, pass isSuccessful but skip this block, so the
                    // view gets no call.
                    if (response.code() == 200) {
                        try {
                            // The body can be read only once. A null body becomes the text "null",
                            // which JSONObject rejects, and the catch below handles that.
                            val jsonResults = JSONObject(response.body()?.string().toString())
                            val mainModel = gson.fromJson(jsonResults.toString(), JourneyHistory::class.java)
                            view?.setupHistory(mainModel.data)
                        }
                        catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                        }
                    }
                }
                else if (response.code() == 401) {
                    showLogoutAlert(activity)
                }
                else {
                    if (Helper.isLog()) Log.e("Error Code", response.code().toString())
                    if (Helper.isLog()) Log.e("Error Body", response.errorBody().toString())
                    try {
                        // An error body that is not a JSON object throws here, which leads to the
                        // toast fallback.
                        val jsonRESULTS = JSONObject(response.errorBody()?.string().toString())
                        showErrorResponseDialog(activity, jsonRESULTS)
                    }
                    catch (e: Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", e.toString())
                        }
                        // The response code is appended to the error_proses string, for example
                        // 500, and the !! throws if context is null.
                        Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())
                        if (response.code() == 502) {
                            showConnectionFailedServerDialog(activity)
                        }
                        else if (response.code() == 504) {
                            showConnectionFailedServerDialog(activity)
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    override fun getHistoryDetail(idHistory: String) {
        // Every callback path below hides this dialog again before doing anything else.
        view?.showProgressDialog(true)

        getApiClient().getJourneyHistory3(Prefs.getString("token", ""), idHistory).enqueue(object : Callback<ResponseBody?> {

            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            val jsonResults = JSONObject(response.body()?.string().toString())
                            val mainModel = gson.fromJson(jsonResults.toString(), JourneyHistory3::class.java)
                            // Only the useracts list of the parsed data reaches the view.
                            view?.setupDetail(mainModel.data.useracts)
                        }
                        catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                        }
                    }
                }
                else if (response.code() == 401) {
                    showLogoutAlert(activity)
                }
                else {
                    if (Helper.isLog()) Log.e("Error Code", response.code().toString())
                    if (Helper.isLog()) Log.e("Error Body", response.errorBody().toString())
                    try {
                        val jsonRESULTS = JSONObject(response.errorBody()?.string().toString())
                        showErrorResponseDialog(activity, jsonRESULTS)
                    }
                    catch (e: Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", e.toString())
                        }
                        Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())
                        if (response.code() == 502) {
                            showConnectionFailedServerDialog(activity)
                        }
                        else if (response.code() == 504) {
                            showConnectionFailedServerDialog(activity)
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                // The progress dialog is hidden before the connection dialog is shown, so the two
                // do not stack.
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
