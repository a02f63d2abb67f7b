/*
 * Fetches the reactions a finished journal holds and sends back the edited set, each as a Retrofit
 * call carrying the stored token. getHistoryFinishReaction maps the reply to JournalFinishReaction
 * and passes only its first data entry to the view. editHistoryReaction wraps all edited details
 * under one "details" key and passes the parsed JournalEditReaction on. Both callbacks handle
 * errors the same way: unsuccessful replies go to onError, an unreadable successful body ends in a
 * toast of the HTTP message, and a network failure opens the internet dialog.
 */
package nozero.apps1.ui.journal

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.pixplicity.easyprefs.library.Prefs
import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.model.journal.JournalEditReaction
import nozero.apps1.data.model.journal.JournalFinishReaction
import nozero.apps1.utils.Helper
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Loads a finished journal's answers for editing and saves the edited answers in one request.
 */
class EditHistoryJournalPresenter(
    mContext: Context?,
    mView: EditHistoryJournalContract.View,
    mActivity: Activity
) : BasePresenter(), EditHistoryJournalContract.UserActionListener {

    /**
     * Held as nullable fields and read through ?., so a callback that arrives with a null view
     * does no UI work.
     */
    private var context: Context? = mContext
    private var view: EditHistoryJournalContract.View? = mView
    private var activity: Activity? = mActivity
    private val gson = Gson()

    init {
        // The API client is prepared only when a context is passed; every request below goes
        // through getApiClient().
        mContext?.let { initClientInterface(it) }
    }

    override fun getHistoryFinishReaction(journalId: String) {
        getApiClient().getHistoryReaction(Prefs.getString("token", ""), journalId)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (response.isSuccessful) {
                        // A successful status other than 200, such as 204, falls through with no
                        // view call and no message.
                        if (response.code() == 200) {
                            try {
                                // The body is read once as text and checked by JSONObject before
                                // Gson maps it; a missing body becomes the text "null", which
                                // JSONObject rejects, so it lands in the catch.
                                val data = gson.fromJson(
                                    JSONObject(response.body()?.string().toString()).toString(),
                                    JournalFinishReaction::class.java
                                ).data
                                // Only the first entry is shown; a null or empty data list leads
                                // to no setupHistory call.
                                data?.firstOrNull()?.let { view?.setupHistory(it) }
                            } catch (e: Exception) {
                                if (Helper.isLog()) {
                                    e.printStackTrace()
                                    Log.e("Error Message", "$e")
                                }
                                Helper.showToast(context!!, response.message())
                            }
                        }
                    } else onError(response)
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    view?.showInternetDialog()
                    if (Helper.isLog()) t.printStackTrace()
                    call.cancel()
                }
            })
    }

    /**
     * Sends every page's reactions, e.g. {"details":[{"id":"d1","reactions":[{"reaction":"x",
     * "journalOptionId":null,...}]}]}.
     */
    override fun editHistoryReaction(data: ArrayList<JournalFinishReaction.Data.Detail>) {
        // The dialog is hidden first in both onResponse and onFailure, so every outcome closes it.
        view?.showProgressDialog(true)
        val body = JsonObject()
        // Gson turns the whole list into one JSON array, so all pages go in this single request.
        body.add("details", gson.toJsonTree(data))
        getApiClient().editHistoryJournal(Prefs.getString("token", ""), body)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    view?.showProgressDialog(false)
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                val res = gson.fromJson(
                                    JSONObject(response.body()?.string().toString()).toString(),
                                    JournalEditReaction::class.java
                                )
                                view?.successEditHistory(res)
                            } catch (e: Exception) {
                                if (Helper.isLog()) {
                                    e.printStackTrace()
                                    Log.e("Error Message", "$e")
                                }
                                Helper.showToast(context!!, response.message())
                            }
                        }
                    } else onError(response)
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    view?.showProgressDialog(false)
                    view?.showInternetDialog()
                    if (Helper.isLog()) t.printStackTrace()
                    call.cancel()
                }
            })
    }

    /**
     * Error replies are shown through the base presenter only while an activity is held; with a
     * null activity they are dropped.
     */
    private fun onError(response: Response<ResponseBody>) {
        activity?.let { showErrorResponse(it, response) }
    }
}
