/*
 * Loads the form fields for a counseling tier and hands them to the view, or turns each kind of
 * failure into a dialog or toast. getTierField shows the progress dialog and sends the stored
 * token, tier and counseling type over the client from ApiUrl.getApi2. Whichever Retrofit callback
 * runs hides the dialog again. A success body goes from string to JSONObject to Gson to
 * view.setupTierField, and an error body goes to the dialogs inherited from BasePresenter.
 */
package nozero.apps1.ui.counseling

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs

import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.model.counseling.CounselingTierFieldResponse
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CounselingTierPresenter(mContext: Context?, mView: CounselingTierContract.View, mActivity: Activity) : BasePresenter(), CounselingTierContract.UserActionListener {
    private var context: Context? = mContext
    private var view: CounselingTierContract.View = mView
    private var activity = mActivity
    /**
     * Created once in init and reused for every response this presenter parses.
     */
    private var gson: Gson

    init {
        // The base client is set up only when a context was given; getTierField takes its client
        // from ApiUrl instead.
        mContext?.let {
            initClientInterface(it)
        }
        gson = Gson()
    }
    override fun getTierField(tier: String, counselingType: String) {
        view?.showProgressDialog(true)
        val api = ApiUrl.getApi2(context!!)
        // Read from preferences on each call, so a token saved after construction is still picked
        // up.
        val token = Prefs.getString("token", "")
        api.getTierField(token, tier, counselingType)
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        view?.showProgressDialog(false)

                        if (response.isSuccessful) {
                            // Only 200 is parsed; any other 2xx code, such as 204, leaves the
                            // screen with no further feedback.
                            if (response.code() == 200){
                                val bodyObject = response.body()
                                // A body that is not JSON, or that the Gson mapping below
                                // rejects, ends in the toast.
                                try {
                                    val jsonObject =  JSONObject(bodyObject?.string().toString())
                                    val tierResponse = gson.fromJson(jsonObject.toString(), CounselingTierFieldResponse::class.java)
                                    view?.setupTierField(tierResponse)
                                }catch (e: Exception){
                                    if (Helper.isLog()){
                                        Log.e("Error Message", "${e}")
                                    }
                                    // response.message() is the HTTP status text, not anything
                                    // read from the body.
                                    Helper.showToast(context!!, response.message())
                                }
                            }
                        } else {
                            // 401 goes straight to the logout alert without reading the error
                            // body.
                            if (response.code() == 401) {
                                showLogoutAlert(activity)
                            } else {
                                if (Helper.isLog()) Log.e("Error Code", response.code().toString())
                                if (Helper.isLog()) Log.e("Error Body", response.errorBody().toString())
                                try {
                                    val errorBody = response.errorBody()
                                    // A JSON error body is shown in a dialog; if it cannot be
                                    // parsed, the catch below falls back to a toast.
                                    val jsonObject = JSONObject(errorBody?.string().toString())
                                    showErrorResponseDialog(activity, jsonObject)
                                }catch (e: Exception){
                                    if (Helper.isLog()){
                                        Log.e("Error Message", "${e}")
                                    }
                                    // The toast appends the raw code to the error_proses text, so
                                    // a 500 ends in 500; 502 and 504 also open the server
                                    // connection dialog.
                                    Helper.showToast(context!!,context!!.resources.getString(R.string.error_proses) + response.code())
                                    if (response.code() == 502 || response.code() == 504) {
                                        showConnectionFailedServerDialog(activity)
                                    }
                                }
                            }
                        }
                    }

                    // Runs when no HTTP response arrived at all, so it is reported as a connection
                    // problem.
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        view?.showProgressDialog(false)
                        view?.showInternetDialog()
                        if (Helper.isLog()){
                            Log.e("Error Message", "${t}")
                        }
                        call.cancel()
                    }
                })
    }
}
