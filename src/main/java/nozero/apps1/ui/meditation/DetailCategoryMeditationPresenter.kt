/*
 * Loads the meditation classes of one category and shows them on the category detail screen.
 * getDataDetailCategoryMeditation requests the category with the token saved in Prefs, takes the
 * classesMeditasi list of the first category in the response, and passes that same list to both
 * the regular and the recommendation setters. Error codes are handled the same way as in the
 * purchase presenter: 401 brings up the logout alert, a JSON error body opens the error dialog,
 * and any other case gets a toast. A transport failure shows the internet dialog.
 */
package nozero.apps1.ui.meditation

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.model.meditation.CategoryMeditationResponse
import nozero.apps1.ui.meditation.DetailCategoryMeditationContract.UserActionListener
import nozero.apps1.ui.meditation.DetailCategoryMeditationContract.View
import nozero.apps1.utils.Helper
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DetailCategoryMeditationPresenter(
    mContext: Context?,
    mView: View,
    mActivity: Activity
) : BasePresenter(), UserActionListener {
    private var context = mContext
    private var view: View? = mView
    private var activity: Activity

    private var gson: Gson

    init {
        activity = mActivity

        if (mContext != null) {
            initClientInterface(mContext)
        }
        gson = Gson()
    }

    /**
     * No progress dialog is shown for this request; the token defaults to an empty string when
     * none is saved.
     */
    override fun getDataDetailCategoryMeditation(category: String) {
        apiClient.getMeditationCategory(
            Prefs.getString("token", ""), "" + category).enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                if (response.isSuccessful) {
                    // Only code 200 is parsed; any other 2xx code changes nothing on screen.
                    if (response.code() == 200) {

                        // This parse sits inside the try, so a body that is not a JSON object is
                        // caught here.
                        try {
                            // A null body turns into the string "null", which JSONObject rejects,
                            // so the catch below takes it.
                            val jsonRESULTS = JSONObject(response.body()?.string().toString())
                            val categories = gson.fromJson(
                                jsonRESULTS.toString(), CategoryMeditationResponse::class.java
                            ).data
                            // Only the first category is used. A null or empty data list throws
                            // here, and the empty catch leaves both views unchanged.
                            val list = categories!![0].classesMeditasi

                            // Both sections receive the identical list, so regular and recommended
                            // entries show the same classes.
                            view?.run {
                                setRegularMeditation(list)
                                setRecommendationMeditation(list)
                            }
                        } catch (e: Exception) {
                        }

                    }

                } else {
                    // An HTTP 401 brings up the logout alert; any other error code tries the error
                    // body below.
                    if (response.code() == 401) {
                        showLogoutAlert(activity)
                    } else {
                        if (Helper.isLog()) Log.e(
                            "Error Code", response.code().toString()
                        )

                        if (Helper.isLog()) Log.e(
                            "Error Body", response.errorBody().toString()
                        )

                        try {
                            val jsonObject =
                                JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(
                                activity, jsonObject
                            )
                        } catch (e: Exception) {
                            if (Helper.isLog()) Log.e(
                                "Error Message", e.toString()
                            )

                            Helper.showToast(
                                context!!, context!!.getString(
                                    R.string.error_proses
                                ) + response.code()
                            )

                            // The 502 and 504 server dialog appears only when the error body could
                            // not be parsed as JSON.
                            if (response.code() == 502 || response.code() == 504) {
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }

                }
            }

            override fun onFailure(
                call: Call<ResponseBody?>,
                t: Throwable
            ) {
                // A transport failure, with no HTTP response at all, only shows the internet
                // dialog, since no progress dialog was opened.
                view?.showInternetDialog()

                if (Helper.isLog()) Log.e("Error Message", t.toString())

                call.cancel()
            }

        })
    }
}
