/*
 * Sends the reset-password request and relays the outcome to the contract view. postReset shows
 * progress, builds text/plain request parts, and enqueues the call asynchronously. The callbacks
 * always hide the progress first. Then a 200 body is parsed into AuthResponse for setupReset, an
 * error body is shown as a dialog, or a network failure brings up the internet dialog.
 */
package nozero.apps1.ui.login

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson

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

class ResetPasswordPresenter(mContext: Context?, mView: ResetPasswordContract.View, mActivity : Activity) :
    BasePresenter(), ResetPasswordContract.UserActionListener {

    private var context : Context? = mContext
    private var view : ResetPasswordContract.View? = mView
    private var activity : Activity? = mActivity
    private var gson : Gson? = null


    /**
     * The API client used by postReset is set up here, and only when a context is given.
     */
    init {
        if (mContext != null) {
            initClientInterface(mContext)
        }
        gson = Gson()
    }


    override fun postReset(
        token: String,
        password: String,
        isForgot : Boolean
    ) {

        view?.showProgressDialog(true)

        // Every value is sent as a plain-text RequestBody keyed by the server's field name.
        val params : MutableMap<String, RequestBody> = HashMap()

        params["forgotToken"] = token.toRequestBody("text/plain".toMediaTypeOrNull())
        params["password"] = password.toRequestBody("text/plain".toMediaTypeOrNull())
        // Gets the same value as password, because the activity has already checked that the two
        // fields match.
        params["confirmPassword"] = password.toRequestBody("text/plain".toMediaTypeOrNull())

        // isForgot picks which stored email key is decrypted and sent: forgot_email for the forgot
        // flow, email otherwise.
        if(isForgot){
            params["email"] = Helper.getDecrypt("forgot_email").toString().toRequestBody("text/plain".toMediaTypeOrNull())
        } else{
            params["email"] = Helper.getDecrypt("email").toString().toRequestBody("text/plain".toMediaTypeOrNull())
        }

        getApiClient().postResetPassword(params)
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    view?.showProgressDialog(false)

                    if(response.isSuccessful){
                        // A successful status other than 200 (for example 204) only hides the
                        // progress and never reaches setupReset.
                        if(response.code() == 200){
                            val gson = Gson()
                            try {
                                // The body is read once as a string and parsed as JSON. If it
                                // cannot be parsed, the catch shows the HTTP status message as a
                                // toast instead.
                                val payload = JSONObject(response.body()?.string().toString())
                                val data: AuthResponse = gson.fromJson(payload.toString(), AuthResponse::class.java)
                                view?.setupReset(data)
                            } catch (e: java.lang.Exception) {
                                if (Helper.isLog()) {
                                    e.printStackTrace()
                                    Log.e("Error Message", e.message.toString())
                                }

                                Helper.showToast(context!!, response.message())
                            }
                        }
                    } else{
                        if (Helper.isLog()) Log.e("Error Code", response.code().toString())
                        if (Helper.isLog()) Log.e("Error Body", response.errorBody().toString())
                        try {
                            // Error bodies are expected to be JSON for showErrorResponseDialog. A
                            // non-JSON body falls to the catch, which shows R.string.error_login
                            // followed by the status code, such as 500.
                            val payload = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity!!, payload)
                        } catch (e: java.lang.Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.message.toString())
                            }
                            Helper.showToast(context!!,context!!.getString(R.string.error_login) + response.code())
                        }
                    }
                }

                override fun onFailure(
                    call: Call<ResponseBody?>,
                    t: Throwable
                ) {
                    // Hides the progress before showing the connection dialog, so the two do not
                    // overlap.
                    view?.showProgressDialog(false)
                    view?.showInternetDialog()

                    if (Helper.isLog()) {
                        t.printStackTrace()
                        Log.e("Error Message", t.message.toString())
                    }
                    call.cancel()
                }
            })
    }

}
