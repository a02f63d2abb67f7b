/*
 * Fetches lucky points, lucky-draw data and mindful cards from the backend with the stored token
 * and passes the results to a LuckyContract.View. Each action starts an asynchronous Retrofit
 * call, and only HTTP 200 bodies parsed as raw JSON reach the view. getLucky and getDraw show the
 * progress dialog before the call and hide it in both callbacks, while getMindfullCard never
 * touches it. Only getDraw handles error responses, with a logout alert on 401 and error dialogs
 * otherwise. The context, view and activity are set once in the constructor and read by every
 * callback.
 */
package nozero.apps1.ui.profil

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs

import java.util.HashMap
import java.util.TimeZone

import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.model.finishmeditation.MindfullCard
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LuckyPresenter(mContext: Context?, mView: LuckyContract.View, mActivity: Activity) : BasePresenter(), LuckyContract.UserActionListener {
    private var context: Context? = null
    private var view: LuckyContract.View? = null
    private var activity: Activity? = null
    private val gson: Gson

    init {
        this.context = mContext
        this.view = mView
        this.activity = mActivity
        // Client setup needs a context, so it runs only when one is given.
        if (mContext != null) {
            initClientInterface(mContext)
        }
        gson = Gson()
    }

    override fun getLucky() {
        view?.showProgressDialog(true)

        val param = HashMap<String, String>()
        // Sends the device's default time-zone ID, such as "Asia/Jakarta", as the timezone
        // parameter.
        val currentTimeZone = TimeZone.getDefault().id
        param["timezone"] = currentTimeZone
        // Uses getApi2 instead of getApiClient, and an empty token is sent when none is stored.
        ApiUrl.getApi2(context!!).getMeditationReward(Prefs.getString("token", ""), param).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                view?.showProgressDialog(false)
                if (response!!.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            // The body stream is read once here; a null body becomes the text
                            // "null", which is not a JSON object, so parsing throws and the catch
                            // runs.
                            val jsonResponse = JSONObject(response.body()?.string().toString())
                            // Expects {"data":{"luckyPoint":n}}; a missing key throws and is only
                            // logged when logging is on.
                            view?.setLuckyShow(jsonResponse.getJSONObject("data").getInt("luckyPoint"))
                        } catch (e: Exception) {
                            if (Helper.isLog) {
                                e.printStackTrace()
                                Log.e("tag", "======= noted: error" + Unit)
                            }
                        }
                    }
                }
            }

            // A transport failure only hides the dialog; no internet dialog is shown here.
            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                view?.showProgressDialog(false)
            }

        })
    }

    override fun getDraw() {
        view?.showProgressDialog(true)
        getApiClient().getLuckyDraw(Prefs.getString("token", "")).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        // A malformed body returns early, leaving the dialog hidden and the view
                        // without data.
                        val jsonResponse = try {
                            JSONObject(response.body()?.string().toString())
                        } catch (e: JSONException) {
                            return
                        }

                        // A missing or non-object data field throws from getJSONObject, which is
                        // not caught in this method.
                        view?.setLuckyDraw(jsonResponse.getJSONObject("data"))
                    }
                } else {
                    // A 401 shows the logout alert and skips reading the error body.
                    if (response.code() == 401) {
                        showLogoutAlert(activity!!)
                    } else {
                        if (Helper.isLog) {
                            Log.e("Error Code", "" + response.code())
                        }
                        if (Helper.isLog) {
                            Log.e("Error Body", response.errorBody()?.toString() + "")
                        }
                        try {
                            // A JSON error body goes to the error dialog; a non-JSON body, such as
                            // an HTML gateway page, falls into the catch.
                            val jsonResponse = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog((activity)!!, jsonResponse)
                        } catch (e: Exception) {
                            if (Helper.isLog) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString() + "")
                            }
                            // The status code is appended to the generic error text, so a 500
                            // gives that message followed by 500.
                            Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())
                            // Only 502 and 504 also show the server-connection dialog, after the
                            // toast.
                            if (response.code() == 502 || response.code() == 504) {
                                showConnectionFailedServerDialog((activity!!))
                            }
                        }

                    }
                }
            }

            // Transport failures such as timeouts end here instead of in onResponse.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
            }
        })
    }

    /**
     * Unlike the other two actions, this never shows or hides the progress dialog.
     */
    override fun getMindfullCard() {
        val param = HashMap<String, String>()
        param["content"] = "card"

        getApiClient().getMindfullCard(Prefs.getString("token", ""), param).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                if (response!!.isSuccessful) {
                    if (response.code() == 200) {
                        val jsonResponse = try {
                            JSONObject(response.body()?.string().toString())
                        } catch (e: JSONException) {
                            return
                        }
                        // The parsed object is serialized again and mapped by Gson; a null data
                        // list throws on the !! below.
                        val card = gson.fromJson(jsonResponse.toString(), MindfullCard::class.java)
                        if (view != null) {
                            view!!.setupMindfull(card.data!!)
                        }
                    }
                }
            }

            // Failures are ignored, so the view receives no call.
            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {

            }

        })
    }
}
