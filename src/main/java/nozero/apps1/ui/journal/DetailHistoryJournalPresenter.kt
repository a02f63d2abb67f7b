/*
 * Runs the history screen's two Retrofit calls, each authorised with the saved "token" pref, and
 * reports results through Contract.View. Reaction loading uses the client set up in init, while
 * deletion goes through ApiUrl.getApi2. Both calls handle errors the same way: 401 brings up the
 * logout alert; other errors try to show the JSON error body in a dialog and fall back to a toast
 * plus, for 502 or 504, a server-connection dialog. Only deletion shows and hides the progress
 * dialog.
 */
package nozero.apps1.ui.journal

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs

import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.model.journal.JournalHistory
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Context is used for client setup and toasts; activity is the host for the dialogs from
 * BasePresenter.
 */
class DetailHistoryJournalPresenter(mContext: Context?, mView: DetailHistoryJournalContract.View, mActivity: Activity): BasePresenter(), DetailHistoryJournalContract.UserActionListener {
    private var context: Context? = mContext
    private var view: DetailHistoryJournalContract.View? = mView
    private var activity: Activity? = mActivity
    private val gson = Gson()

    init {
        // The client is initialised only when a context is given, and getHistoryReaction relies on
        // it.
        context?.let { initClientInterface(it) }
    }

    override fun getHistoryReaction(journalId: String) {
        getApiClient().getHistoryReaction(Prefs.getString("token", ""), journalId).enqueue(object :
            Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    // Only 200 is processed; any other 2xx code passes with no callback at all.
                    if (response.code() == 200) {
                        try {
                            // A null or non-object body makes JSONObject throw, which ends in the
                            // catch and a toast.
                            val jsonRESULTS = JSONObject(response.body()?.string().toString())
                            // parsing result
                            val data = gson.fromJson(jsonRESULTS.toString(), JournalHistory::class.java).data
                            // Only the first history entry is shown; an empty list makes first()
                            // throw, which leads to the toast with response.message().
                            data?.first()?.let {
                                view?.setupHistory(it)
                            }
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", "" + e.message)
                            }
                            Helper.showToast(context!!, response.message())
                        }

                    }
                } else {
                    // An expired or rejected token leads to the logout alert instead of an error
                    // dialog.
                    if (response.code() == 401) {
                        showLogoutAlert(activity!!)
                    } else {
                        if (Helper.isLog())
                            Log.e("Error Code", "" + response.code())
                        if (Helper.isLog())
                            Log.e("Error Body", "" + response.errorBody().toString())
                        try {
                            val jsObjError = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity!!, jsObjError)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", "" + e.message)
                            }
                            Helper.showToast(
                                context!!,
                                context!!.getString(R.string.error_proses) + response.code().toString()
                            )
                            // The server-connection dialog appears only when the error body could
                            // not be parsed as JSON.
                            if (response.code() == 502 || response.code() == 504) {
                                showConnectionFailedServerDialog(activity!!)
                            }
                        }

                    }

                }
            }

            // Transport failures, not HTTP errors, come here; no progress dialog was shown, so
            // only the connection dialog appears.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", "" + t.message)
                }
                call.cancel()
            }
        })
    }

    override fun deleteHistory(historyId: String) {
        // Shown before the call; both onResponse and onFailure hide it first.
        view?.showProgressDialog(true)
        val params = JSONObject()
        params.put("historyId", historyId)

        // Builds {"historyId": id} with org.json and reparses it into a Gson JsonObject, the type
        // the endpoint takes as its body.
        val jsObject = JsonParser().parse(params.toString()) as JsonObject

        ApiUrl.getApi2(context!!).deleteHistoryJournal(
            Prefs.getString("token", ""), jsObject
        ).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                view?.showProgressDialog(false)

                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        // Parse errors are swallowed by runCatching, so the body's content has no
                        // effect on the success path.
                        val jsonRESULTS = runCatching { JSONObject(response.body()?.string().toString()) }.getOrNull()
                        try {
                            // Any 200 counts as a successful delete and makes the activity finish
                            // with "isDeleted".
                            view?.successDeleteHistory()
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", "" + e.message)
                            }
                        }

                    }
                } else {
                    // From here the same error path as getHistoryReaction applies.
                    if (response.code() == 401) {
                        showLogoutAlert(activity!!)
                    } else {
                        if (Helper.isLog())
                            Log.e("Error Code", "" + response.code())
                        if (Helper.isLog())
                            Log.e("Error Body", "" + response.errorBody().toString())
                        try {
                            val jsObjError = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity!!, jsObjError)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", "" + e.message)
                            }
                            Helper.showToast(
                                context!!,
                                context!!.getString(R.string.error_proses) + response.code().toString()
                            )
                            if (response.code() == 502 || response.code() == 504) {
                                showConnectionFailedServerDialog(activity!!)
                            }
                        }

                    }

                }
            }

            // The progress dialog is hidden before the connection dialog so the two do not stack.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", "" + t.message)
                }
                call.cancel()
            }
        })
    }
}
