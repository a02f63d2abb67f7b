/*
 * Sends the registration, Google login, current-user and reminder requests through the base
 * presenter's API client, and turns each asynchronous Retrofit reply into calls on the
 * registration View. Each request follows the same path: enqueue the call, and on a 200 reply read
 * the raw body, parse it with Gson into a model, and pass that model to the View. Failed replies
 * go to the logout alert on 401, except in Google login. Other failed replies go to an error
 * dialog built from the JSON error body, or to a toast with the status code if that body does not
 * parse. Transport failures hide progress and show the internet dialog. The init block must have
 * set up the client before any request method runs.
 */
package nozero.apps1.ui.register

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs

import java.util.HashMap

import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ClientInterface
import nozero.apps1.data.model.ReminderMeditation
import nozero.apps1.data.model.auth.AuthResponse
import nozero.apps1.data.model.auth.UserResponse
import nozero.apps1.data.model.response.AuthSocialResponse
import nozero.apps1.utils.Helper

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterPresenter (
    mContext: Context?,
    mView: RegisterContract.View,
    mActivity: Activity
) : BasePresenter(), RegisterContract.UserActionListener {

    /**
     * These fields are nullable so callbacks can use safe calls on view. context and activity are
     * dereferenced with !! inside callbacks, so they are expected to be non-null whenever a
     * response arrives.
     */
    private var context: Context? = mContext
    private var view: RegisterContract.View? = mView
    private var activity: Activity? = mActivity
    private lateinit var gson: Gson

    init {
        // Only a non-null context sets up the API client, and every request method below relies on
        // getApiClient after this.
        if (mContext != null) {
            initClientInterface(mContext)
        }
        gson = Gson()
    }

    /**
     * Builds a map of text/plain request bodies keyed by form field name and enqueues the
     * registration call. A parsed AuthResponse is delivered through setupToken.
     */
    override fun postRegister(name: String, email: String, password: String) {
        view?.showProgressDialog(true)
        val params: MutableMap<String, RequestBody> = HashMap()

        params["fullname"] = name.toRequestBody("text/plain".toMediaTypeOrNull())
        params["email"] = email.toRequestBody("text/plain".toMediaTypeOrNull())
        params["password"] = password.toRequestBody("text/plain".toMediaTypeOrNull())
        // The same password string is sent as confirm_password, so the two values always match.
        params["confirm_password"] = password.toRequestBody("text/plain".toMediaTypeOrNull())

        // Because of the safe call, nothing is enqueued if the client returns no Call, and the
        // progress dialog shown above stays visible.
        getApiClient().postRegister(params)?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                // Progress is hidden before any branching, so every response path dismisses it,
                // parse errors included.
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    // A successful code other than 200, such as 201, reaches no View callback and
                    // shows no message.
                    if (response.code() == 200) {
                        val gsonBuilder = Gson()
                        try {
                            // A null body becomes the text "null", which JSONObject rejects, so
                            // control lands in the catch. Non-object JSON fails the same way
                            // before Gson ever sees it.
                            val jsonData = JSONObject(response.body()?.string().toString())
                            val token: AuthResponse = gsonBuilder.fromJson(
                                jsonData.toString(),
                                AuthResponse::class.java
                            )
                            view?.setupToken(token)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            // A parse failure falls back to the HTTP reason phrase as a toast.
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else {
                    if (response.code() == 401) {
                        // A 401 hands off to the base presenter's logout alert instead of the
                        // error dialog.
                        showLogoutAlert(activity!!)
                    } else {
                        if (Helper.isLog()) Log.e("Error Code", response.code().toString())
                        if (Helper.isLog()) Log.e("Error Body", response.errorBody().toString())
                        try {
                            // showErrorResponseDialog needs the error body as a JSON object.
                            // Anything else goes to the catch, which toasts the register error
                            // string with the code appended; a 500, for example, ends the message
                            // with 500.
                            val jObjError =
                                JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity!!, jObjError)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(
                                context!!,
                                context!!.getString(R.string.error_register) + response.code()
                            )
                        }
                    }
                }

            }

            // Called for transport problems rather than HTTP error codes. The progress dialog is
            // hidden before the internet dialog is shown.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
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
     * Exchanges a Google token for an AuthSocialResponse delivered through setupTokenGoogle. There
     * is no 401 branch, so a 401 goes through the error-body dialog like any other failure.
     */
    override fun postLoginGoogle(token: String) {
        view?.showProgressDialog(true)

        getApiClient().postLoginGoogle(token)?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val gsonBuilder = Gson()
                        // This toast is shown on every 200 before parsing, so a parse failure
                        // produces a second toast after it.
                        Helper.showToast(context!!, "Sukses")
                        try {
                            val jsonData = JSONObject(response.body()?.string().toString())
                            val token: AuthSocialResponse = gsonBuilder.fromJson(
                                jsonData.toString(),
                                AuthSocialResponse::class.java
                            )
                            view?.setupTokenGoogle(token)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else {
                    if (Helper.isLog()) Log.e("Error Code", response.code().toString())
                    if (Helper.isLog()) Log.e("Error Body", response.errorBody().toString())
                    try {
                        val jObjError =
                            JSONObject(response.errorBody()?.string().toString())
                        showErrorResponseDialog(activity!!, jObjError)
                    } catch (e: Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", e.toString())
                        }
                        Helper.showToast(
                            context!!,
                            context!!.getString(R.string.error_login) + response.code()
                        )
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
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
     * Fetches the current user with the token stored under the "token" preference key and shows
     * progress while the call runs.
     */
    override fun getUserByToken() {
        view?.showProgressDialog(true)
        getApiClient().getCurrentUser(Prefs.getString("token", ""))
            ?.enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                    view?.showProgressDialog(false)
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            val gsonBuilder = Gson()
                            try {
                                val jsonData = JSONObject(response.body()?.string().toString())
                                val user: UserResponse = gsonBuilder.fromJson(
                                    jsonData.toString(),
                                    UserResponse::class.java
                                )
                                // Only the nested user field of UserResponse reaches the View.
                                view?.setupUser(user.user)
                            } catch (e: Exception) {
                                if (Helper.isLog()) {
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                                Helper.showToast(context!!, response.message())
                            }
                        }
                    } else {
                        if (response.code() == 401) {
                            showLogoutAlert(activity!!)
                        } else {
                            if (Helper.isLog()) Log.e("Error Code", response.code().toString())
                            if (Helper.isLog()) Log.e("Error Body", response.errorBody().toString())
                            try {
                                val jObjError =
                                    JSONObject(response.errorBody()?.string().toString())
                                showErrorResponseDialog(activity!!, jObjError)
                            } catch (e: Exception) {
                                if (Helper.isLog()) {
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                                Helper.showToast(
                                    context!!,
                                    context!!.getString(R.string.error_proses) + response.code()
                                )
                                // The 502 and 504 codes also show the server connection dialog,
                                // but only when the error body failed to parse as JSON, because
                                // this check sits inside the catch.
                                if (response.code() == 502 || response.code() == 504) {
                                    showConnectionFailedServerDialog(activity!!)
                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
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
     * Runs without a progress dialog and reports no errors. Only a 200 reply with a parseable body
     * produces a setupReminder call.
     */
    override fun getReminder() {
        getApiClient().getReminder(Prefs.getString("token", ""))
            ?.enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            val gsonBuilder = Gson()
                            try {
                                val jsonData = JSONObject(response.body()?.string().toString())
                                val reminder: ReminderMeditation = gsonBuilder.fromJson(
                                    jsonData.toString(),
                                    ReminderMeditation::class.java)
                                view?.setupReminder(reminder.data)
                            } catch (e: Exception) {
                                // A reminder payload that cannot be parsed is ignored silently
                            }
                        }
                    }
                }

                // Transport failures are dropped; apart from cancelling the call, nothing reaches
                // the View.
                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    call.cancel()
                }
            })
    }
}
