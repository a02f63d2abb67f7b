/*
 * Sends a meditation search to the API and turns the reply into calls on the view. The view passes
 * a search text to getSearchMeditation, which posts it with the stored token. On a 200 reply the
 * body is parsed with Gson and the result list goes back through setupSearchMeditation. Other
 * replies end in a logout alert, an error dialog or a toast, and a network failure asks the view
 * to show its internet dialog.
 */
package nozero.apps1.ui.meditation

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.model.meditation.SearchMeditation
import nozero.apps1.utils.Helper
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchMeditationPresenter(
    mContext: Context?,
    mView: SearchMeditationContract.View,
    mActivity: Activity
) : BasePresenter(), SearchMeditationContract.UserActionListener {

    private var activity: Activity? = null
    private var context: Context? = null
    private var view: SearchMeditationContract.View? = null

    private val gson: Gson

    /**
     * The API client is set up only when a context is given. The error paths below use context!!
     * for toasts and strings, so callers must pass a non-null context for them.
     */
    init {
        this.activity = mActivity
        if (mContext != null) {
            initClientInterface(mContext)
        }
        this.context = mContext
        this.view = mView
        this.gson = Gson()
    }

    override fun getSearchMeditation(text: String) {
        // The search text goes into the request map under the key text. The token is read from
        // Prefs under token and falls back to an empty string.
        val params = HashMap<String, String?>()
        params["text"] = text

        getApiClient().getMeditationSearch(Prefs.getString("token", ""),params)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    if (response.isSuccessful) {
                        // A successful code other than 200, such as 204, falls through with no
                        // view call and no message.
                        if (response.code() == 200) {
                            // The body can be read only once. A body that is not a JSON object
                            // throws into the catch below.
                            try {
                                val result = JSONObject(response.body()?.string().toString())
                                val data = gson.fromJson(
                                    result.toString(),
                                    SearchMeditation::class.java
                                )
                                view?.setupSearchMeditation(
                                    data.data
                                )
                            } catch (e: Exception) {
                                if (Helper.isLog()) {
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                                Helper.showToast(context!!, response.message())
                            }
                        }
                    } else {
                        // A 401 goes to the logout alert instead of the error dialog.
                        if (response.code() == 401) {
                            showLogoutAlert(activity!!)
                        } else {
                            if (Helper.isLog()) {
                                Log.e("Error Code", "" + response.code())
                            }
                            if (Helper.isLog()) {
                                Log.e("Error Body", "" + response.errorBody())
                            }
                            try {
                                // The dialog needs the error body to be a JSON object; anything
                                // else, such as an HTML gateway page, lands in the catch.
                                val result = JSONObject(response.errorBody()?.string().toString())
                                showErrorResponseDialog(activity!!, result)
                            } catch (e: Exception) {
                                if (Helper.isLog()) {
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                                Helper.showToast(
                                    context!!,
                                    context!!.getString(R.string.error_proses) + response.code()
                                )
                                // Example: a 504 with a non-JSON body shows the toast with 504
                                // appended and then the server connection dialog, while a 500 in
                                // the same case shows only the toast.
                                if (response.code() == 502 || response.code() == 504) {
                                    showConnectionFailedServerDialog(activity!!)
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
                    // The failure is reported once and the request is not retried.
                    call.cancel()
                }
            })
    }
}
