/*
 * Runs the referral screen's network requests and share actions, and reports the results to a
 * ListReferralContract.View. Each request shows the progress dialog and sends the token stored in
 * Prefs under "token" (empty when unset) through getApiClient(). It hides the dialog in both
 * callbacks and parses the body with JSONObject or Gson. The share methods build Intents from the
 * referral text and start them on the stored context. The error paths unwrap context and activity
 * with !!, so these must be non-null whenever those paths run.
 */
package nozero.apps1.ui.reward

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs

import java.net.URLEncoder

import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.model.referal.ExpiredDateBonus
import nozero.apps1.data.model.referal.RewardList
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ListReferralPresenter(mContext: Context?, mView:ListReferralContract.View, mActivity: Activity) : BasePresenter(), ListReferralContract.UserActionListener {

    private var context: Context? = null
    private var view: ListReferralContract.View? = null
    private var activity: Activity? = null
    private var gson: Gson? = null

    init {
        context = mContext
        view = mView
        activity = mActivity

        // The API client is only initialised when a context is given; the request methods below
        // call getApiClient() regardless.
        if (mContext != null){
            initClientInterface(mContext)
        }

        gson = Gson()
    }
    /**
     * The intent is limited to the com.whatsapp package, and a chooser wraps it. Any exception
     * from starting it becomes a toast, which needs a non-null context.
     */
    override fun shareToWhatsapp(referral: String) {

        try {
            val waIntent = Intent(Intent.ACTION_SEND)
            waIntent.type = "text/plain"
            waIntent.setPackage("com.whatsapp")
            waIntent.putExtra(Intent.EXTRA_TEXT, referral
            )
            context?.startActivity(Intent.createChooser(waIntent, "Share with"))
        } catch (e: java.lang.Exception) {
            Helper.showToast(context!!, "WhatsApp not Installed")
        }
    }

    /**
     * getApplicationInfo throws when the package is not installed, so any exception is reported as
     * false.
     */
    fun isAppAvailable(context: Context, packageName: String): Boolean {
        try {
            context.packageManager.getApplicationInfo(packageName, 0)
            return true
        } catch (e: Exception) {
        }
        return false
    }
    /**
     * LINE is checked first. When it is installed, the text is URL-encoded as UTF-8 into a line.me
     * link (for example "AB 12" becomes "AB+12"), and the link is opened in the LINE package.
     * NEW_TASK lets the start work even when the context is not an Activity.
     */
    override fun shareToLine(referral: String) {
        try {
            val packageName = "jp.naver.line.android"
            if (isAppAvailable(context!!,packageName)) {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(
                    "https://line.me/R/msg/text/?${
                        URLEncoder.encode(
                            referral,
                            "UTF-8"
                        )
                    }"
                )
                intent.setPackage("jp.naver.line.android")

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context?.startActivity(intent)
            }
            else {
                Helper.showToast(context!!, "Line not Installed")
            }

        } catch (e: Exception) {
            if (Helper.isLog())
                Log.e("ERROR LINE", e.toString())
            Helper.showToast(context!!,"Line not installed in your device")
        }
    }

    /**
     * Opens the tweet URL with ACTION_VIEW in whatever app handles it, with the referral placed
     * into the text query parameter.
     */
    override fun shareToTwitter(referral: String) {
        try {
            val intent = Intent()

            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse("https://twitter.com/intent/tweet?text=$referral")
            context?.startActivity(intent)
        } catch (e: Exception) {
            Helper.showToast(context!!, "Twitter not Installed")
        }
    }

    /**
     * Offers a plain-text share through the system chooser. Exceptions are caught and dropped
     * without any message.
     */
    override fun shareToAll(referral: String) {

        try {
            val sendIntent = Intent()

            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_TEXT, referral)
            context?.startActivity(Intent.createChooser(sendIntent, "Share with"))


        }
        catch (e:Exception){

        }


    }

    override fun getReferralCode() {
        view?.showProgressDialog(true)
        val mService = getApiClient()
        mService.getReferralCode(Prefs.getString("token", "")).enqueue(object:
            Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                if (Helper.isLog())
                    Log.e("Error Message", t.message.toString())

                call.cancel()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    // Only status 200 is read. Another 2xx code only hides the progress dialog.
                    if (response.code() == 200) {
                        try {
                            // The body can be read once. If "referralCode" is missing or the JSON
                            // is invalid, the catch shows a toast with the HTTP message.
                            val jsonObject = JSONObject(response.body()?.string().toString())
                            val mData = jsonObject["referralCode"]

                            view?.setReferralCode(mData.toString())
                        }catch (e: Exception){
                            if (Helper.isLog())
                                Log.e("Error Message", e.message.toString())
                            Helper.showToast(context!!, response.message())
                        }
                    }

                }else {
                    if (Helper.isLog())
                        Log.e("Error Code", response.code().toString())
                    if (Helper.isLog())
                        Log.e("Error Body", response.errorBody().toString())
                    try {
                        // The error body is parsed as JSON and handed to showErrorResponseDialog.
                        // If it is not JSON, the toast joins error_login with the code, for
                        // example the string followed by 500.
                        val jsonObject = JSONObject(response.errorBody()?.string().toString())
                        showErrorResponseDialog(activity!!, jsonObject)

                    }catch (e: Exception){
                        if (Helper.isLog())
                            Log.e("Error Message", e.message.toString())
                        Helper.showToast(context!!, context?.getString(R.string.error_login)!!+response.code())

                    }
                }
            }

        })
    }

    /**
     * A failure or a non-2xx response only hides the progress dialog; no other callback fires.
     */
    override fun getReferralCodeUsed() {
        view?.showProgressDialog(true)
        val mService = getApiClient()
        mService.getReferralCodeUsed(Prefs.getString("token", "")).enqueue(object:
            Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {


                        try {
val jsonObject = JSONObject(response.body()?.string().toString())

                            val mData = Gson().fromJson(jsonObject.toString(), RewardList::class.java)

                            // A null data list makes null != 0 true, so data!! throws and the
                            // catch calls ReferralCodeNotUsed. An empty list calls neither
                            // callback.
                            if (mData.data?.size!=0)
                                view?.ReferralCodeUsed(mData.data!!)

                        }catch (e: Exception){
                            view?.ReferralCodeNotUsed()
                        }

                }

            }

        })
    }

    /**
     * On a 2xx response, either the expiry date of the first data item is reported, or
     * ReferralCodeNotUsed is called.
     */
    override fun getExpiredDateBonus() {
        view?.showProgressDialog(true)
        val mService = getApiClient()
        mService.getExpiredDateBonus(Prefs.getString("token", "")).enqueue(object:
            Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {


                    try {
                        val jsonObject = JSONObject(response.body()?.string().toString())
                        val mData = Gson().fromJson(jsonObject.toString(), ExpiredDateBonus::class.java)
                        // Throws when the response has no "message" field
                        val message = jsonObject["message"]

                        // An empty or null list reports not used.
                        if (!mData.data.isNullOrEmpty())
                            // Only the first item's endDate is used. A null endDate becomes the
                            // text "null".
                            view?.ReferralExpired(mData.data?.get(0)?.endDate.toString())
                        else
                            view?.ReferralCodeNotUsed()


                    }catch (e: Exception){
                        println("Masuk sini")
                        // Any parse failure is handled the same way as an empty list.
                        view?.ReferralCodeNotUsed()
                    }

                }

            }

        })
    }
}
