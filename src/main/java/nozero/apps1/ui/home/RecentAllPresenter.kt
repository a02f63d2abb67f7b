/*
 * Fetches one page of the full recent-meditation list and passes its data to the view.
 * initClientInterface runs only when a context is supplied, and getRecent relies on the API client
 * it sets up. Each call shows a progress indicator and enqueues an asynchronous request with the
 * stored token. Both callbacks hide the indicator; a failure then shows the connection dialog,
 * while a 200 response is parsed into MeditationRecentAll and handed to setupRecent.
 */
package nozero.apps1.ui.home

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs

import nozero.apps1.base.BasePresenter
import nozero.apps1.data.model.meditation.MeditationRecentAll
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RecentAllPresenter(
        mContext: Context?,
        mView: RecentAllContract.View, mActivity: Activity
) : BasePresenter(), RecentAllContract.UserActionListener {
    private val context = mContext
    private val view = mView
    private val activity = mActivity

    init {
        mContext?.let { initClientInterface(it) }
    }

    private val gson: Gson = Gson()
    override fun getRecent(page: String) {
        view?.showProgressDialog(true)
        // The query always asks for all items, ten per page; page is forwarded unchanged.
        val map: HashMap<String, String> = HashMap()
        map["all"] = "true"
        map["page"] = page
        map["limit"] = "10"
        getApiClient().getAllRecent(Prefs.getString("token", ""), map).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful && response.code() == 200) {
                    val _responeBody: ResponseBody?
                    _responeBody = response.body()
                    try {
                        // The body is read once as a string and parsed as JSON before Gson maps
                        // it. A null or malformed body, or a null result, ends in the catch, which
                        // logs only when Helper.isLog() is true, so the view then gets no update.
                        val json = JSONObject(_responeBody?.string().toString());
                        val recent = gson.fromJson(json.toString(), MeditationRecentAll::class.java)
                        view?.setupRecent(recent.data)
                    } catch (e: Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", e.toString())
                        }
                    }
                }
            }

        })
    }

}
