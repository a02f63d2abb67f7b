/*
 * Sends a feature review and an app rating to the server and looks up the id of the latest review,
 * reporting progress and results to the view. The constructor keeps the context, view and
 * activity, and init sets the inherited apiClient, which only sendRating uses. sendReview and
 * getLastReview build their calls from ApiUrl.getApi2 instead. Every request carries the stored
 * "token" preference and is enqueued asynchronously. The error path for sendReview and sendRating
 * is the same: 401 shows a logout alert, a JSON error body opens an error dialog, and anything
 * else falls back to a toast.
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

class ReviewJournalPresenter(mContext: Context?, mView: ReviewJournalContract.View, mActivity: Activity) : BasePresenter(),
    ReviewJournalContract.UserActionListener {

    private var context: Context? = mContext
    private var view: ReviewJournalContract.View? = mView
    private var activity: Activity? = mActivity
    private val gson: Gson = Gson()

    init {
        // This must run before sendRating, which uses apiClient. A null context passed to the
        // constructor throws here, so the presenter is never created.
        apiClient = ApiUrl.getApi(context!!)
    }

    override fun sendReview(
        type: String,
        id: String,
        star: Int,
        comment: String?,
        pills: String?,
        counselingCategory: String?
    ) {
        view?.showProgressDialog(true)
        // Each entry becomes a text/plain part named by its key. Null optional fields are left
        // out, so the smallest request has only featureType, featureId and star; for example, a
        // star of 4 is sent as the text "4".
        val params = HashMap<String, RequestBody>()
        params["featureType"] = type.toRequestBody("text/plain".toMediaTypeOrNull())
        params["featureId"] = id.toRequestBody("text/plain".toMediaTypeOrNull())
        params["star"] = "$star".toRequestBody("text/plain".toMediaTypeOrNull())
        if (comment != null)params["review"] = comment.toRequestBody("text/plain".toMediaTypeOrNull())
        if (pills != null)params["pills"] = pills.toRequestBody("text/plain".toMediaTypeOrNull())
        if (counselingCategory != null)params["counselingCategory"] = counselingCategory.toRequestBody("text/plain".toMediaTypeOrNull())
        // If no token has been stored, an empty string is sent as the token.
        ApiUrl.getApi2(context!!).postReview(Prefs.getString("token", ""), params
        ).enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                view?.showProgressDialog(false)
                // Any 2xx response hides the dialog, but only 200 calls finishReview; a 201, for
                // example, ends with nothing shown.
                if (response.isSuccessful) {
                    when (response.code()) {
                        200 -> {
                            view?.finishReview()
                        }
                    }
                } else {
                    // A 401 skips reading the error body and goes straight to the logout alert.
                    if (response.code() == 401) {
                        showLogoutAlert(activity!!)
                    } else {
                        if (Helper.isLog()) {
                            Log.e("Error Code", response.code().toString())
                            Log.e("Error Body", response.errorBody().toString())
                        }
                        try {
                            // If errorBody() is null, the text "null" reaches JSONObject, which
                            // throws. Control then drops into the catch branch, just as it does
                            // for a body that is not JSON.
                            val json = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity!!,json)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            // The status code is appended to the error_proses text, so a 500 shows
                            // that message followed by "500".
                            Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())
                            // The extra server dialog for 502 and 504 appears only when the error
                            // body could not be parsed as JSON.
                            if (response.code() == 502 || response.code() == 504) {
                                showConnectionFailedServerDialog(activity!!)
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                view?.showProgressDialog(false)
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    override fun getLastReview(type: String) {
        // Meditation is the default. Only the exact strings "journal" and "journey" select the
        // other endpoints, so any other value, including an empty one, fetches meditation reviews.
        var call =  ApiUrl.getApi2(context!!).getReviewMeditation(Prefs.getString("token",""))
        if(type == "journal")
            call = ApiUrl.getApi2(context!!).getReviewJournal(Prefs.getString("token",""))
        else if (type == "journey")
            call = ApiUrl.getApi2(context!!).getReviewJourney(Prefs.getString("token",""))


        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {

                // No progress dialog is shown for this lookup, and non-success responses are
                // ignored without any message.
                if (response.isSuccessful) {
                    when (response.code()) {
                        200 -> {
                            try {
                                val json = JSONObject(response.body()?.string().toString())
                                // Each element of "data" must be an object with "updatedAt" and
                                // "id"; a missing key throws and is caught below.
                                val data = json.getJSONArray("data")
                                val sortedList = ArrayList<JSONObject>()
                                for (i in 0 until data.length()) {
                                    sortedList.add(data.getJSONObject(i))
                                }
                                // newest review first
                                sortedList.sortWith(Comparator   { o1, o2 ->o2.getString("updatedAt").compareTo(o1.getString("updatedAt"))})
                                // The sort compares the updatedAt strings as text in descending
                                // order, so index 0 holds the greatest one. An empty data array
                                // makes this index throw, which the catch swallows, and setupId is
                                // never called.
                                view?.setupId(sortedList[0]["id"].toString())
                            }catch (e:Exception){
                                if (Helper.isLog()) {
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    override fun sendRating(star: Float, feedback: String) {
        // The body is built as an org.json object and then reparsed at the next step into a Gson
        // JsonObject, the type ratingAplikasi takes.
        val postObject = JSONObject().apply {
            put("rating", star)
            put("comment", feedback)
        }

        val post: JsonObject = JsonParser().parse(postObject.toString()) as JsonObject
        view?.showProgressDialog(true)
        apiClient.ratingAplikasi(Prefs.getString("token", ""),post).enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                    view?.showProgressDialog(false)
                    if (response.isSuccessful) {
                        when (response.code()) {
                            200 -> {
                                // A 200 only shows a fixed "Success" toast; the view is not told
                                // to finish or refresh.
                                Helper.showToast(context!!, "Success")
                            }
                        }
                    } else {
                        if (response.code() == 401) {
                            showLogoutAlert(activity!!)
                        } else {
                            if (Helper.isLog()) {
                                Log.e("Error Code", response.code().toString())
                                Log.e("Error Body", response.errorBody().toString())
                            }
                            try {
                                val json = JSONObject(response.errorBody()?.string().toString())
                                val errorResponse: ErrorResponse =
                                    Gson().fromJson(json.toString(), ErrorResponse::class.java)
                                // The error dialog is suppressed when the server message equals
                                // the dialog_fail_response_payment string. A null message makes !!
                                // throw, which leads to the toast fallback below.
                                if (errorResponse.message!! != context!!.resources.getString(R.string.dialog_fail_response_payment)) showErrorResponseDialog(activity!!,json)
                            } catch (e: Exception) {
                                if (Helper.isLog()) {
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                                Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())
                                if (response.code() == 502 || response.code() == 504) {
                                    showConnectionFailedServerDialog(activity!!)
                                }
                            }
                        }
                    }
                }

                // A transport failure only hides the dialog and logs the error. The user gets no
                // toast, so the rating is silently lost.
                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    view?.showProgressDialog(false)
                    if (Helper.isLog()) {
                        t.printStackTrace()
                        Log.e("Error Message", t.toString())
                    }
                    call.cancel()
                }
            })
    }
}
