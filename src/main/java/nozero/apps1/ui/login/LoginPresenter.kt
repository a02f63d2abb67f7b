/*
 * Runs the login-screen network requests (email login, Google sign-in, current-user lookup, two
 * password-reset requests and a reminder fetch) as asynchronous Retrofit calls through the
 * apiClient inherited from BasePresenter. Every method except getReminder shows the view's
 * progress dialog before enqueueing and hides it first thing in both callbacks. For a 200
 * response, the body is read as a string, checked as JSON with JSONObject, mapped by Gson to a
 * model and passed to the matching view setup method. Error bodies go to showErrorResponseDialog,
 * with a status-code toast as the fallback, and transport failures show the view's internet
 * dialog.
 */
package nozero.apps1.ui.login

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs

import java.util.HashMap
import java.util.Locale

import nozero.apps1.R
import nozero.apps1.base.BasePresenter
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

/**
 * The context, view and activity are held as nullable references, but the response callbacks
 * dereference context and activity with !!, so both must still be non-null whenever a response
 * arrives. The view is always reached with ?., so a null view just skips the UI updates.
 */
class LoginPresenter(mContext: Context?, mView: LoginContract.View, mActivity: Activity) : BasePresenter(), LoginContract.UserActionListener {

    private var context: Context? = mContext
    private var view: LoginContract.View? = mView
    private var activity: Activity? = mActivity
    private val gson: Gson

    init {
        // initClientInterface is only called when a context is supplied, and every request method
        // below depends on apiClient from BasePresenter.
        if (mContext != null)
            initClientInterface(mContext)

        this.gson = Gson()
    }

    override fun postLogin(email: String, password: String) {
        view?.showProgressDialog(true)

        // The map keys are the form field names the server receives.
        val map = HashMap<String, RequestBody>()
        // The email is lowercased independently of the device locale; the password is sent exactly
        // as typed.
        map["email"] = email.lowercase(Locale.ROOT).toRequestBody("text/plain".toMediaTypeOrNull())
        map["password"] = password.toRequestBody("text/plain".toMediaTypeOrNull())

        // enqueue returns at once. On Android, Retrofit delivers onResponse and onFailure on the
        // main thread, which is why the callbacks can touch the view and show toasts directly.
        apiClient.postLogin(map).enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onResponse(
                    call: retrofit2.Call<ResponseBody>,
                    response: retrofit2.Response<ResponseBody>
            ) {
                // The dialog is hidden before any branching, so it closes on every response
                // outcome, including ones that later fall through without a callback to the view.
                view?.showProgressDialog(false)

                // isSuccessful covers any 2xx, but only 200 is handled inside. A 201 or 204 hides
                // the dialog and then does nothing else.
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val gson = Gson()


                        try {
                            // The body stream can be read only once. If body() is null, the safe
                            // call yields null and toString() turns it into the text "null", which
                            // JSONObject rejects, so control lands in the catch below.
                            val jObject = JSONObject(response.body()?.string().toString())
                            // If the body cannot be parsed or mapped, the user sees the HTTP reason phrase
                            // from response.message() instead.
                            val result = gson.fromJson(jObject.toString(), AuthResponse::class.java)
                            view?.setupToken(result)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, response.message())
                        }

                    }
                } else {

                    // Only this login path treats 401 specially: it shows the logout alert instead
                    // of parsing the error body.
                    if (response.code() == 401) {

                        showLogoutAlert(activity!!)

                    } else {

                        if (Helper.isLog())
                            Log.e("Error Code", "" + response.code())

                        if (Helper.isLog())
                            Log.e("Error Body", "" + response.errorBody())

                        try {
                            // The error body is expected to be a JSON object for
                            // showErrorResponseDialog. An empty or non-JSON body throws here and
                            // falls to the toast.
                            val jObjError = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity!!, jObjError)

                        } catch (e: java.lang.Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            // The fallback message is the error_login string with the raw status
                            // code appended, so a 500 response shows that text followed by "500".
                            Helper.showToast(context!!, context!!.getString(R.string.error_login) + response.code())
                        }
                    }
                }
            }

            // Reached when no HTTP response was obtained, for example with no connectivity or a
            // timeout. The user gets the internet dialog whatever the actual cause was.
            override fun onFailure(call: retrofit2.Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()

                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }

                // Cancels the call after the failure has been reported.
                call.cancel()
            }
        })
    }


    /**
     * Sends the Google token string directly to the API rather than as a form map. The parsed body
     * is an AuthSocialResponse passed to setupTokenGoogle. Unlike postLogin, a 401 is not
     * special-cased and goes through the generic error-body path.
     */
    override fun postLoginGoogle(token: String) {
        view?.showProgressDialog(true)

        apiClient.postLoginGoogle(token).enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onResponse(
                    call: retrofit2.Call<ResponseBody>,
                    response: retrofit2.Response<ResponseBody>
            ) {
                view?.showProgressDialog(false)

                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val gson = Gson()

                        // This toast is shown before the body is parsed, so it appears even when
                        // parsing then fails and a second toast with response.message() follows.
                        Helper.showToast(context!!, "Sukses")


                        try {
                            val jObject = JSONObject(response.body()?.string().toString())
                            val result = gson.fromJson(jObject.toString(), AuthSocialResponse::class.java)
                            view?.setupTokenGoogle(result)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, response.message())
                        }

                    }
                } else {

                    if (Helper.isLog())
                        Log.e("Error Code", "" + response.code())

                    if (Helper.isLog())
                        Log.e("Error Body", "" + response.errorBody())



                    try {
                        val jObjError = JSONObject(response.errorBody()?.string().toString())
                        showErrorResponseDialog(activity!!, jObjError)

                    } catch (e: java.lang.Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", e.toString())
                        }
                        Helper.showToast(context!!, context!!.getString(R.string.error_login) + response.code())
                    }

                }
            }

            override fun onFailure(call: retrofit2.Call<ResponseBody>, t: Throwable) {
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
     * Fetches the signed-in user with the token read from Prefs under "token" at call time, so a
     * token must already be stored for this to succeed.
     */
    override fun getUserByToken(){
        view?.showProgressDialog(true)

        apiClient.getCurrentUser(Prefs.getString("token", "")).enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onResponse(
                    call: retrofit2.Call<ResponseBody>,
                    response: retrofit2.Response<ResponseBody>
            ) {
                view?.showProgressDialog(false)

                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val gson = Gson()

                        try {
                            val jObject = JSONObject(response.body()?.string().toString())
                            val result = gson.fromJson(jObject.toString(), UserResponse::class.java)
                            // Only the user field of UserResponse reaches the view, not the whole
                            // response object.
                            view?.setupUser(result.user)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, response.message())
                        }

                    }
                } else {

                    if (Helper.isLog())
                        Log.e("Error Code", "" + response.code())

                    if (Helper.isLog())
                        Log.e("Error Body", "" + response.errorBody())

                    try {
                        val jObjError = JSONObject(response.errorBody()?.string().toString())
                        showErrorResponseDialog(activity!!, jObjError)

                    } catch (e: java.lang.Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", e.toString())
                        }

                        Helper.showToast(context!!, context!!.getString(R.string.error_login) + response.code())
                    }

                }
            }

            override fun onFailure(call: retrofit2.Call<ResponseBody>, t: Throwable) {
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
     * Posts the lowercased email to postForgotPassword2 and reports a parsed AuthResponse through
     * setupForgotCheck. It mirrors postForgot except for the endpoint and the view method, so the
     * view can tell the two results apart.
     */
    override fun getRefresh(email: String){
        view?.showProgressDialog(true)

        val map = HashMap<String, RequestBody>()
        // Lowercased with Locale.ROOT, as in postLogin, so the same address produces the same
        // value on every device locale.
        map["email"] = email.lowercase(Locale.ROOT).toRequestBody("text/plain".toMediaTypeOrNull())

        apiClient.postForgotPassword2(map).enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onResponse(
                call: retrofit2.Call<ResponseBody>,
                response: retrofit2.Response<ResponseBody>
            ) {
                view?.showProgressDialog(false)

                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val gson = Gson()


                        try {
                            val jObject = JSONObject(response.body()?.string().toString())
                            val result = gson.fromJson(jObject.toString(), AuthResponse::class.java)
                            view?.setupForgotCheck(result)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, response.message())
                        }

                    }
                } else {

                    if (Helper.isLog())
                        Log.e("Error Code", "" + response.code())

                    if (Helper.isLog())
                        Log.e("Error Body", "" + response.errorBody())

                    try {
                        val jObjError = JSONObject(response.errorBody()?.string().toString())
                        showErrorResponseDialog(activity!!, jObjError)

                    } catch (e: java.lang.Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", e.toString())
                        }

                        Helper.showToast(context!!, context!!.getString(R.string.error_login) + response.code())
                    }

                }
            }

            override fun onFailure(call: retrofit2.Call<ResponseBody>, t: Throwable) {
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
     * Starts the forgot-password request with the lowercased email and passes the parsed
     * AuthResponse to setupForgot. Error handling is the same generic path used by getRefresh,
     * with no 401 special case.
     */
    override fun postForgot(email: String){
        view?.showProgressDialog(true)

        val map = HashMap<String, RequestBody>()
        map["email"] = email.lowercase(Locale.ROOT).toRequestBody("text/plain".toMediaTypeOrNull())

        apiClient.postForgotPassword(map).enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onResponse(
                    call: retrofit2.Call<ResponseBody>,
                    response: retrofit2.Response<ResponseBody>
            ) {
                view?.showProgressDialog(false)

                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val gson = Gson()


                        try {
                            val jObject = JSONObject(response.body()?.string().toString())
                            val result = gson.fromJson(jObject.toString(), AuthResponse::class.java)
                            view?.setupForgot(result)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, response.message())
                        }

                    }
                } else {

                    if (Helper.isLog())
                        Log.e("Error Code", "" + response.code())

                    if (Helper.isLog())
                        Log.e("Error Body", "" + response.errorBody())

                    try {
                        val jObjError = JSONObject(response.errorBody()?.string().toString())
                        // A JSON error body, such as an unknown-email message from the server, is
                        // shown in the dialog; anything else falls back to the status-code toast.
                        showErrorResponseDialog(activity!!, jObjError)

                    } catch (e: java.lang.Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", e.toString())
                        }

                        Helper.showToast(context!!, context!!.getString(R.string.error_login) + response.code())
                    }

                }
            }

            override fun onFailure(call: retrofit2.Call<ResponseBody>, t: Throwable) {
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
     * Loads reminder data with the stored token as a background request. It shows no progress
     * dialog, and non-200 responses are dropped without any message, so nothing visible happens
     * unless a 200 body parses.
     */
    override fun getReminder(){

        apiClient.getReminder(Prefs.getString("token", "")).enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onResponse(
                    call: retrofit2.Call<ResponseBody>,
                    response: retrofit2.Response<ResponseBody>
            ) {

                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val gson = Gson()

                        try {
                            val jObject = JSONObject(response.body()?.string().toString())
                            val result = gson.fromJson(jObject.toString(), ReminderMeditation::class.java)
                            // Only the data field of ReminderMeditation is passed on to
                            // setupReminder.
                            view?.setupReminder(result.data)
                        } catch (e: Exception) {
                            // reminders are optional; a malformed response is ignored
                        }

                    }
                }
            }

            override fun onFailure(call: retrofit2.Call<ResponseBody>, t: Throwable) {
                // Transport failures are also silent here: the call is cancelled and neither the
                // view nor the log is told.
                call.cancel()
            }
        })
    }
}
