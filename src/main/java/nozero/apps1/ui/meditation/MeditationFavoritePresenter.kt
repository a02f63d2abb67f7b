/*
 * Requests one page of favorite meditations from the API with the stored token and sends the
 * parsed result back to the view. A 200 response is parsed with Gson into
 * FavoriteMeditationResponse, and its data and lastPage go to setupFavoriteMeditation. A 401 shows
 * a logout alert. Other errors try to show the server's JSON error and otherwise fall back to a
 * toast, plus a server-connection dialog for 502 or 504. On a network failure the view shows its
 * internet dialog. Paging is driven by the view, which calls this again for the next page.
 */
package nozero.apps1.ui.meditation

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs

import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.model.response.FavoriteMeditationResponse
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MeditationFavoritePresenter(
    mContext: Context?,
    mView: MeditationFavoriteContract.View,
    mActivity: Activity
) : BasePresenter(), MeditationFavoriteContract.UserActionListener {

    private val context: Context? = mContext
    private val view: MeditationFavoriteContract.View = mView
    private val activity: Activity = mActivity
    private val gson: Gson

    /**
     * With a null context, initClientInterface is skipped.
     */
    init {
        if (mContext != null)
            initClientInterface(mContext)
        gson = Gson()
    }

    override fun getFavoriteMeditation(page: Int) {
        val params = HashMap<String, String>()
        // The page number is sent as the string value of the "page" parameter.
        params["page"] = "$page"
        // The token comes from Prefs under "token", with an empty string when none is stored.
        getApiClient().getClassFavorite(Prefs.getString("token", ""), params).enqueue(object :
            Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>,
            ) {
                if (response.isSuccessful) {
                    // A successful response whose code is not 200 reaches neither branch, so the
                    // view gets no callback and no further page is requested.
                    if (response.code() == 200) {
                        // Invalid JSON, or a null pagination, data or lastPage hitting a !!, lands
                        // in the catch below, which shows the HTTP message as a toast.
                        try {
                            val jsonObject = JSONObject("${response.body()?.string()}")
                            val getResponse =
                                gson.fromJson(jsonObject.toString(),
                                    FavoriteMeditationResponse::class.java)
                            view?.setupFavoriteMeditation(getResponse.pagination!!.data!!,
                                getResponse.pagination!!.lastPage!!)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            // context!! throws if the presenter was built with a null context.
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else {
                    if (response.code() == 401) {
                        showLogoutAlert(activity)
                    } else {
                        if (Helper.isLog()) {
                            Log.e("Error Code", "${response.code()}")
                        }
                        if (Helper.isLog()) {
                            Log.e("Error Body", "${response.errorBody()}")
                        }

                        try {
                            // An error body that is not valid JSON falls through to the catch,
                            // which shows a toast with the status code.
                            val jsonObject = JSONObject("${response.errorBody()?.string()}")

                            showErrorResponseDialog(activity, jsonObject)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!,
                                context.getString(R.string.error_proses) + response.code())

                            // This check runs only in the fallback path, so a 502 or 504 whose
                            // body parsed as JSON shows only the error response dialog.
                            if (response.code() == 502 || response.code() == 504) {
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }
            }

            override fun onFailure(
                call: Call<ResponseBody>,
                t: Throwable,
            ) {
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                // The failed call is cancelled after the dialog is shown and the error is logged.
                call.cancel()
            }

        })
    }

}
