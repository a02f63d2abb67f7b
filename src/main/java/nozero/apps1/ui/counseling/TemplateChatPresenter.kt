/*
 * Fetches the template chat data and deletes a batch of templates over the network, and reports
 * each outcome to a TemplateChatContract.View. Both requests follow one path: show progress,
 * enqueue a Retrofit call that carries the token saved in Prefs, then hide progress when the call
 * either succeeds or fails. A network failure opens the connection dialog. Only a response with
 * code 200 reaches the view's data or deletion callback. The constructor prepares the API client
 * that both methods take from getApiClient.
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
import nozero.apps1.data.model.counseling.TemplateChatResponse
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Context is stored before the null check, and initClientInterface runs only when a context was
 * given, so a presenter built with a null context skips client setup before getApiClient is used.
 */
class TemplateChatPresenter(mContext: Context?, mView: TemplateChatContract.View, mActivity: Activity) : BasePresenter(), TemplateChatContract.UserActionListener {
    private var context: Context? = null
    private var view: TemplateChatContract.View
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

    override fun getTemplateChat() {
        view?.showProgressDialog(true)
        // Prefs.getString falls back to its default when no token is stored, and the request is
        // still enqueued with that value.
        getApiClient().getTemplateChat(Prefs.getString("token", "")).enqueue(object : Callback<ResponseBody> {
            // Progress is hidden before the connection dialog opens, so the two dialogs are not
            // shown together.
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
                // Only a successful response whose code is exactly 200 is parsed; any other code
                // hides the progress and calls nothing else on the view.
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val gson = Gson()
                        try {
                            // The body is read once and parsed as a JSONObject, then reserialised
                            // for Gson; a null body turns into the text "null", which JSONObject
                            // rejects, so the view gets nothing and the error is logged only when
                            // Helper.isLog() is true.
                            val jsonObject = JSONObject(response.body()?.string().toString())
                            val dataResponse = gson.fromJson(jsonObject.toString(), TemplateChatResponse::class.java)
                            view?.templateChat(dataResponse)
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

    /**
     * All given ids go into one TemplateChatDeletePayload, so a single request removes several
     * templates; on code 200 the body is not read and only templateChatDeleted is called.
     */
    override fun deleteTemplateChat(ids: List<String>) {
        view?.showProgressDialog(true)
        val payload = TemplateChatDeletePayload(
            ids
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
                        // The try covers only the view callback, so an exception thrown in the
                        // view's handler is logged here instead of escaping the Retrofit callback.
                        try {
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
