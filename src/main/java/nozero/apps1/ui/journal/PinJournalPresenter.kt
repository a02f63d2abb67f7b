/*
 * Sends the on or off request for the journal PIN, with the progress dialog shown around it. Each
 * reply ends in exactly one of successChangeActive or failedChangeActive. The requested state
 * travels to both as isActive, so the view knows what was asked whatever the reply holds.
 */
package nozero.apps1.ui.journal

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.model.accesskey.AccessKey
import nozero.apps1.utils.Helper
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Switches the journal PIN on (access-key/active) or off (access-key/inactive).
 */
class PinJournalPresenter(mContext: Context?, mView: PinJournalContract.View, mActivity: Activity) :
    BasePresenter(), PinJournalContract.UserActionListener {

    private var context: Context? = mContext
    private var view: PinJournalContract.View? = mView
    private var activity: Activity? = mActivity
    private val gson = Gson()

    init {
        mContext?.let { initClientInterface(it) }
    }

    override fun setActive(isActive: Boolean) {
        view?.showProgressDialog(true)
        val token = Prefs.getString("token", "")
        // true picks the activate call and false the inactivate call; both take only the token.
        val call = if (isActive) getApiClient().activateAccessKey(token)
        else getApiClient().inactivateAccessKey(token)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful && response.code() == 200) {
                    try {
                        val res = gson.fromJson(
                            JSONObject(response.body()?.string().toString()).toString(),
                            AccessKey::class.java
                        )
                        view?.successChangeActive(res.data, isActive)
                    } catch (e: Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", "$e")
                        }
                        // A body that JSONObject or Gson can't map counts as a failed change, so
                        // the view resets the switch.
                        view?.failedChangeActive(isActive)
                    }
                    return
                }
                // Any reply other than a successful 200 resets the switch before the error
                // response is shown.
                view?.failedChangeActive(isActive)
                activity?.let { showErrorResponse(it, response) }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.failedChangeActive(isActive)
                view?.showInternetDialog()
                if (Helper.isLog()) t.printStackTrace()
                call.cancel()
            }
        })
    }
}
