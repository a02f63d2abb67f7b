/*
 * Runs the three calls of the password-recovery flow and passes each result back to the screen
 * through ForgotPasswordContract.View. Each public method shows the progress dialog, builds a
 * request map, enqueues a call on the API client that BasePresenter sets up, and hides the dialog
 * when a response or failure arrives. An HTTP 200 body is parsed into AuthResponse and handed to
 * one view callback. A non-2xx error body is shown through showErrorResponseDialog. Network
 * failures open the connection dialog, and parse failures fall back to a toast.
 */
package nozero.apps1.ui.login

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import java.util.Locale
import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.model.auth.AuthResponse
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
 * Holds the view, context and activity for the length of the screen. Callbacks reach them through
 * these fields, so a response still calls the view after the screen has gone away.
 */
class ForgotPasswordPresenter(mContext: Context?, mView: ForgotPasswordContract.View, mActivity: Activity): BasePresenter(),
    ForgotPasswordContract.UserActionListener {

    /**
     * Used only for toasts. It is dereferenced with !! in the error paths, so a presenter built
     * with a null context throws there.
     */
    private var context: Context? = null
    private var view: ForgotPasswordContract.View? = null
    /**
     * Needed by showErrorResponseDialog, which takes an Activity rather than a Context.
     */
    private var activity: Activity? = null
    private var gson: Gson? = null

    init {
        context = mContext
        view = mView
        activity = mActivity
        // The API client is set up only when a context is given. With a null context, every later
        // getApiClient() call depends on setup done elsewhere.
        mContext?.let { initClientInterface(it) }
        gson = Gson()
    }

    /**
     * Checks the emailed code for the given email. A success reaches the view through setupReset.
     */
    override fun getReset(token: String, email: String) {
        view?.showProgressDialog(true)
        // The server reads the code under the key forgotToken and the address under the key email.
        val body: MutableMap<String, String> = hashMapOf()
        body["forgotToken"] = token
        body["email"] = email

        getApiClient().getResetPassword(body).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }

                // Cancels the call that has already failed, so nothing further is delivered for
                // it.
                call.cancel()
            }

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                view?.showProgressDialog(false)
                // isSuccessful covers every 2xx code, but only 200 is parsed. Any other 2xx
                // response just hides the progress dialog.
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val gson = Gson()
                        try {
                            // string() reads the body stream once. A null body becomes the text
                            // "null", which JSONObject rejects, so the catch below shows a toast.
                            val json = JSONObject(response.body()?.string().toString())
                            // Parsing with JSONObject first means that only a JSON object reaches
                            // Gson. Arrays and plain text go to the catch.
                            val data = gson.fromJson(json.toString(), AuthResponse::class.java)
                            view?.setupReset(data!!)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            // Shows the HTTP reason phrase, which can be empty on HTTP/2.
                            Helper.showToast(context!!, response.message())
                        }

                    }
                } else {
                    if (Helper.isLog())
                        Log.e("Error Code", response.code().toString())
                    if (Helper.isLog())
                        Log.e("Error Body", response.errorBody().toString())

                    try {
                        // A missing error body turns into "null", and non-JSON text throws. Both
                        // cases fall through to the generic toast.
                        val json = JSONObject(response.errorBody()?.string().toString())
                        showErrorResponseDialog(activity!!, json)
                    } catch (e: Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", e.toString())
                        }
                        // Appends the status code to the error_login text, so a 500 response shows
                        // that text followed by 500.
                        Helper.showToast(context!!, context!!.getString(R.string.error_login) + response.code())
                    }
                }
            }
        })
    }

    /**
     * Asks the server to send a recovery email. A 200 reply reaches the view through setupForgot.
     */
    override fun postForgot(email: String) {
        view?.showProgressDialog(true)
        // The map values are RequestBody parts rather than plain strings, unlike the map in
        // getReset.
        val body: MutableMap<String, RequestBody> = hashMapOf()
        // The email is lowercased independently of the device locale and sent as a text/plain part.
        body["email"] = email.lowercase(Locale.ROOT).toRequestBody("text/plain".toMediaTypeOrNull())

        // Its response handling matches getReset except for the view callback it calls.
        getApiClient().postForgotPassword(body).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }

                call.cancel()
            }

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val gson = Gson()
                        try {
                            val json = JSONObject(response.body()?.string().toString())
                            val data = gson.fromJson(json.toString(), AuthResponse::class.java)
                            view?.setupForgot(data!!)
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
                        Log.e("Error Code", response.code().toString())
                    if (Helper.isLog())
                        Log.e("Error Body", response.errorBody().toString())

                    try {
                        val json = JSONObject(response.errorBody()?.string().toString())
                        showErrorResponseDialog(activity!!, json)
                    } catch (e: Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", e.toString())
                        }
                        Helper.showToast(context!!, context!!.getString(R.string.error_login) + response.code())
                    }
                }
            }
        })
    }

    /**
     * Sends the same lowercased email part as postForgot, but to postForgotPassword2. A 200 reply
     * reaches the view through setupForgotCheck.
     */
    override fun getRefresh(email: String) {
        view?.showProgressDialog(true)
        val body: MutableMap<String, RequestBody> = hashMapOf()
        // Lowercased with Locale.ROOT, for the same reason as in postForgot.
        body["email"] = email.lowercase(Locale.ROOT).toRequestBody("text/plain".toMediaTypeOrNull())

        // Its error handling matches getReset and postForgot.
        getApiClient().postForgotPassword2(body).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }

                call.cancel()
            }

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val gson = Gson()
                        try {
                            val json = JSONObject(response.body()?.string().toString())
                            val data = gson.fromJson(json.toString(), AuthResponse::class.java)
                            view?.setupForgotCheck(data!!)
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
                        Log.e("Error Code", response.code().toString())
                    if (Helper.isLog())
                        Log.e("Error Body", response.errorBody().toString())

                    try {
                        val json = JSONObject(response.errorBody()?.string().toString())
                        showErrorResponseDialog(activity!!, json)
                    } catch (e: Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", e.toString())
                        }
                        Helper.showToast(context!!, context!!.getString(R.string.error_login) + response.code())
                    }
                }
            }
        })
    }
}
