/*
 * Sends journey-list requests through the Retrofit client from BasePresenter and reports the
 * outcome to a ListJourneyContract.View. Each of the three requests shows the progress dialog,
 * enqueues an asynchronous call carrying the stored "token" preference, and hides the dialog in
 * both callbacks. Responses are handled in the same order: a successful 200 goes to the view, and
 * other 2xx codes do nothing. A 401 shows the logout alert. Other errors are parsed as JSON for an
 * error dialog, with a toast, and for 502 or 504 a server dialog, as fallback. Network failures
 * show the internet dialog.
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
import nozero.apps1.data.model.journey.JourneyDetail
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ListJourneyPresenter(
    mContext: Context?,
    mView: ListJourneyContract.View,
    mActivity: Activity
) : BasePresenter(),
    ListJourneyContract.UserActionListener {

    /**
     * view is reached through safe calls, while activity and context are dereferenced with !! on
     * error paths.
     */
    private val view: ListJourneyContract.View?
    private val activity: Activity?
    private val context: Context?
    private val gson: Gson

    init {
        this.view = mView
        this.context = mContext
        this.activity = mActivity
        // Client setup runs only with a non-null context; every request below relies on
        // getApiClient.
        if (mContext != null) {
            initClientInterface(mContext)
        }
        gson = Gson()
    }

    override fun getDetailJourney(idJourney: String) {
        view?.showProgressDialog(true)
        // The token falls back to "" when no preference is stored.
        getApiClient().getJourneyDetail(Prefs.getString("token", ""), idJourney).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Hidden before any branch so that every response path closes the dialog.
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    val code = response.code()
                    if (code == 200) {
                        val data = response.body()
                        try {
                            // If the body is null, "null" is parsed and throws, so the catch shows
                            // response.message() instead. The same happens for any non-JSON body.
                            val jsonObject = JSONObject(data?.string().toString())
                            val result = gson.fromJson(jsonObject.toString(), JourneyDetail::class.java)
                            view?.setupDetailJourney(result.data)
                        } catch (e: java.lang.Exception) {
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
                        // Logs the ResponseBody object, not its text; the text is read once, just
                        // below.
                        Log.e("Error Body", response.errorBody().toString())
                    }
                    try {
                        val errorResponse = JSONObject(response.errorBody()?.string().toString())
                        showErrorResponseDialog(activity!!, errorResponse)
                    } catch (e: java.lang.Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", e.toString())
                        }
                        // The status code is appended to the error_proses string; for example, a
                        // 500 response adds "500".
                        Helper.showToast(context!!, context.getString(R.string.error_proses) + response.code())
                        // Only 502 and 504 add the server dialog; a 503 gets the toast alone.
                        if (response.code() == 502 || response.code() == 504) {
                            showConnectionFailedServerDialog(activity!!)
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

    override fun deleteJourney(idJourney: String) {
        view?.showProgressDialog(true)
        val param = HashMap<String, String>()
        // The journey id is sent in a map under the key "journeyId".
        param["journeyId"] = idJourney
        getApiClient().deleteJourney(Prefs.getString("token", ""), param).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    val code = response.code()
                    if (code == 200) {
                        // The view is told only on a 200; other success codes leave it unaware.
                        view?.setupDeleteJourney()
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
                    try {
                        val errorResponse = JSONObject(response.errorBody()?.string().toString())
                        showErrorResponseDialog(activity!!, errorResponse)
                    } catch (e: java.lang.Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", e.toString())
                        }
                        Helper.showToast(context!!, context.getString(R.string.error_proses) + response.code())
                        if (response.code() == 502 || response.code() == 504) {
                            showConnectionFailedServerDialog(activity!!)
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

    override fun postJourney(idJourney: String, duration: Int) {
        view?.showProgressDialog(true)
        // The API takes a Gson JsonObject, so the org.json object is serialized and reparsed. For
        // example, id "abc" and duration 7 become {"journeyId":"abc","duration":7}, and duration
        // stays numeric.
        val jsonObject = JSONObject()
        jsonObject.put("journeyId", idJourney)
        jsonObject.put("duration", duration)

        val obj = JsonParser().parse(jsonObject.toString()) as JsonObject
        getApiClient().postJourney(Prefs.getString("token", ""), obj).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    val code = response.code()
                    if (code == 200) {
                        view?.setupMulaiJourney()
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
                    try {
                        val errorResponse = JSONObject(response.errorBody()?.string().toString())
                        showErrorResponseDialog(activity!!, errorResponse)
                    } catch (e: java.lang.Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", e.toString())
                        }
                        Helper.showToast(context!!, context.getString(R.string.error_proses) + response.code())
                        if (response.code() == 502 || response.code() == 504) {
                            showConnectionFailedServerDialog(activity!!)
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
