/*
 * Builds a JSON body with the rating and comment and posts it with the stored token. A progress
 * dialog covers the request. A 200 reply closes the screen through finishFeedback, error codes go
 * to showErrorResponse, and network failures show the internet dialog.
 */
package nozero.apps1.ui.setting

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs
import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.utils.Helper
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Sends the star rating with the written feedback. */
class FeedbackPresenter(
    mContext: Context?,
    mView: FeedbackContract.View,
    mActivity: Activity
) : BasePresenter(), FeedbackContract.UserActionListener {
    private var context: Context? = mContext
    private var view: FeedbackContract.View? = mView
    private var activity: Activity = mActivity

    /**
     * getApiClient in sendRating depends on this setup, which only runs when a context is given.
     */
    init {
        if (mContext != null) {
            initClientInterface(mContext)
        }
    }

    override fun sendRating(star: Float, feedback: String) {
        val json = JSONObject()
        json.put("rating", star)
        json.put("comment", feedback)
        // The org.json object is parsed again into a Gson JsonObject, the type ratingAplikasi
        // takes. For example, 4.5 stars give {"rating":4.5,"comment":"…"}.
        val gsonObj = JsonParser().parse(json.toString()) as JsonObject
        view?.showProgressDialog(true)
        getApiClient().ratingAplikasi(Prefs.getString("token", ""), gsonObj)
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                    view?.showProgressDialog(false)
                    if (response.isSuccessful) {
                        // Any other success code, such as 204, only hides the progress dialog and
                        // leaves the screen open.
                        if (response.code() == 200) view?.finishFeedback()
                    } else {
                        showErrorResponse(activity, response)
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    view?.showProgressDialog(false)
                    view?.showInternetDialog()
                    if (Helper.isLog()) t.printStackTrace()
                    // Cancels the failed call as well as hiding the progress dialog and showing
                    // the dialog.
                    call.cancel()
                }
            })
    }
}
