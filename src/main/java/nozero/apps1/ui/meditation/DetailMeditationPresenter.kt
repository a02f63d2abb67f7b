/*
 * Sends the meditation-class requests (load sessions, add or remove a favorite, register or delete
 * a download) through the API client from BasePresenter and reports each result to the view. Every
 * request takes its auth value from the Prefs key "token" and is enqueued, so results arrive later
 * in Retrofit callbacks. In each callback only HTTP 200 counts as success. A 401 opens the logout
 * alert, other error codes try to show the error body as a JSON dialog and fall back to a toast,
 * and a transport failure shows the internet dialog. Every method except getDataSesi shows a
 * progress dialog before the request and hides it first thing in both callbacks.
 */
package nozero.apps1.ui.meditation

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs

import java.util.HashMap

import kotlin.Unit

import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.model.meditation.ClassMeditation
import nozero.apps1.data.model.response.PostFavoriteClassResponse
import nozero.apps1.utils.Helper

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Presenter for the meditation detail screen. It keeps the view, context and activity it is given
 * and calls back into the view from the network callbacks.
 */
class DetailMeditationPresenter(
    mContext: Context?,
    mView: DetailMeditationContract.View,
    mActivity: Activity
) :
    BasePresenter(), DetailMeditationContract.UserActionListener {
    /**
     * The view is only reached through safe calls, so the callbacks skip view updates when it is
     * null.
     */
    private var view: DetailMeditationContract.View? = null
    /**
     * Callbacks read this with !!, so it must be non-null whenever a response arrives, or that
     * callback throws.
     */
    private var context: Context? = null
    /**
     * Read with !! by the logout alert and the error dialogs, so it must be non-null when a
     * non-success response arrives.
     */
    private var activity: Activity? = null
    /**
     * One Gson instance, shared by the callbacks that turn response JSON into model classes.
     */
    private val gson = Gson()

    init {
        this.context = mContext
        this.view = mView
        this.activity = mActivity
        // The API client is set up only when a context is given, yet every request method calls
        // getApiClient() without checking for this.
        if (mContext != null) {
            initClientInterface(mContext)
        }
    }

    /**
     * Loads the sessions for a class. The id is sent as its decimal text, so 7 becomes "7".
     */
    override fun getDataSesi(idClass: Int) {
        // The token is read again on each call. If the key is missing, the empty default is sent.
        getApiClient().getMeditationClass(Prefs.getString("token", ""), "$idClass")
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    if (response.isSuccessful) {
                        // Only 200 is handled among successful codes. Another 2xx code, such as
                        // 204, falls through and nothing happens.
                        when {
                            response.code() == 200 -> {
                                try {
                                    // If the body is null, the safe call plus toString yields the
                                    // text "null". JSONObject rejects that text, so the catch
                                    // below runs.
                                    val jsonObject0 =
                                        JSONObject(response.body()?.string().toString())
                                    // The body is parsed by JSONObject, then turned back into text
                                    // for Gson. Malformed JSON therefore fails at the JSONObject
                                    // step.
                                    val classMeditation = gson.fromJson<ClassMeditation>(
                                        jsonObject0.toString(),
                                        ClassMeditation::class.java
                                    )
                                    // Only the first element of data reaches the view. A null or
                                    // empty list throws here, and the catch turns that into a
                                    // toast.
                                    view?.setupSesi(classMeditation.data!![0])
                                } catch (jsonSyntaxException: Exception) {
                                    if (Helper.isLog()) {
                                        jsonSyntaxException.printStackTrace()
                                        Log.e("Error Message", jsonSyntaxException.toString())
                                    }
                                    // The toast shows the HTTP reason phrase of the response, not
                                    // any text from its body.
                                    Helper.showToast(context!!, response.message())
                                }
                            }
                        }
                    } else {
                        // A 401 opens the logout alert without reading the error body.
                        if (response.code() == 401) {
                            showLogoutAlert(activity!!)
                        } else {
                            if (Helper.isLog()) Log.e("Error Code", "" + response.code())
                            if (Helper.isLog()) Log.e("Error Body", "" + response.errorBody())
                            // The error body is shown only if it parses as a JSON object. A null
                            // body becomes "null" and fails, as does HTML or plain text.
                            try {
                                val jsonObject00 =
                                    JSONObject(response.errorBody()?.string().toString())
                                showErrorResponseDialog(activity!!, jsonObject00)
                            } catch (e: Exception) {
                                if (Helper.isLog()) {
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                                // The fallback toast adds the numeric code to the error_proses
                                // string, so a 500 ends the message with "500".
                                Helper.showToast(
                                    context!!,
                                    context!!.getString(R.string.error_proses) + response.code()
                                )
                                // The connection-failed dialog is only reached after the error
                                // body fails to parse. A 502 with a JSON body shows the error
                                // dialog instead.
                                if (response.code() == 502 || response.code() == 504)
                                    showConnectionFailedServerDialog(activity!!)
                            }
                        }
                    }
                }

                // Runs when no HTTP response came back at all, so the internet dialog is shown.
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

    /**
     * Marks the class with the given id as a favorite. On success the view gets the id that the
     * server returns, not this argument.
     */
    override fun postFavoriteClass(id: String) {
        view?.showProgressDialog(true)
        getApiClient().postFavoriteClass(Prefs.getString("token", ""), id)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // The progress dialog is hidden before anything else, so every response path
                    // closes it.
                    view?.showProgressDialog(false)
                    if (response.isSuccessful) {
                        when {
                            response.code() == 200 -> {
                                try {
                                    val jsonObject0 =
                                        JSONObject(response.body()?.string().toString())
                                    val classMeditation =
                                        gson.fromJson<PostFavoriteClassResponse>(
                                            jsonObject0.toString(),
                                            PostFavoriteClassResponse::class.java
                                        )
                                    // A null status throws at !!. The catch below only logs it, so
                                    // the user sees no message.
                                    if (classMeditation.status!!) {
                                        Helper.showToast(
                                            context!!,
                                            context!!.resources.getString(R.string.success_meditasi_favorite)
                                        )
                                        // The favorite id comes from the response data. A missing
                                        // data or id throws, and that is only logged.
                                        view?.setFavorite(classMeditation.data!!.id!!)
                                    } else {
                                        // If status is false, the server's message is shown as a
                                        // toast. A null message throws and is only logged.
                                        Helper.showToast(context!!, classMeditation.message!!)
                                    }
                                } catch (e: Exception) {
                                    // Parse failures in this path show nothing to the user apart
                                    // from the closed progress dialog.
                                    if (Helper.isLog()) {
                                        e.printStackTrace()
                                        Log.e("Error Message", e.toString())
                                    }
                                }
                            }
                        }
                    } else {
                        if (response.code() == 401) {
                            showLogoutAlert(activity!!)
                        } else {
                            if (Helper.isLog()) Log.e("Error Code", "" + response.code())
                            if (Helper.isLog()) Log.e("Error Body", "" + response.errorBody())
                            try {
                                val jsonObject0 =
                                    JSONObject(response.errorBody()?.string().toString())
                                showErrorResponseDialog(activity!!, jsonObject0)
                            } catch (e: Exception) {
                                if (Helper.isLog()) {
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                                Helper.showToast(
                                    context!!,
                                    context!!.getString(R.string.error_proses) + response.code()
                                )
                                if (response.code() == 502 || response.code() == 504)
                                    showConnectionFailedServerDialog(activity!!)
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    view?.showProgressDialog(false)
                    view?.showInternetDialog()
                    if (Helper.isLog()) {
                        t.printStackTrace()
                        Log.e("Error Message", t.toString())
                    }
                    call.cancel()
                }
            })
    }

    /**
     * Removes the favorite with the given id. classId and categoryId go in a map of text/plain
     * request bodies keyed by those names.
     */
    override fun removeFavoriteClass(id: String, classId: String, categoryId: String) {
        view?.showProgressDialog(true)
        val data: HashMap<String, RequestBody> =
            java.util.HashMap()
        data["classId"] = RequestBody.create(
            "text/plain".toMediaTypeOrNull(),
            classId
        )
        data["categoryId"] = RequestBody.create(
            "text/plain".toMediaTypeOrNull(),
            categoryId
        )
        // The map is sent together with the favorite id, so the server receives the class and
        // category alongside the id.
        getApiClient().removeFavoriteClass(Prefs.getString("token", ""), id, data)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    view?.showProgressDialog(false)
                    if (response.isSuccessful) {
                        when {
                            response.code() == 200 -> {
                                // Success is judged by the status code alone. The response body is
                                // never read.
                                view?.setUnFavorite()
                                Helper.showToast(
                                    context!!,
                                    context!!.resources.getString(R.string.success_remove_favorte)
                                )
                            }
                        }
                    } else {
                        if (response.code() == 401) {
                            showLogoutAlert(activity!!)
                        } else {
                            if (Helper.isLog()) Log.e("Error Code", "" + response.code())
                            if (Helper.isLog()) Log.e("Error Body", "" + response.errorBody())
                            try {
                                val jsonObject0 =
                                    JSONObject(response.errorBody()?.string().toString())
                                showErrorResponseDialog(activity!!, jsonObject0)
                            } catch (e: Exception) {
                                if (Helper.isLog()) {
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                                // Unlike getDataSesi, this fallback uses the error_login string
                                // and shows no connection-failed dialog for 502 or 504.
                                Helper.showToast(
                                    context!!,
                                    context!!.getString(R.string.error_login) + response.code()
                                )
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    view?.showProgressDialog(false)
                    view?.showInternetDialog()
                    if (Helper.isLog()) {
                        t.printStackTrace()
                        Log.e("Error Message", t.toString())
                    }
                    call.cancel()
                }
            })
    }

    /**
     * Registers a download for the class. The request body is a JSON object holding only classId,
     * so id "12" is sent as {"classId":"12"}.
     */
    override fun postDownloadClass(id: String) {
        view?.showProgressDialog(true)
        val jsonObject0: JSONObject = JSONObject()
        jsonObject0.put("classId", id)
        // The org.json object is turned to text and re-parsed, because the API call takes a Gson
        // JsonObject.
        val jsonObject = JsonParser().parse(jsonObject0.toString()) as JsonObject
        getApiClient().postMeditationDownload(Prefs.getString("token", ""), jsonObject)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    view?.showProgressDialog(false)
                    if (response.isSuccessful) {
                        when {
                            response.code() == 200 -> {
                                try {
                                    val json: JSONObject =
                                        JSONObject(response.body()?.string().toString())
                                    // The whole response JSON is logged, and only when
                                    // Helper.isLog() is true.
                                    if (Helper.isLog()) Log.e(
                                        "tag",
                                        "========== noted: jsonObject download meditas $json"
                                    )
                                    // Reads data.id from the response and passes it to the view as
                                    // the download id. A missing key throws, and that is only
                                    // logged.
                                    view?.setIdDownload(json.getJSONObject("data").getString("id"))
                                } catch (e: Exception) {
                                    if (Helper.isLog()) {
                                        e.printStackTrace()
                                        Log.e("Error Message", e.toString())
                                    }
                                }
                            }
                        }
                    } else {
                        if (response.code() == 401) {
                            showLogoutAlert(activity!!)
                        } else {
                            if (Helper.isLog()) Log.e("Error Code", "" + response.code())
                            if (Helper.isLog()) Log.e("Error Body", "" + response.errorBody())
                            try {
                                val jsonObject0 =
                                    JSONObject(response.errorBody()?.string().toString())
                                showErrorResponseDialog(activity!!, jsonObject0)
                            } catch (e: Exception) {
                                if (Helper.isLog()) {
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                                Helper.showToast(
                                    context!!,
                                    context!!.getString(R.string.error_proses) + response.code()
                                )
                                if (response.code() == 502 || response.code() == 504)
                                    showConnectionFailedServerDialog(activity!!)
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    view?.showProgressDialog(false)
                    view?.showInternetDialog()
                    if (Helper.isLog()) {
                        t.printStackTrace()
                        Log.e("Error Message", t.toString())
                    }
                    call.cancel()
                }
            })
    }

    /**
     * Deletes the download with the given id. isTrash is not sent and only goes back to the view
     * on success.
     */
    override fun removeMeditationDownload(id: String, isTrash: Boolean) {
        view?.showProgressDialog(true)
        getApiClient().deleteMeditationDownload(Prefs.getString("token", ""), id)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    view?.showProgressDialog(false)
                    if (response.isSuccessful) {
                        when {
                            response.code() == 200 -> {
                                // The body is read only so it can be logged. The view is updated
                                // with the id that was sent, not with anything from the response.
                                if (Helper.isLog()) Log.e(
                                    "tag",
                                    "" + response.body()?.string()
                                )
                                view?.removeClass(id, isTrash)
                            }
                        }
                    } else {
                        if (response.code() == 401) {
                            showLogoutAlert(activity!!)
                        } else {
                            if (Helper.isLog()) Log.e("Error Code", "" + response.code())
                            if (Helper.isLog()) Log.e("Error Body", "" + response.errorBody())
                            try {
                                val jsonObject0 =
                                    JSONObject(response.errorBody()?.string().toString())
                                showErrorResponseDialog(activity!!, jsonObject0)
                            } catch (e: Exception) {
                                if (Helper.isLog()) {
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                                // This fallback also uses error_login and, unlike the download and
                                // session calls, does not check for 502 or 504.
                                Helper.showToast(
                                    context!!,
                                    context!!.getString(R.string.error_login) + response.code()
                                )
                            }
                        }
                    }
                }

                // The progress dialog is closed before the internet dialog opens, so the two are
                // never shown together.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    view?.showProgressDialog(false)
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
