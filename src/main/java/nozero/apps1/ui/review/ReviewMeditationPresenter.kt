/*
 * Sends a feature review, looks up the id of the newest review for a feature type, and submits an
 * app rating, passing results back to the review view. Each method enqueues an asynchronous
 * Retrofit call that carries the token stored in Prefs under "token", which falls back to an empty
 * string. Results arrive in callbacks on the shared view and activity. For sendReview and
 * sendRating, a 401 opens the logout alert, and other failures parse the JSON error body into a
 * dialog or fall back to a status-code toast. getLastReview reports nothing to the user and only
 * logs.
 */
package nozero.apps1.ui.review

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
import nozero.apps1.data.model.auth.ErrorResponse
import nozero.apps1.utils.Helper

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The view is held as nullable, and every callback reaches it through safe calls.
 */
class ReviewMeditationPresenter(mContext: Context?, mView: ReviewMeditationContract.View, mActivity: Activity) : BasePresenter(), ReviewMeditationContract.UserActionListener{
    private val context: Context?
    private var view: ReviewMeditationContract.View? = null
    private val activity: Activity
    private val gson: Gson

    init {
        this.context = mContext
        this.view = mView
        this.activity = mActivity
        this.gson = Gson()

        // The context must be non-null, or construction throws. apiClient is used only by
        // sendRating, while the other two methods build their client from getApi2.
        apiClient = ApiUrl.getApi(context!!)
    }

    /**
     * Parts are sent as text/plain. Star is sent as its decimal text, so 4 becomes "4". The
     * review, pills and counselingCategory parts are left out entirely when their argument is
     * null, rather than being sent empty.
     */
    override fun sendReview(type: String, id: String, star: Int, comment: String?, pills: String?, counselingCategory: String?) {
        view?.showProgressDialog(true)

        val params = HashMap<String, RequestBody>()
        params["featureType"] = type.toRequestBody("text/plain".toMediaTypeOrNull())
        params["featureId"] = id.toRequestBody("text/plain".toMediaTypeOrNull())
        params["star"] = star.toString().toRequestBody("text/plain".toMediaTypeOrNull())
        if (comment != null) params["review"] = comment.toRequestBody("text/plain".toMediaTypeOrNull())
        if (pills != null) params["pills"] = pills.toRequestBody("text/plain".toMediaTypeOrNull())
        if (counselingCategory != null) params["counselingCategory"] = counselingCategory.toRequestBody("text/plain".toMediaTypeOrNull())

        ApiUrl.getApi2(context!!).postReview(Prefs.getString("token", ""), params).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    // Only a 200 closes the review screen. Another success code, such as 201, just
                    // hides the progress dialog.
                    if (response.code() == 200) {
                        view?.finishReview()
                    }
                } else {
                    if (response.code() == 401) {
                        showLogoutAlert(activity)
                    } else {
                        if (Helper.isLog()) Log.e("Error Code", response.code().toString())
                        if (Helper.isLog()) Log.e("Error Body", response.errorBody().toString())
                        try {
                            // A null error body turns into the text "null". That is not a JSON
                            // object, so it throws and falls through to the toast branch below.
                            val jsonObject = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity, jsonObject)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            // The toast is the error_proses string with the status code appended.
                            // For example, a 500 ends the message with "500".
                            Helper.showToast(context!!, "${context!!.getString(R.string.error_proses)}${response.code()}")
                            // Gateway errors 502 and 504 also open the server-connection dialog on
                            // top of the toast.
                            if (response.code() == 502 || response.code() == 504) {
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }
            }

            // A network failure only hides the progress dialog and logs. No message is shown to
            // the user.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * The meditation call is the default. "journal" and "journey" replace it before enqueueing, so
     * only one request is ever sent. Any other type falls back to meditation.
     */
    override fun getLastReview(type: String) {
        var result = ApiUrl.getApi2(context!!).getReviewMeditation(Prefs.getString("token", ""))

        if (type == "journal") {
            result = ApiUrl.getApi2(context!!).getReviewJournal(Prefs.getString("token", ""))
        } else if (type == "journey") {
            result = ApiUrl.getApi2(context!!).getReviewJourney(Prefs.getString("token", ""))
        }

        result.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            val jsonObject = JSONObject(response.body()?.string().toString())
                            val array = jsonObject.getJSONArray("data")
                            val list = mutableListOf<JSONObject>()
                            for (i in 0 until array.length()) { list.add(array.getJSONObject(i)) }
                            // Newest review first
                            list.sortWith(Comparator { m, n -> n.getString("updatedAt").compareTo(m.getString("updatedAt")) })

                            // An empty data array makes list[0] throw. The exception is caught and
                            // only logged, so setupId is not called.
                            view?.setupId(list[0]["id"].toString())
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * The JSON is built with org.json and then reparsed into a Gson JsonObject for the API call. A
     * star of 4.5 is sent as the number 4.5 under "rating".
     */
    override fun sendRating(star: Float, feedback: String) {
        val obj = JSONObject()
        obj.put("rating", star)
        obj.put("comment", feedback)
        val jsonObject = JsonParser().parse(obj.toString()) as JsonObject

        view?.showProgressDialog(true)
        apiClient.ratingAplikasi(Prefs.getString("token", ""), jsonObject).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        // Success is confirmed only by a fixed toast. Nothing is called on the
                        // view.
                        Helper.showToast(context!!, "Success")
                    }
                } else {
                    if (response.code() == 401) {
                        showLogoutAlert(activity)
                    } else {
                        if (Helper.isLog()) Log.e("Error Code", response.code().toString())
                        if (Helper.isLog()) Log.e("Error Body", response.errorBody().toString())
                        try {
                            val jsonObject = JSONObject(response.errorBody()?.string().toString())
                            // The error body is parsed twice: once as org.json for the dialog, and
                            // once through Gson into ErrorResponse to read its message.
                            val errorBadge = Gson().fromJson(jsonObject.toString(), ErrorResponse::class.java)
                            // An error whose message matches dialog_fail_response_payment shows no
                            // dialog at all. A null message throws here and lands in the toast
                            // branch.
                            if (errorBadge.message!! != context!!.resources.getString(R.string.dialog_fail_response_payment)) {
                                showErrorResponseDialog(activity, jsonObject)
                            }
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }

                            Helper.showToast(context!!, "${context!!.getString(R.string.error_proses)}${response.code()}")
                            if (response.code() == 502 || response.code() == 504) {
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }
            }

            // As in sendReview, a transport failure only hides the progress dialog and logs when
            // logging is enabled.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                if (Helper.isLog()){
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }
}
