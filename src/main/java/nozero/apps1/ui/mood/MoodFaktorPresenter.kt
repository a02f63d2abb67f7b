/*
 * Requests mood figures for a month, year and feeling and passes the parsed reply to the view. The
 * constructor prepares the API client when it is given a context. getStatistika shows a progress
 * dialog and sends the call with the stored token. Its callback hides the dialog first, then shows
 * the internet dialog on network failure or parses a 200 reply into MoodFrekuensi.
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
import nozero.apps1.data.model.mood.MoodFrekuensi
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MoodFaktorPresenter(mContext: Context?, mView: MoodFaktorContract.View, mActivity: Activity) : BasePresenter(),
    MoodFaktorContract.UserActionListener {

    private var context: Context? = mContext
    private var view: MoodFaktorContract.View? = mView
    private var activity: Activity = mActivity
    private var gson = Gson()

    init {
        if (mContext != null) {
            initClientInterface(mContext)
        }
    }

    override fun getStatistika(month: String, year: String, feeling: String) {
        view?.showProgressDialog(true)
        val params = HashMap<String, String>()
        params["month"] = month
        params["year"] = year
        params["feeling"] = feeling

        // Needs a non-null context or this throws. The token defaults to an empty string when none
        // is stored.
        ApiUrl.getApi2(context!!).getMoodInsight(Prefs.getString("token", ""), params).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    // Only exactly 200 is handled. A 204, though successful, ends with the dialog
                    // hidden and nothing shown.
                    if (response.code() == 200) {
                        val body = response.body()
                        val gson = Gson()
                        try {
                            // The body can be read only once. A missing body becomes the text
                            // "null", which JSONObject rejects, so control goes to the catch
                            // below.
                            val jsonObject = JSONObject(body?.string().toString())
                            val data: MoodFrekuensi = gson.fromJson(jsonObject.toString(), MoodFrekuensi::class.java)
                            view?.let {
                                it.setupData(data.data, feeling)
                            }
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            // Any read or parse error is shown to the user as the HTTP status
                            // message. The stack trace is logged only when Helper.isLog() is true.
                            Helper.showToast(context!!, response.message())
                        }
                    }
                }
            }
        })
    }

}
