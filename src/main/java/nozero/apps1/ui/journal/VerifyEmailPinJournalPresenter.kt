/*
 * Drives a PIN-based email check screen with two server requests: one asks for a code for an email
 * address, the other submits the code the user typed. Each request builds its body with org.json,
 * turns it into a Gson JsonObject, and sends it with the stored "token" preference through
 * Retrofit's enqueue, so the outcome arrives later in a callback. Both callbacks hide the progress
 * dialog first, then branch on the HTTP status: 200 maps the body to AccessKeyForgot for the view,
 * 401 shows the logout alert, and other errors show the server's error dialog or a toast.
 */
package nozero.apps1.ui.journal

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs

import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.model.accesskey.AccessKeyForgot
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VerifyEmailPinJournalPresenter(
    mContext: Context?,
    mView: VerifyEmailPinJournalContract.View,
    mActivity: Activity
) : BasePresenter(), VerifyEmailPinJournalContract.UserActionListener
{
    private val context: Context? = mContext
    // Kept nullable, so every callback reaches the view only through safe calls.
    private var view: VerifyEmailPinJournalContract.View? = mView
    private val activity: Activity = mActivity
    private val gson = Gson()

    init
    {
        context?.let { initClientInterface(it) }
    }

    override fun forgotPassword(email: String)
    {
        view?.showProgressDialog(true)
        val jsonParam = JSONObject()
        jsonParam.put("email",  email)
        // Sent as the string "4", not as a JSON number.
        jsonParam.put("digit",  "4")
        val parser = JsonParser()
        // The org.json text is parsed again because the API method takes a Gson JsonObject; the
        // cast holds because the text is always a JSON object.
        val element = parser.parse(jsonParam.toString()) as JsonObject

        // An empty token is sent when none is stored; the request runs asynchronously and only the
        // callback below sees its result.
        getApiClient().forgotAccessKey(Prefs.getString("token", ""), element).enqueue(object : Callback<ResponseBody>
        {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>)
            {
                view?.showProgressDialog(false)
                if (response.isSuccessful)
                {
                    // isSuccessful covers 200 to 299, but only 200 is handled, so a 204 closes the
                    // progress dialog and does nothing more.
                    if (response.code() == 200)
                    {
                        try
                        {
                            // A missing body becomes the text "null", which JSONObject rejects, so
                            // that case lands in the catch below; the round trip also checks that
                            // the body is a JSON object before Gson maps it.
                            val object_ = JSONObject(response.body()?.string().toString())
                            val accessKeyForgot = gson.fromJson(object_.toString(), AccessKeyForgot::class.java)
                            view?.successForgot(accessKeyForgot)
                        }
                        catch (e: Exception)
                        {
                            if (Helper.isLog())
                            {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }

                            // Shows the HTTP reason phrase, and needs a non-null context at this
                            // point.
                            Helper.showToast(context!!, response.message())
                        }
                    }
                }
                else
                {
                    if(response.code() == 401)
                        this@VerifyEmailPinJournalPresenter.showLogoutAlert(activity)
                    else
                    {
                        if (Helper.isLog()) Log.e("Error Code", response.code().toString())
                        if (Helper.isLog()) Log.e("Error Body", response.errorBody().toString())
                        try
                        {
                            // showErrorResponseDialog needs the error body as a JSON object;
                            // anything else falls to the toast below.
                            val objectError = JSONObject(response.errorBody()?.string().toString())

                            this@VerifyEmailPinJournalPresenter.showErrorResponseDialog(activity, objectError)
                        }
                        catch (e: Exception)
                        {
                            if (Helper.isLog())
                            {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }

                            // The status code is appended to the generic message, so a 500 shows
                            // the error_proses text followed by 500.
                            Helper.showToast(context!!, context.getString(R.string.error_proses)+response.code())
                            // The server connection dialog is added for 502 and 504 only when
                            // their error body could not be parsed as JSON.
                            if(response.code() == 502 || response.code() == 504)
                                this@VerifyEmailPinJournalPresenter.showConnectionFailedServerDialog(activity)
                        }
                    }
                }
            }
            override fun onFailure(call: Call<ResponseBody>, t: Throwable)
            {
                view?.showProgressDialog(false)
                // Reached when no HTTP response arrived at all, such as a network error, so the
                // internet dialog is shown instead of a status-based message.
                view?.showInternetDialog()
                if (Helper.isLog())
                {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    // Same flow as forgotPassword, but the PIN goes as "tempCode" to the verify endpoint, and a
    // 200 reply, read into the same AccessKeyForgot model, goes to successVerify.
    override fun verifyEmail(pin: String)
    {
        view?.showProgressDialog(true)
        val jsonParam = JSONObject()
        jsonParam.put("tempCode",  pin)
        val parser = JsonParser()
        val element = parser.parse(jsonParam.toString()) as JsonObject

        getApiClient().verifyAccessKey(Prefs.getString("token", ""), element).enqueue(object : Callback<ResponseBody>
        {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>)
            {
                view?.showProgressDialog(false)
                if (response.isSuccessful)
                {
                    if (response.code() == 200)
                    {
                        try
                        {
                            val object_ = JSONObject(response.body()?.string().toString())
                            val accessKeyForgot = gson.fromJson(object_.toString(), AccessKeyForgot::class.java)
                            view?.successVerify(accessKeyForgot)
                        }
                        catch (e: Exception)
                        {
                            if (Helper.isLog())
                            {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }

                            Helper.showToast(context!!, response.message())
                        }
                    }
                }
                else
                {
                    if(response.code() == 401)
                        this@VerifyEmailPinJournalPresenter.showLogoutAlert(activity)
                    else
                    {
                        // Unlike forgotPassword, every non-401 error first tells the view the
                        // verification failed, and then shows the dialog or toast.
                        view?.failedVerify()
                        if (Helper.isLog()) Log.e("Error Code", response.code().toString())
                        if (Helper.isLog()) Log.e("Error Body", response.errorBody().toString())
                        try
                        {
                            val objectError = JSONObject(response.errorBody()?.string().toString())

                            this@VerifyEmailPinJournalPresenter.showErrorResponseDialog(activity, objectError)
                        }
                        catch (e: Exception)
                        {
                            if (Helper.isLog())
                            {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }

                            Helper.showToast(context!!, context.getString(R.string.error_proses)+response.code())
                            // Same handling as in forgotPassword: 502 and 504 add the connection
                            // dialog only after the error body failed to parse.
                            if(response.code() == 502 || response.code() == 504)
                                this@VerifyEmailPinJournalPresenter.showConnectionFailedServerDialog(activity)
                        }
                    }
                }
            }
            override fun onFailure(call: Call<ResponseBody>, t: Throwable)
            {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (Helper.isLog())
                {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

}
