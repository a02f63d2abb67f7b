/*
 * Requests mood statistics for a month and year and hands the parsed MoodInsight data to the view.
 * The flow is a progress dialog on, the call sent with the stored token, and the dialog off in
 * either callback. A network failure shows the internet dialog, and only a 200 reply is parsed.
 * Parse errors here are only logged, not shown.
 */
package nozero.apps1.ui.mood

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs

import java.util.HashMap

import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.model.mood.MoodInsight
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MoodInsightPresenter(mContext: Context?, mView: MoodInsightContract.View, mActivity: Activity) : BasePresenter(),
    MoodInsightContract.UserActionListener {

    private var context: Context? = mContext
    private var view: MoodInsightContract.View? = mView
    private var activity: Activity = mActivity
    private var gson = Gson()

    init {
        if (mContext != null) {
            initClientInterface(mContext)
        }
    }

    override fun getStatistika(month: String, year: String) {
        view?.showProgressDialog(true)
        val params = HashMap<String, String>()
        params["month"] = month
        params["year"] = year

        // A null context throws here, since the constructor skips client setup in that case.
        ApiUrl.getApi2(context!!).getMoodStatistika(Prefs.getString("token", ""), params).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    // Other successful codes such as 204 leave the screen with the dialog hidden
                    // and no data.
                    if (response.code() == 200) {
                        val gson = Gson()
                        try {
                            val body = response.body()
                            // The body is read once into a string. A missing body yields the text
                            // "null", which JSONObject rejects, sending control to the catch.
                            val jsonObject = JSONObject(body?.string().toString())
                            val data: MoodInsight = gson.fromJson(jsonObject.toString(), MoodInsight::class.java)
                            view?.let {
                                // A ParseException thrown by setupData is also caught below.
                                it.setupData(data.data)
                            }
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                        }
                    }
                }
            }
        })
    }

}
