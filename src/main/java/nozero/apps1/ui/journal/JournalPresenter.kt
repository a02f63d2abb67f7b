/*
 * Runs three independent requests for the journal tab, each sent with the stored token and mapped
 * by Gson after a JSONObject check. getDataCategoryJournal always gives the view a category list
 * and then either the progress data or a call to remove the progress display. getDataJournal
 * passes on the started journals, and getDataAccessKey, wrapped in a progress dialog, passes on
 * the access key. Unsuccessful replies go through onError, while parse errors show the internet
 * dialog for the first two requests and a toast for the key. Nothing orders the calls; each
 * callback touches only its own part of the view.
 */
package nozero.apps1.ui.journal

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.model.accesskey.AccessKey
import nozero.apps1.data.model.journal.JournalCategory
import nozero.apps1.data.model.journal.JournalIndex
import nozero.apps1.utils.Helper
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Loads the journal tab: the categories with the journal in progress, the journals the user has
 * started, and the history PIN state.
 */
class JournalPresenter(mContext: Context?, mView: JournalContract.View, mActivity: Activity) :
    BasePresenter(), JournalContract.UserActionListener {

    /**
     * The view and activity are nullable and read through ?., so callbacks that arrive with them
     * null skip their UI work.
     */
    private var context: Context? = mContext
    private var view: JournalContract.View? = mView
    private var activity: Activity? = mActivity
    private val gson = Gson()

    init {
        // The API client is prepared only when a context is passed; the request methods rely on
        // getApiClient() afterwards.
        mContext?.let { initClientInterface(it) }
    }

    override fun getDataCategoryJournal() {
        getApiClient().getJournalCategory(Prefs.getString("token", ""))
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (response.isSuccessful) {
                        // A successful reply with another code, such as 204, is ignored without
                        // any view call.
                        if (response.code() == 200) {
                            try {
                                val res = gson.fromJson(
                                    JSONObject(response.body()?.string().toString()).toString(),
                                    JournalCategory::class.java
                                )
                                // Null categories become an empty list, so the view is always
                                // asked to redraw the categories, even when there are none.
                                view?.setupCategoryJournal(res.data?.categories ?: listOf())
                                // The whole data object goes to the view when progress exists;
                                // otherwise the view is told to remove the progress display, so it
                                // follows each reload.
                                if (res.data?.progress != null) view?.setupProgressJournal(res.data)
                                else view?.setupRemoveProgressJournal()
                            } catch (e: Exception) {
                                if (Helper.isLog()) {
                                    e.printStackTrace()
                                    Log.e("Error Message", "$e")
                                }
                                // Parse failures here show the connection dialog rather than the
                                // toast the key request uses.
                                view?.showInternetDialog()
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

    override fun getDataJournal() {
        getApiClient().getJournalAll(Prefs.getString("token", ""))
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // Both checks sit in one test; the else branch repeats isSuccessful, so a
                    // successful non-200 reply reaches neither onError nor the view.
                    if (response.isSuccessful && response.code() == 200) {
                        try {
                            val res = gson.fromJson(
                                JSONObject(response.body()?.string().toString()).toString(),
                                JournalIndex::class.java
                            )
                            // Null data leaves the list as it was.
                            res.data?.let { view?.setupJournal(it) }
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", "$e")
                            }
                            view?.showInternetDialog()
                        }
                    } else if (!response.isSuccessful) onError(response)
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    view?.showInternetDialog()
                    if (Helper.isLog()) t.printStackTrace()
                    call.cancel()
                }
            })
    }

    /** The fragment opens the PIN screen or the history from the returned key. */
    override fun getDataAccessKey() {
        view?.showProgressDialog(true)
        getApiClient().getAccessKey(Prefs.getString("token", ""))
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // Hidden before any branch, so the dialog closes on every reply.
                    view?.showProgressDialog(false)
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                val res = gson.fromJson(
                                    JSONObject(response.body()?.string().toString()).toString(),
                                    AccessKey::class.java
                                )
                                view?.setupHistory(res)
                            } catch (e: Exception) {
                                if (Helper.isLog()) {
                                    e.printStackTrace()
                                    Log.e("Error Message", "$e")
                                }
                                // The toast shows the HTTP status message because the body could
                                // not be mapped.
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
     * Error replies are shown only while an activity is held; with a null activity nothing is
     * shown.
     */
    private fun onError(response: Response<ResponseBody>) {
        activity?.let { showErrorResponse(it, response) }
    }
}
