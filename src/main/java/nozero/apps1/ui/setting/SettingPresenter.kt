/*
 * Settings actions for the current user: clearing the counseling chat user on logout, reading the
 * user's app rating and sending a new one. getDataRating and sendRating follow the same pattern.
 * Each shows the progress dialog, sends the stored "token" with its request, and hides the dialog
 * in every callback. A network failure shows the internet dialog, and an unsuccessful reply goes
 * to showErrorResponse. Only the rating read hands a value back to the view.
 */
package nozero.apps1.ui.setting

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs
import com.qiscus.sdk.chat.core.QiscusCore
import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.model.view.UserRating
import nozero.apps1.utils.Helper
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Settings actions: leaving the counseling chat account on logout, reading the user's app rating
 * and sending a new one.
 */
class SettingPresenter(
    mContext: Context?,
    mView: SettingContract.View,
    mActivity: Activity
) : BasePresenter(), SettingContract.UserActionListener {
    private var context: Context? = mContext
    private var view: SettingContract.View? = mView
    private var activity: Activity = mActivity

    /**
     * The client interface is set up only when a context is given; both requests go through
     * getApiClient().
     */
    init {
        if (mContext != null) {
            initClientInterface(mContext)
        }
    }

    /**
     * Any exception from clearing the chat user is caught and logged only, so logout goes on.
     */
    override fun logoutQiscus() {
        try {
            QiscusCore.clearUser()
        } catch (e: Exception) {
            if (Helper.isLog()) e.printStackTrace()
        }
    }

    override fun getDataRating() {
        view?.showProgressDialog(true)
        getApiClient().getCurrentUser(Prefs.getString("token", ""))
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                    view?.showProgressDialog(false)
                    if (response.isSuccessful) {
                        // A successful reply with any code other than 200 closes the dialog and
                        // gives the view nothing.
                        if (response.code() == 200) {
                            try {
                                val resJson = JSONObject(response.body()?.string().toString())
                                // Only the "data" object of the current-user reply is mapped onto
                                // UserRating.
                                val rating = Gson().fromJson(resJson.get("data").toString(), UserRating::class.java)
                                // The rating reaches the view as text: "4" for a rating of 4, and
                                // "null" both when userRating is missing and when its rating is
                                // null, since a null Integer prints as "null".
                                view?.getRatingValue(
                                    if (rating.userRating == null) "null" else "${rating.userRating.rating}"
                                )
                            } catch (e: Exception) {
                                // A reply that cannot be parsed is only logged; the view gets no
                                // rating value.
                                if (Helper.isLog()) Log.e("Error Message", "" + e.message)
                            }
                        }
                    } else {
                        showErrorResponse(activity, response)
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    view?.showProgressDialog(false)
                    view?.showInternetDialog()
                    if (Helper.isLog()) t.printStackTrace()
                    call.cancel()
                }
            })
    }

    override fun sendRating(star: Float, feedback: String) {
        val json = JSONObject()
        json.put("rating", star)
        json.put("comment", feedback)
        // The org.json body is turned into a Gson JsonObject by reparsing its text, since the API
        // call takes that type.
        val gsonObj = JsonParser().parse(json.toString()) as JsonObject
        view?.showProgressDialog(true)
        getApiClient().ratingAplikasi(Prefs.getString("token", ""), gsonObj)
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                    view?.showProgressDialog(false)
                    if (response.isSuccessful) {
                        // A 200 reply only shows a toast; the view is not told the rating was
                        // saved.
                        if (response.code() == 200) Helper.showToast(context!!, "Success")
                    } else {
                        showErrorResponse(activity, response)
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    view?.showProgressDialog(false)
                    view?.showInternetDialog()
                    if (Helper.isLog()) t.printStackTrace()
                    call.cancel()
                }
            })
    }
}
