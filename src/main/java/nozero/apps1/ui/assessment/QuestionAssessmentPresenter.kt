/*
 * Runs the assessment screen's network requests and turns each response into calls on the View.
 * Every request sends the token stored in Prefs under "token", and each callback hides the
 * progress dialog before it reads the response, except the city lookup, which never shows one.
 * Bodies arrive as raw ResponseBody, are parsed with JSONObject, and are then mapped with Gson or
 * walked by hand into strings. Counseling categories and assessment submission share one error
 * path: 401 raises the logout alert, and other failures show the server's JSON error or a toast
 * with the status code.
 */
package nozero.apps1.ui.assessment

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs

import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.model.assessment.AssessmentSubmitPayloadModel
import nozero.apps1.data.model.assessment.HistoryAssessmentSession
import nozero.apps1.data.model.response.CategoryCounselingResponse
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class QuestionAssessmentPresenter(
    mContext: Context?,
    mView: QuestionAssessmentContract.View,
    mActivity: Activity
) : BasePresenter(), QuestionAssessmentContract.UserActionListener {

    /**
     * Nullable: the category and submit requests force-unwrap it before sending, so with a null
     * context they throw instead of sending.
     */
    private var context: Context? = mContext
    private var view: QuestionAssessmentContract.View? = mView
    private var activity: Activity = mActivity
    private var gson: Gson = Gson()

    /**
     * Client setup is skipped entirely when no context was given.
     */
    init {
        if (context != null) {
            initClientInterface(context!!)
        }
    }

    override fun getCounselingCategory() {
        view?.showProgressDialog(true)
        // Uses getApi2, while postSubmitAssessment uses getApi and the country and city lookups
        // use getApiClient. The token falls back to an empty string, and the second argument is
        // always the fixed value "plus".
        ApiUrl.getApi2(context!!).getCategoryCounseling(Prefs.getString("token", ""), "plus")
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    view?.showProgressDialog(false)

                    // Among successful responses only 200 is handled; another 2xx code such as 204
                    // just hides the dialog and calls nothing else on the view.
                    if (response.isSuccessful) {
                        when (response.code()) {
                            200 -> {
                                try {
                                    // A null body becomes the text "null", which JSONObject
                                    // rejects, so it reaches the catch like malformed JSON.
                                    // Parsing into JSONObject first also ensures the body is an
                                    // object before Gson maps it.
                                    val rootObject = JSONObject(response.body()?.string().toString())
                                    val json = gson.fromJson(
                                        rootObject.toString(),
                                        CategoryCounselingResponse::class.java
                                    )
                                    // When data is null the view is not called, so the screen gets
                                    // neither a list nor an error.
                                    json.data?.let {
                                        view?.setupCounselingCategory(it.toMutableList())
                                    }
                                } catch (e: Exception) {
                                    if (Helper.isLog()) {
                                        Log.e("Error Message", e.message, e)
                                    }
                                    // The toast shows response.message(), the HTTP status message,
                                    // not the exception text.
                                    Helper.showToast(context!!, response.message())
                                }
                            }
                        }

                    } else if (response.code() == 401) {
                        // A 401 skips all body parsing and only raises the logout alert on the
                        // activity.
                        showLogoutAlert(activity)
                    } else {
                        if (Helper.isLog()) {
                            Log.e("Error Code", response.code().toString())
                        }

                        if (Helper.isLog()) {
                            Log.e("Error Body", response.errorBody().toString())
                        }

                        // showErrorResponseDialog needs the error body as a JSON object; an empty
                        // or non-JSON body falls to the catch instead.
                        try {
                            val errObj: JSONObject =
                                JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity, errObj)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                Log.e("Error Message", e.message, e)
                            }
                            // Example: a 500 with an HTML body gives the error_proses text
                            // followed directly by 500.
                            Helper.showToast(
                                context!!,
                                context!!.resources.getString(R.string.error_proses) + response.code()
                            )

                            // 502 and 504 get the server-connection dialog on top of the toast,
                            // but only when their body was not JSON, because a JSON body is
                            // handled by the try above.
                            if (response.code() == 502 || response.code() == 504) {
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }

                // Any transport failure, such as no connection or a timeout, hides the progress
                // dialog and shows the internet dialog.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    view?.showProgressDialog(false)
                    view?.showInternetDialog()
                    if (Helper.isLog()) {
                        Log.e("Error Message", t.toString())
                    }

                    call.cancel()
                }

            })
    }

    override fun postSubmitAssessment(payload: AssessmentSubmitPayloadModel) {
        view?.showProgressDialog(true)
        // Sends the payload through getApi; the 401, error-body and transport handling match
        // getCounselingCategory, and only the parse-failure branch differs.
        ApiUrl.getApi(context!!).postSubmitAssessment(Prefs.getString("token", ""), payload)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    view?.showProgressDialog(false)

                    if (response.isSuccessful) {
                        when (response.code()) {
                            200 -> {
                                try {
                                    val rootObject = JSONObject(response.body()?.string().toString())
                                    val json = gson.fromJson(
                                        rootObject.toString(),
                                        HistoryAssessmentSession::class.java
                                    )
                                    // The whole parsed session goes to the view without checking
                                    // any of its fields.
                                    view?.setupSubmitAssessment(json)
                                } catch (e: Exception) {
                                    // A parse failure here shows the internet dialog and a toast
                                    // even though the server answered with 200.
                                    view?.showProgressDialog(false)
                                    view?.showInternetDialog()
                                    if (Helper.isLog()) {
                                        Log.e("Error Message", e.message, e)
                                    }
                                    Helper.showToast(context!!, response.message())
                                }
                            }
                        }

                    } else if (response.code() == 401) {
                        showLogoutAlert(activity)
                    } else {
                        if (Helper.isLog()) {
                            Log.e("Error Code", response.code().toString())
                        }

                        if (Helper.isLog()) {
                            Log.e("Error Body", response.errorBody().toString())
                        }

                        try {
                            val errObj: JSONObject =
                                JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity, errObj)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                Log.e("Error Message", e.message, e)
                            }
                            Helper.showToast(
                                context!!,
                                context!!.resources.getString(R.string.error_proses) + response.code()
                            )

                            if (response.code() == 502 || response.code() == 504) {
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    view?.showProgressDialog(false)
                    view?.showInternetDialog()
                    if (Helper.isLog()) {
                        Log.e("Error Message", t.toString())
                    }

                    call.cancel()
                }

            })
    }

    override fun getCountry(name: String?) {
        view?.showProgressDialog(true)
        val hashMap: HashMap<String, String> = HashMap()
        // With a null name no search parameter is sent and setupCountry gets isSearch false, so
        // the request is for up to 300 countries sorted by name ascending.
        if (name != null) hashMap["search"] = name
        hashMap["limit"] = "300"
        hashMap["sort"] = "ASC"
        hashMap["by"] = "name"

        getApiClient().getCountry(
            Prefs.getString("token", ""),
            hashMap
        ).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    when (response.code()) {
                        200 -> {
                            try {
                                val rootObject = JSONObject(response.body()?.string().toString())
                                // The list sits two levels down, at data.data. A missing key or a
                                // non-object element throws, and the whole list is dropped in
                                // favour of the catch.
                                val array: JSONArray = rootObject.getJSONObject("data").getJSONArray("data")
                                val countryList = ArrayList<String>()
                                for (i in 0 until array.length()) {
                                    // Example: an entry with name Alpha, phoneCode 1 and id 7
                                    // becomes Alpha;;;1;;;7. getString throws if any of the three
                                    // keys is absent.
                                    val result: JSONObject = array.get(i) as JSONObject
                                    // Each entry is "name;;;phoneCode;;;id"
                                    countryList.add(
                                        result.getString("name") + ";;;" +
                                                result.getString("phoneCode") + ";;;" +
                                                result.getString("id")
                                    )

                                }
                                // isSearch is true exactly when a name was passed, even an empty
                                // one.
                                view?.setupCountry(countryList, name != null)
                            } catch (e: Exception) {
                                // As in postSubmitAssessment, a parse failure shows the internet
                                // dialog and a toast.
                                view?.showProgressDialog(false)
                                view?.showInternetDialog()
                                if (Helper.isLog()) {
                                    Log.e("Error Message", e.message, e)
                                }
                                Helper.showToast(context!!, response.message())
                            }
                        }
                    }
                } else {
                    // Unlike the two requests above, a failed country request gets only a toast
                    // with the status code: a 401 does not raise the logout alert, and the error
                    // body is never read.
                    Helper.showToast(
                        context!!,
                        context!!.resources.getString(R.string.error_proses) + response.code()
                    )
                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Fetches one page of up to 30 cities for a country, filtered by search sent as the name
     * parameter. No progress dialog is shown, so the view learns the outcome only through
     * setupCity or errorCity.
     */
    override fun getCity(search: String, page: Int, countryId: String) {
        val hashMap: HashMap<String, String> = HashMap()
        hashMap["name"] = search
        // The page number is sent as text, so page 2 becomes "2"; moving through pages depends on
        // the caller passing the next number.
        hashMap["page"] = "$page"
        hashMap["limit"] = "30"
        hashMap["countryId"] = countryId
        hashMap["sort"] = "ASC"
        hashMap["by"] = "name"
        getApiClient().getCity(
            Prefs.getString("token", ""),
            hashMap
        ).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    // A successful status other than 200 calls neither setupCity nor errorCity.
                    if (response.code() == 200) {
                        try {
                            val rootObject = JSONObject(response.body()?.string().toString())
                            val array: JSONArray = rootObject.getJSONObject("data").getJSONArray("data")
                            val cityList = ArrayList<String>()
                            for (i in 0 until array.length()) {
                                // Example: type City, name Springfield and province North give
                                // "City Springfield, North".
                                val result: JSONObject = array.get(i) as JSONObject
                                cityList.add(
                                    result.getString("type") + " " +
                                            result.getString("name") + ", " +
                                            result.getString("province")
                                )

                            }
                            view?.setupCity(cityList)
                        } catch (e: Exception) {
                            // Parse errors here are logged and reported through errorCity.
                            if (Helper.isLog()) {
                                Log.e("tag", "======= noted: error", e)
                            }
                            view?.errorCity()
                        }
                    }
                } else {
                    view?.errorCity()
                }
            }

            // Transport failures and HTTP error statuses both reach errorCity.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.errorCity()
            }

        })
    }

}
