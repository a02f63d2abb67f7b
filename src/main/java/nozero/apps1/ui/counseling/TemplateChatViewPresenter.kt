/*
 * Updates or deletes a single template by id and reports the outcome to a
 * TemplateChatViewContract.View. Each action shows progress, enqueues a Retrofit call with the
 * token saved in Prefs, and hides progress when the call ends. A failure opens the connection
 * dialog. Only code 200 reaches templateChatUpdated or templateChatDeleted. Delete wraps the id in
 * a one-element list, so it uses the same payload type and endpoint as the batch delete.
 */
package nozero.apps1.ui.counseling

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs

import kotlin.Unit

import nozero.apps1.base.BasePresenter
import nozero.apps1.data.model.counseling.TemplateChatDeletePayload
import nozero.apps1.data.model.counseling.TemplateChatUpdatePayload
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * initClientInterface runs only for a non-null context, and both actions below get their client
 * from getApiClient after this setup.
 */
class TemplateChatViewPresenter(mContext: Context?, mView: TemplateChatViewContract.View, mActivity: Activity) : BasePresenter(), TemplateChatViewContract.UserActionListener {
    private var context: Context? = null
    private var view: TemplateChatViewContract.View
    private var gson: Gson
    private var activity: Activity

    init {
        this.context = mContext
        this.view = mView
        this.gson = Gson()
        if (context != null) {
            initClientInterface(context!!)
        }
        this.activity = mActivity
    }

    /**
     * The new message goes in TemplateChatUpdatePayload, while the id is passed as a separate
     * argument to the client call.
     */
    override fun updateTemplateChat(id: String, message: String) {
        view?.showProgressDialog(true)
        val payload = TemplateChatUpdatePayload(message)
        getApiClient().updateTemplateChat(Prefs.getString("token", ""), id, payload).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                // Progress is hidden first, then the connection dialog opens for the network-level
                // failure.
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                // Success depends only on the response code being exactly 200; the body is never
                // read, and any other code just hides the progress.
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            // The try covers only the view callback, so an exception in the
                            // screen's finish handling is logged when Helper.isLog() is true
                            // instead of escaping the callback.
                            view?.templateChatUpdated()
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                        }
                    }
                }
            }
        })
    }

    override fun deleteTemplateChat(id: String) {
        view?.showProgressDialog(true)
        // A single id becomes a one-element list, so id "7" is sent as ids ["7"], the same shape
        // the batch delete sends.
        val payload = TemplateChatDeletePayload(
            listOf(id)
        )
        getApiClient().deleteTemplateChat(Prefs.getString("token", ""), payload).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            // On code 200 the screen receives templateChatDeleted, which sets
                            // RESULT_OK and finishes it.
                            view?.templateChatDeleted()
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                        }
                    }
                }
            }
        })
    }
}
