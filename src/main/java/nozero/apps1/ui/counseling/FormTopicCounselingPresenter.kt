/*
 * Fetches the counseling categories of one type from the server and passes the parsed list to the
 * view. getCategoryCounseling shows a progress dialog and sends an asynchronous Retrofit call with
 * the token saved in Prefs. The callback hides the dialog, then branches: a 200 body goes through
 * JSONObject and Gson into CategoryCounselingResponse, 401 brings up the logout alert, other
 * errors show the server's JSON error dialog or a toast, and transport failures show the internet
 * dialog. A non-null context is required, because the call and every toast use context!!.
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
import nozero.apps1.data.model.response.CategoryCounselingResponse
import nozero.apps1.utils.Helper
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every view call uses ?., so a null view only skips UI updates; the activity hosts the dialogs
 * that come from BasePresenter.
 */
class FormTopicCounselingPresenter(mContext: Context?, mView : FormTopicCounselingContract.View, mActivity: Activity) : BasePresenter(), FormTopicCounselingContract.UserActionListener {

    private var context : Context? = mContext
    private var view : FormTopicCounselingContract.View? = mView
    private var activity : Activity = mActivity
    private val gson: Gson

    init {
        if(mContext != null)
            initClientInterface(mContext)
        gson = Gson()
    }

    override fun getCategoryCounseling(type: String) {
        view?.showProgressDialog(true)
        // When no token is saved, the empty string is sent.
        ApiUrl.getApi2(context!!).getCategoryCounseling(Prefs.getString("token", ""), type)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    view?.showProgressDialog(false)
                    if (response.isSuccessful) {
                        // Only 200 is handled here; any other success code, such as 204, only
                        // hides the progress dialog.
                        when (response.code()) {
                            200 -> {
                                try {
                                    // A missing body turns into the text null, which JSONObject
                                    // rejects, so it lands in the catch; a null data field does
                                    // the same through data!!.
                                    val jsonResult = JSONObject(response.body()?.string().toString())
                                    val data = gson.fromJson(jsonResult.toString(), CategoryCounselingResponse::class.java)
                                    view?.setupCategoryCounseling(data.data!!)
                                } catch (excep: Exception) {
                                    if (Helper.isLog()) {
                                        excep.printStackTrace()
                                        Log.e("Error Message", excep.toString())
                                    }
                                    // The toast shows the HTTP reason phrase, not the exception
                                    // text.
                                    Helper.showToast(context!!, response.message())
                                }
                            }
                        }
                    } else {
                        if (response.code() == 401) {
                            showLogoutAlert(activity)
                        } else {
                            if (Helper.isLog()) Log.e("Error Code", response.code().toString())
                            if (Helper.isLog()) Log.e("Error Body", response.errorBody().toString())

                            try {
                                // The error body can be read only once. When it is not JSON, the
                                // catch shows the error_proses text with the code appended, e.g.
                                // followed by 500.
                                val resJson = JSONObject(response.errorBody()?.string().toString())
                                showErrorResponseDialog(activity, resJson)
                            } catch (exception: Exception) {
                                if (Helper.isLog()) {
                                    exception.printStackTrace()
                                    Log.e("Error Message", exception.toString())
                                }
                                Helper.showToast(context!!,
                                        context!!.resources.getString(R.string.error_proses)+response.code())
                                // The server-connection dialog appears only for 502 and 504, and
                                // only when the error body failed to parse.
                                if (response.code() == 502 || response.code() == 504){
                                    showConnectionFailedServerDialog(activity)
                                }
                            }
                        }
                    }

                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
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

}
