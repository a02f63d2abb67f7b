/*
 * Reading and saving the channels share one callback, so after a save the view is refreshed from
 * the server's reply, just as after a read. The email path sends the code and then opens
 * goToVerifyEmail. The WhatsApp path first fetches the current user, stores the phone number and
 * then opens goToVerifyWa. Error codes go through handleError and network failures through
 * onFailed, which hide the progress dialog before reporting.
 */
package nozero.apps1.ui.setting

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.model.setting.NotificationCounselingPayload
import nozero.apps1.data.model.setting.NotificationCounselingResponse
import nozero.apps1.utils.Helper
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Reads and stores the counseling notification channels (email / WhatsApp). Turning a channel on
 * first sends a verification code: by email, or by WhatsApp after the number is confirmed.
 */
class NotificationCounselingPresenter(
    mContext: Context?,
    mView: NotificationCounselingContract.View,
    mActivity: Activity
) : BasePresenter(), NotificationCounselingContract.UserActionListener {
    private var context: Context? = mContext
    private var view: NotificationCounselingContract.View? = mView
    private var activity: Activity = mActivity
    /**
     * One Gson instance is reused for every parsed reply.
     */
    private val gson = Gson()

    init {
        if (mContext != null) {
            initClientInterface(mContext)
        }
    }

    override fun getNotificationChannel() {
        view?.showProgressDialog(true)
        getApiClient().getNotificationCounselingChannel(Prefs.getString("token", ""))
            .enqueue(channelCallback())
    }

    /**
     * The reply to a save is parsed exactly like a read, so the view shows the channels as the
     * server stored them.
     */
    override fun postNotificationChannel(data: NotificationCounselingPayload) {
        view?.showProgressDialog(true)
        getApiClient().postNotificationCounselingChannel(Prefs.getString("token", ""), data)
            .enqueue(channelCallback())
    }

    /**
     * A new callback is created for each call. It is shared by getNotificationChannel and
     * postNotificationChannel.
     */
    private fun channelCallback() = object : Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            view?.showProgressDialog(false)
            if (response.isSuccessful) {
                // Other success codes only hide the progress dialog.
                if (response.code() == 200) {
                    try {
                        // A missing body becomes the text "null", and JSONObject rejects it just
                        // like a body that is not a JSON object. The exception is caught and the
                        // view is not updated.
                        val json = JSONObject(response.body()?.string().toString())
                        view?.setupNotificationChannel(
                            gson.fromJson(json.toString(), NotificationCounselingResponse::class.java)
                        )
                    } catch (e: Exception) {
                        if (Helper.isLog()) e.printStackTrace()
                    }
                }
            } else {
                handleError(response)
            }
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            onFailed(call, t)
        }
    }

    override fun getVerifyEmail(data: NotificationCounselingPayload) {
        view?.showProgressDialog(true)
        getApiClient().getVerifyEmail(Prefs.getString("token", ""))
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    view?.showProgressDialog(false)
                    if (response.isSuccessful) {
                        if (response.code() == 200) view?.goToVerifyEmail()
                    } else {
                        handleError(response)
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    onFailed(call, t)
                }
            })
    }

    /** Loads the user so the WhatsApp number screen starts from the stored phone number. */
    override fun getDataUser(data: NotificationCounselingPayload) {
        view?.showProgressDialog(true)
        getApiClient().getCurrentUser(Prefs.getString("token", ""))
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                    view?.showProgressDialog(false)
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                // A missing "data" object gives a null user, and the phone becomes
                                // "".
                                val user = JSONObject(response.body()?.string().toString()).optJSONObject("data")
                                val phone = user?.optString("phone", "") ?: ""
                                // Skips empty values and the text "null", which a JSON null can
                                // read as. In those cases the stored phone stays as it was.
                                if (phone != "" && phone != "null") Helper.saveEncrypt("phone", phone)
                            } catch (e: Exception) {
                                if (Helper.isLog()) e.printStackTrace()
                            }
                            // Runs for every 200 reply, even when parsing failed, so the number
                            // screen opens with whatever phone was stored before.
                            view?.goToVerifyWa()
                        }
                    } else {
                        handleError(response)
                    }
                }

                // Repeats the steps of onFailed inline for this callback.
                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    view?.showProgressDialog(false)
                    view?.showInternetDialog()
                    if (Helper.isLog()) t.printStackTrace()
                    call.cancel()
                }
            })
    }

    private fun handleError(response: Response<*>) {
        // The status code is logged only when Helper.isLog is on. The message shown to the user
        // comes from showErrorResponse either way.
        if (Helper.isLog()) Log.e("Error Code", response.code().toString())
        showErrorResponse(activity, response)
    }

    /**
     * Hides the progress dialog, shows the internet dialog and cancels the call, for every channel
     * and email request.
     */
    private fun onFailed(call: Call<ResponseBody>, t: Throwable) {
        view?.showProgressDialog(false)
        view?.showInternetDialog()
        if (Helper.isLog()) t.printStackTrace()
        call.cancel()
    }
}
