/*
 * Posts a referral code with the stored token and turns the server's answer into a dialog status
 * on RedeemReferralContract.View. Status 0 marks success, and 1 to 4 come from matched error
 * messages. A 401 shows the logout alert instead.
 */
package nozero.apps1.ui.reward

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs

import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.model.auth.ErrorResponse
import nozero.apps1.data.model.referal.ReferalCodeResponse
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RedeemReferralPresenter(mContext: Context?, mView: RedeemReferralContract.View, mActivity: Activity) : BasePresenter(),
    RedeemReferralContract.UserActionListener {

    private var context: Context? = null
    private var view: RedeemReferralContract.View? = null
    private var activity: Activity? = null
    private var gson: Gson? = null

    init {
        context = mContext
        view = mView
        activity = mActivity

        if (mContext != null){
            initClientInterface(mContext)
        }

        gson = Gson()
    }

    /**
     * The progress dialog is shown before the request and hidden first in both callbacks. A
     * network failure only logs, when logging is on, and cancels the call.
     */
    override fun postReferalCode(code: String) {
        view?.showProgressDialog(true)
        val mService = getApiClient()
        mService.postReferralCode(Prefs.getString("token", ""), code).enqueue(object:
            Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                if (Helper.isLog()) {
                    Log.e("Error Message", t.toString())
                }
                call.cancel()

            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    // Only status 200 is read. A body with isSuccess false, or another 2xx code,
                    // leaves the view with no dialog.
                    if (response.code() == 200) {
                        val gson = Gson()
                        try {
                            val jsonObject = JSONObject(response.body()?.string().toString())
                            val dataSuccess =
                                gson.fromJson(jsonObject.toString(), ReferalCodeResponse::class.java)
                            if (dataSuccess.isSuccess){
                                view?.showDialog(true, 0)
                            }
                        }catch (e: Exception){
                            if (Helper.isLog()) {
                                Log.e("Error Message", e.toString())
                            }
                            // Parse failures on a success response show the HTTP message as a
                            // toast, which requires a non-null context.
                            Helper.showToast(context!!, response.message())
                        }
                    }
                }else if (response.code() == 401){
                    showLogoutAlert(activity!!)
                }else {
                    if (Helper.isLog())
                        Log.e("Error Code", response.code().toString())
                    if (Helper.isLog())
                        Log.e("Error Body", response.errorBody().toString())
                    try {
                        // The error body is mapped to a dialog status only when its message
                        // exactly matches one of four strings. Any other message, or a body that
                        // fails to parse, leaves only the progress dialog hidden.
                        try {
                            val jsonObject = JSONObject(response.errorBody()?.string().toString())
                            val gson = Gson()
                            val loginError = gson.fromJson(jsonObject.toString(), ErrorResponse::class.java)
                            // For example, "Invalid referral code.[ER-03]" calls showDialog(false,
                            // 3). The comparison is exact, so extra spacing or different casing
                            // matches nothing.
                            if (loginError.message.equals("Invalid referral code.[ER-01]")){
                                view?.showDialog(false, 1)
                            }else if (loginError.message.equals("Invalid referral code.[ER-02]")){
                                view?.showDialog(false, 2)
                            }else if (loginError.message.equals("Invalid referral code.[ER-03]")){
                                view?.showDialog(false, 3)
                            }else if (loginError.message.equals("Invalid referral code.[ER-04]")){
                                view?.showDialog(false, 4)
                            }
                        }catch (e: Exception){}
                    }catch (e: Exception){
                        if (Helper.isLog()) {
                            Log.e("Error Message", e.toString())
                        }
                        Helper.showToast(context!!, context?.getString(R.string.error_proses)!!+response.code())
                        if (response.code() == 502 || response.code() == 504){
                            showConnectionFailedServerDialog(activity!!)
                        }
                    }
                }
            }

        })
    }
}
