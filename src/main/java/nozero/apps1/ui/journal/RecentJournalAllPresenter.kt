/*
 * Fetches the journal list over Retrofit for RecentJournalAllActivity and hands the parsed data
 * back through the contract's View. getRecentJournal shows the progress dialog and enqueues the
 * request with the stored token. The callback hides the dialog, then either parses a 200 body with
 * Gson or logs the failure.
 */
package nozero.apps1.ui.journal

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.api.ClientInterface
import nozero.apps1.data.model.journal.JournalIndex
import nozero.apps1.utils.Helper
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RecentJournalAllPresenter(
    mContext: Context?,
    mView: RecentJournalAllContract.View,
    mActivity: Activity
) : BasePresenter(), RecentJournalAllContract.UserActionListener {

    private var context: Context? = mContext
    private var view: RecentJournalAllContract.View? = mView
    private var activity: Activity? = mActivity

    init {
        // The client interface is initialised only when a context was supplied.
        mContext?.let { initClientInterface(it) }
    }

    private val gson = Gson()

    override fun getRecentJournal() {

        view?.showProgressDialog(true)

        val apiInterface2: ClientInterface = ApiUrl.getApi2(context!!)

        apiInterface2.getJournalAll(Prefs.getString("token", ""))
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // Hidden first so the dialog closes for every response, including non-200 ones
                    // that are otherwise ignored.
                    view?.showProgressDialog(false)

                    if (response.isSuccessful) {
                        if (response.code() == 200) {


                            try {
                                // The body is read once as text and passed through JSONObject
                                // before Gson. A null body becomes the text "null", which
                                // JSONObject rejects, so control goes to the catch.
                                val json = JSONObject(response.body()?.string().toString())
                                gson.fromJson(json.toString(), JournalIndex::class.java).apply {
                                    // When data is null the view is never called, so the screen
                                    // keeps its previous list.
                                    data?.let {
                                        view?.setupRecentJournal(it)
                                    }
                                }
                            } catch (e: Exception) {
                                if (Helper.isLog()) {
                                    e.printStackTrace()
                                    Log.e("Error Message", "$e")
                                }

                                // The toast shows the HTTP reason phrase, not the exception text.
                                Helper.showToast(context!!, response.message())
                            }

                        }

                    }

                }

                override fun onFailure(
                    call: Call<ResponseBody>,
                    t: Throwable
                ) {
                    view?.showProgressDialog(false)

                    // Errors are logged only when Helper.isLog() returns true; no toast or dialog
                    // is shown on failure.
                    if (Helper.isLog()) {
                        t.printStackTrace()
                        Log.e("Error Message", "$t")
                    }
                    call.cancel()
                }

            })

    }

}
