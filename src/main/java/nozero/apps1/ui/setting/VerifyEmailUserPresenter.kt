/*
 * Sends email-verification requests for VerifyEmailUserActivity and turns each HTTP outcome into a
 * call on its view. forgotPassword asks the server to resend the code and verifyEmail posts the
 * entered code. Both go through resendRequest and verifyRequest with the token stored in Prefs,
 * and subclasses may override those two methods. Each request shows the progress dialog, and every
 * response or failure hides it before branching on the status. A 200 reports success, a 401 shows
 * the logout alert, and other errors try to show the server's JSON error before falling back to a
 * toast.
 */
package nozero.apps1.ui.setting

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.Gson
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

open class VerifyEmailUserPresenter(
    mContext: Context?,
    mView: VerifyEmailUserContract.View,
    mActivity: Activity
) : BasePresenter(), VerifyEmailUserContract.UserActionListener {
    private var context: Context? = mContext
    private var view: VerifyEmailUserContract.View? = mView
    private var activity: Activity = mActivity
    private var gson = Gson()

    init {
        // initClientInterface runs only when a non-null context is passed in.
        if (mContext != null) {
            initClientInterface(mContext)
        }
    }

    /** The code resend and verify requests; the WhatsApp screen's presenter sends its own. */
    protected open fun resendRequest() = getApiClient().getVerifyEmail(Prefs.getString("token", ""))

    /**
     * An empty string is sent as the token when none is stored.
     */
    protected open fun verifyRequest(body: JsonObject) = getApiClient().postVerifyEmail(Prefs.getString("token", ""), body)

    override fun forgotPassword() {
        view?.showProgressDialog(true)
        resendRequest().enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)

                if (response.isSuccessful) {
                    // Other successful codes, such as 204, only hide the dialog and leave the view
                    // as it was.
                    if (response.code() == 200) {
                        view?.successForgot()
                    }
                } else if (response.code() == 401) {
                    showLogoutAlert(activity)
                } else {
                    if (Helper.isLog()) Log.e("Error Code", response.code().toString())
                    if (Helper.isLog()) Log.e("Error Body", response.errorBody().toString())
                    try {
                        // The error body is read as text and parsed here, and content that is not
                        // JSON goes to the catch below.
                        val errorJson = JSONObject(response.errorBody()?.string().toString())
                        showErrorResponseDialog(activity, errorJson)
                    } catch (e: Exception) {
                        if (Helper.isLog()) e.printStackTrace()
                        if (Helper.isLog()) Log.e("Error Message", e.toString())
                        // The toast shows the error_proses string with the status code appended,
                        // so a 500 makes the message end in 500.
                        Helper.showToast(
                            context!!,
                            context!!.getString(R.string.error_proses) + "${response.code()}"
                        )
                        // Besides the toast, 502 and 504 also bring up the server connection
                        // dialog.
                        if (response.code() == 502 || response.code() == 504) {
                            showConnectionFailedServerDialog(activity)
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                // onFailure runs when no HTTP response arrived, so the view is told about a
                // connection problem and not a rejected code.
                view?.showInternetDialog()
                if (Helper.isLog()) t.printStackTrace()
                if (Helper.isLog()) Log.e("Error Message", t.toString())
                call.cancel()
            }

        })
    }

    override fun verifyEmail(pin: String) {
        view?.showProgressDialog(true)
        // Builds {"code": pin} with org.json, then reparses that text into the Gson JsonObject
        // that verifyRequest takes.
        val jsonObject = JSONObject()
        jsonObject.put("code", pin)
        val jsonParser = JsonParser()
        val gsonObject: JsonObject = jsonParser.parse(jsonObject.toString()) as JsonObject

        verifyRequest(gsonObject).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)

                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        view?.successVerify()
                    }
                } else if (response.code() == 401) {
                    showLogoutAlert(activity)
                } else {
                    // Only errors other than 401 clear the code field. Clearing it also disables
                    // the submit button through the activity's text watcher.
                    view?.failedVerify()
                    if (Helper.isLog()) Log.e("Error Code", response.code().toString())
                    if (Helper.isLog()) Log.e("Error Body", response.errorBody().toString())
                    try {
                        val errorJson = JSONObject(response.errorBody()?.string().toString())
                        showErrorResponseDialog(activity, errorJson)
                    } catch (e: Exception) {
                        if (Helper.isLog()) e.printStackTrace()
                        if (Helper.isLog()) Log.e("Error Message", e.toString())
                        Helper.showToast(
                            context!!,
                            context!!.getString(R.string.error_proses) + "${response.code()}"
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
                if (Helper.isLog()) t.printStackTrace()
                if (Helper.isLog()) Log.e("Error Message", t.toString())
                call.cancel()
            }

        })
    }

}
