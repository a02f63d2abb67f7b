/*
 * Runs a journal title search against the API and passes the parsed results to a view. The keyword
 * and the stored token go into an enqueued call, so the outcome arrives later in onResponse or
 * onFailure. A 200 body is parsed into JournalIndex and its data is handed to setupSearchJournal.
 * A 401 brings up the logout alert, other error codes show a dialog or a toast, and a network
 * failure asks the view for its internet dialog.
 */
package nozero.apps1.ui.journal

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs

import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.model.journal.JournalIndex
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchJournalPresenter(private var context: Context?, mView: SearchJournalContract.View, private var activity: Activity) : BasePresenter(), SearchJournalContract.UserActionListener {

    /**
     * Nullable, so every view callback here goes through a safe call.
     */
    private var view: SearchJournalContract.View? = mView

    private var gson: Gson

    init {
        // Client setup runs only when a context was given; with a null context, the later
        // context!! calls throw.
        context?.let { initClientInterface(it) }
        gson = Gson()
    }

    override fun getSearchJournal(keyword : String) {
        val param = HashMap<String, String>()
        param["title"] = keyword

        val apiService = ApiUrl.getApi2(context!!)
        apiService.getJournalSearch(Prefs.getString("token", ""), param)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    when {
                        // isSuccessful covers every 2xx code, but only 200 is acted on, so other
                        // success codes end with nothing shown.
                        response.isSuccessful -> when (response.code()) {
                            200 -> {
                                try {
                                    // A null body turns into the text null, which makes JSONObject
                                    // throw; the catch then shows a toast with the HTTP message.
                                    val responseJSON = JSONObject(response.body()?.string().toString())
                                    val obj = gson.fromJson(responseJSON.toString(), JournalIndex::class.java)
                                    // A parsed response without data leaves the view untouched.
                                    obj.data?.let { data ->
                                        view?.setupSearchJournal(data)
                                    }
                                } catch (e: Exception) {
                                    if (Helper.isLog()) {
                                        e.printStackTrace()
                                        Log.e("Error Message", e.toString())
                                    }
                                    Helper.showToast(context!!, response.message())
                                }
                            }
                        }
                        // Reached only for unsuccessful responses, because the first branch takes
                        // every success code.
                        response.code() == 401 -> showLogoutAlert(activity)
                        else -> {
                            if (Helper.isLog()){
                                Log.e("Error Code", response.code().toString())
                            }
                            if (Helper.isLog()) {
                                Log.e("Error Body", response.errorBody().toString())
                            }
                            try {
                                // An error body that is not valid JSON, or is missing, goes to the
                                // catch below instead of the dialog.
                                val errorFull = JSONObject(response.errorBody()?.string().toString())

                                showErrorResponseDialog(activity, errorFull)
                            } catch (e: Exception) {
                                if (Helper.isLog()) {
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                                Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code().toString())

                                // Codes 502 and 504 get the server connection dialog as well, but
                                // only when their error body could not be parsed.
                                if (response.code() == 502 || response.code() == 504) {
                                    showConnectionFailedServerDialog(activity)
                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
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
