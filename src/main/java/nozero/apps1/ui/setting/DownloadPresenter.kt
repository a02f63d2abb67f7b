/*
 * Fetches a user's downloaded meditation list, loads class sessions and the full meditation data
 * used for categories, and deletes downloads through the API client, passing results to a
 * DownloadContract.View. Each public method starts an asynchronous Retrofit call with the token
 * stored in Prefs. Each response callback first hides the progress dialog and then calls at most
 * one view method. The three read requests turn the body into a JSONObject and then map it with
 * Gson. Failed responses in the first three methods share one path: 401 goes to showLogoutAlert,
 * and other codes try to show the JSON error body or fall back to a toast.
 */
package nozero.apps1.ui.setting

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs

import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.model.meditation.ClassMeditation
import nozero.apps1.data.model.meditation.DownloadMeditation
import nozero.apps1.data.model.meditation.MeditationAll
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Presenter side of DownloadContract; the view is nullable, so every callback tests it before
 * calling into it.
 */
class DownloadPresenter : BasePresenter, DownloadContract.UserActionListener {

    /**
     * The context and activity are force-unwrapped in the toast and dialog branches, so they must
     * be non-null whenever those branches can run.
     */
    private var context: Context? = null
    private var view: DownloadContract.View? = null
    private var activity: Activity? = null
    /**
     * One Gson instance, created once in the constructor and reused by every parse.
     */
    private val gson: Gson

    constructor(mContext: Context?, mView: DownloadContract.View, mActivity: Activity) : super() {
        this.context = mContext
        this.view = mView
        this.activity = mActivity

        // initClientInterface runs only when a context is given, while every request method calls
        // getApiClient() later.
        if (mContext != null) {
            super.initClientInterface(mContext)
        }

        this.gson = Gson()
    }

    /**
     * Shows the progress dialog first; the response callback hides it again before any branching.
     */
    override fun getMeditationDownload() {
        if (view != null)
            view!!.showProgressDialog(true)
        getApiClient().getMeditationDownload(Prefs.getString("token", "")).enqueue(object : Callback<ResponseBody> {

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (view != null)
                    view!!.showProgressDialog(false)
                // isSuccessful covers all 2xx codes, but only exactly 200 is parsed, so a 204, for
                // example, only hides the dialog.
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            // The body text is parsed as a JSON object and re-serialised for Gson;
                            // a null body becomes the text "null", which JSONObject rejects, so
                            // control lands in the catch.
                            val json = JSONObject(response.body()?.string().toString())
                            val dataT = gson.fromJson(json.toString(), DownloadMeditation::class.java)
                            if (view != null)
                                view!!.setupDownload(dataT.getData())
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            // Any parse or mapping failure shows the HTTP status message as a
                            // toast instead of an error dialog.
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else {
                    // A 401 is handled before the error body is read, so its body is never parsed.
                    if (response.code() == 401) {
                        showLogoutAlert(activity!!)
                    } else {
                        if (Helper.isLog()) {
                            Log.e("Error Code", ("" + response.code()).toString())
                            Log.e("Error Body", ("" + response.errorBody()).toString())
                        }
                        try {
                            // The error body must be a JSON object; if it is missing or invalid,
                            // the catch shows the error_proses text with the code appended, for
                            // example that text followed by 500.
                            val jError = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity!!, jError)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())
                            // 502 and 504 get the server connection dialog in addition to the
                            // toast, and only when the error body did not parse.
                            if (response.code() == 502 || response.code() == 504) {
                                showConnectionFailedServerDialog(activity!!)
                            }
                        }
                    }
                }
            }

            // Runs when no response arrived at all; every such failure shows the internet dialog,
            // whatever the cause.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (view != null)
                    view!!.showProgressDialog(false)
                if (view != null)
                    view!!.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * idClass is sent as text. idServer is not sent; it is handed to the view along with the
     * result.
     */
    override fun getDataSesi(idClass: Int, idServer: String) {
        if (view != null)
            view!!.showProgressDialog(true)
        // The same token and error handling apply as in getMeditationDownload.
        getApiClient().getMeditationClass(Prefs.getString("token", ""), "" + idClass).enqueue(object : Callback<ResponseBody> {

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (view != null)
                    view!!.showProgressDialog(false)
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            val json = JSONObject(response.body()?.string().toString())
                            val dataT = gson.fromJson(json.toString(), ClassMeditation::class.java)
                            if (view != null)
                                // Only the first entry of data goes to the view. A null or empty
                                // list throws inside the try and ends in the status-message toast.
                                view!!.setupSesi(dataT.data!!.get(0), idServer)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else {
                    // The same 401, error-body and 502/504 handling as in getMeditationDownload.
                    if (response.code() == 401) {
                        showLogoutAlert(activity!!)
                    } else {
                        if (Helper.isLog()) {
                            Log.e("Error Code", ("" + response.code()).toString())
                            Log.e("Error Body", ("" + response.errorBody()).toString())
                        }
                        try {
                            val jError = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity!!, jError)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())
                            if (response.code() == 502 || response.code() == 504) {
                                showConnectionFailedServerDialog(activity!!)
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (view != null)
                    view!!.showProgressDialog(false)
                if (view != null)
                    view!!.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Only id is sent to the server; classId is handed back to the view through removeClass after
     * a 200.
     */
    override fun removeMeditasiDownload(id: String, classId: Int) {
        if (view != null)
            view!!.showProgressDialog(true)
        getApiClient().deleteMeditationDownload(Prefs.getString("token", ""), id).enqueue(object : Callback<ResponseBody> {

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (view != null)
                    view!!.showProgressDialog(false)
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        // The body is read only for logging, so any 200 counts as a successful
                        // delete.
                        val json = response.body()?.string().toString()
                        if (Helper.isLog()) {
                            Log.e("tag", "" + json.toString())
                        }
                        if (view != null)
                            view!!.removeClass(classId)
                    }
                } else {
                    if (response.code() == 401) {
                        showLogoutAlert(activity!!)
                    } else {
                        if (Helper.isLog()) {
                            Log.e("Error Code", ("" + response.code()).toString())
                            Log.e("Error Body", ("" + response.errorBody()).toString())
                        }
                        try {
                            val jError = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity!!, jError)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            // Here a non-JSON error body shows the error_login text plus the code,
                            // and 502 and 504 get no extra dialog.
                            Helper.showToast(context!!, context!!.getString(R.string.error_login) + response.code())
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (view != null)
                    view!!.showProgressDialog(false)
                if (view != null)
                    view!!.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * No progress dialog is shown before this request, though onResponse still asks the view to
     * hide it.
     */
    override fun getDataKategori() {
        getApiClient().getAllMeditation(Prefs.getString("token", "")).enqueue(object : Callback<ResponseBody> {

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (view != null)
                    view!!.showProgressDialog(false)
                // Non-2xx responses, 401 included, get no handling here, so the view hears nothing
                // about them.
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        // A body that is not a JSON object makes onResponse return early without
                        // telling the view; only JSONException is caught, so a Gson mapping error
                        // is not handled by this block.
                        val json = try {
                            JSONObject(response.body()?.string().toString())
                        } catch (e: JSONException) {
                            return
                        }
                        val dataT = gson.fromJson(json.toString(), MeditationAll::class.java)

                        if (view != null)
                            // data!! requires the response to contain a data field.
                            view!!.setupCategories(dataT.data!!)
                    }
                }
            }

            // A transport failure is only logged here; the view gets no dialog.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

}
