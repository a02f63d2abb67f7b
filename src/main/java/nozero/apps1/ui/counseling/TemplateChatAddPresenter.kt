/*
 * Sends a new quick-message template to the server and passes the outcome to a
 * TemplateChatAddContract.View. addTemplateChat shows progress and posts the message with the
 * stored token. On a 200 reply it parses the body into a TemplateChatAddResponse and hands it to
 * the view. A network failure shows the connection dialog instead.
 */
package nozero.apps1.ui.counseling

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs

import nozero.apps1.base.BasePresenter
import nozero.apps1.data.model.counseling.TemplateChatAddPayload
import nozero.apps1.data.model.counseling.TemplateChatAddResponse
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TemplateChatAddPresenter (mContext: Context?, mView: TemplateChatAddContract.View, mActivity: Activity) : BasePresenter(), TemplateChatAddContract.UserActionListener {
    private var context: Context? = null
    private var view: TemplateChatAddContract.View?
    private var gson = Gson()
    private var activity: Activity

    init {
        context = mContext
        // The API client is set up only when a non-null context is given.
        if (context != null) {
            initClientInterface(mContext!!)
        }
        view = mView

        activity = mActivity
    }

    override fun addTemplateChat(message: String) {
        view?.showProgressDialog(true)

        val requestModel = TemplateChatAddPayload(message)

        // The token comes from the "token" preference and falls back to an empty string when none
        // is stored.
        getApiClient().postTemplateChat(Prefs.getString("token", ""), requestModel)
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        view?.showProgressDialog(false)

                        // Only a 200 reply reaches the view. Any other status just closes the
                        // progress dialog.
                        if (response.isSuccessful && response.code() == 200) {
                            try {
                                // A null body becomes the text "null", which JSONObject rejects.
                                // That error and any other parse error are caught and logged only
                                // when Helper.isLog() is true, so the screen stays open with no
                                // message.
                                val result = JSONObject(response.body()?.string().toString())
                                val data = Gson().fromJson(result.toString(),
                                        (TemplateChatAddResponse::class.java))
                                view?.templateChatAdded(data)
                            } catch (e: Exception) {
                                if (Helper.isLog()) {
                                    Log.e("Error Message", e.toString())
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        view?.showProgressDialog(false)
                        view?.showInternetDialog()
                        if (Helper.isLog()) {
                            Log.e("Error Message", t.toString())
                        }
                        call.cancel()
                    }
                })
    }
}
