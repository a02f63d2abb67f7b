/*
 * Drives the journey screens. Each public method reads the auth token from preferences and sends
 * one Retrofit call. On an HTTP 200 it parses the body and hands the result to the view through
 * JourneyContract.View. Most methods share one error path: 401 opens the logout alert; other
 * failures show the server's JSON error dialog, or, if that body is not JSON, a toast with the
 * status code, plus a server-connection dialog for 502 and 504; transport failures show the
 * internet dialog. postJourneyStore and getJourneyFinish chain two requests, and the callbacks
 * dereference context and activity with !!, so both must be non-null whenever a response arrives.
 */
package nozero.apps1.ui.journey

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs

import java.util.HashMap
import java.util.TimeZone

import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.model.journey.JourneyActivity
import nozero.apps1.data.model.journey.JourneyContent
import nozero.apps1.data.model.journey.JourneyDetail
import nozero.apps1.data.model.journey.JourneyHistory
import nozero.apps1.data.model.journey.JourneyIndex
import nozero.apps1.data.model.journey.JourneyProgress
import nozero.apps1.data.model.journey.JourneyReminder
import nozero.apps1.data.model.mood.MoodToday2
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Builds on BasePresenter. Its getApiClient, showLogoutAlert, showErrorResponseDialog and
 * showConnectionFailedServerDialog are used throughout the request methods and callbacks below.
 */
class JourneyPresenter : BasePresenter, JourneyContract.UserActionListener {
    /**
     * Nullable, and every view call in this class goes through ?., so with a null view those calls
     * simply do nothing.
     */
    private var view: JourneyContract.View?
    private var activity: Activity?
    private var context: Context?
    private var gson: Gson

    /**
     * The context may be null but the view and activity may not. The activity is kept for dialogs
     * and the context for toasts, string lookups and analytics.
     */
    constructor(mContext: Context?, mView: JourneyContract.View, mActivity: Activity) : super(){
        this.context = mContext
        this.view = mView
        this.activity = mActivity
        // Client setup is skipped when no context is given. The request methods still call
        // getApiClient() without checking.
        if (mContext != null) {
            initClientInterface(mContext!!)
        }
        // One Gson instance is shared by the callbacks to map response text onto the journey model
        // classes.
        gson = Gson()
    }

    /**
     * Fetches the journey history. The progress flag decides whether a progress dialog is shown,
     * and the same flag is checked again in both callbacks, so the dialog is only hidden when it
     * was shown.
     */
    override fun getDataHistory(progress: Boolean) {
        if(progress){
            view?.showProgressDialog(true)
        }

        // The token is read from preferences at call time, not at construction. Retrofit on
        // Android delivers enqueue callbacks on the main thread, which is why they can touch the
        // view and open dialogs directly.
        getApiClient().getJourneyHistory(Prefs.getString("token", "")!!).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if(progress){
                    view?.showProgressDialog(false)
                }
                // isSuccessful covers every 2xx code, but only 200 is handled inside. A 204 or any
                // other 2xx falls through with no view call, toast or dialog.
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            // A missing body is interpolated as the text null, which JSONObject
                            // rejects. That case and any malformed body land in the catch and show
                            // a toast with the HTTP reason phrase.
                            val res = JSONObject("${response.body()?.string()}")
                            // The text is first checked to be a JSON object, then its string form
                            // is mapped by Gson onto JourneyHistory, and only its data part
                            // reaches the view.
                            val post = gson.fromJson(res.toString(), JourneyHistory::class.java)
                            view?.setupHistory(post.data)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", "${e.message}")
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else if (response.code() == 401) {
                    // 401 is tested before the generic error path, so an expired session gets the
                    // logout alert instead of an error dialog.
                    showLogoutAlert(activity!!)
                } else {
                    if (Helper.isLog())Log.e("Error Code", "${response.code()}")
                    if (Helper.isLog())Log.e("Error Body", "${response.errorBody()}")
                    try {
                        // The error body is expected to be a JSON object that
                        // showErrorResponseDialog can render. A non-JSON or absent body throws
                        // here and moves to the toast fallback.
                        val res = JSONObject("${response.errorBody()?.string()}")
                        showErrorResponseDialog(activity!!, res)
                    } catch (e: Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", "${e.message}")
                        }
                        // Example: a 503 with a plain-text body shows the error_proses string
                        // followed by 503. Only 502 and 504 also open the server-connection
                        // dialog, on top of the toast.
                        Helper.showToast(context!!, context!!.getString(R.string.error_proses)+"${response.code()}")
                        if(response.code() == 502 || response.code() == 504){
                            showConnectionFailedServerDialog(activity!!)
                        }
                    }
                }
            }
            // Runs for transport problems such as no network or a timeout, not for HTTP error
            // codes. The dialog is closed first when it was opened.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if(progress){
                    view?.showProgressDialog(false)
                }
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", "${t.message}")
                }
                // Marks the failed call cancelled. No retry is attempted.
                call.cancel()
            }
        })
    }

    /**
     * Loads the full journey list with no progress dialog. isNext is not part of the request and
     * is passed unchanged to setupJourney. The error handling matches getDataHistory.
     */
    override fun getDataJourney(isNext : Boolean) {
        getApiClient().getJourneyAll(Prefs.getString("token", "")!!).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            val res = JSONObject("${response.body()?.string()}")
                            val post = gson.fromJson(res.toString(), JourneyIndex::class.java)
                            view?.setupJourney(post.data, isNext)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", "${e.message}")
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else if (response.code() == 401) {
                    showLogoutAlert(activity!!)
                } else {
                    if (Helper.isLog())Log.e("Error Code", "${response.code()}")
                    if (Helper.isLog())Log.e("Error Body", "${response.errorBody()}")
                    try {
                        val res = JSONObject("${response.errorBody()?.string()}")
                        showErrorResponseDialog(activity!!, res)
                    } catch (e: Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", "${e.message}")
                        }
                        Helper.showToast(context!!, context!!.getString(R.string.error_proses)+"${response.code()}")
                        if(response.code() == 502 || response.code() == 504){
                            showConnectionFailedServerDialog(activity!!)
                        }
                    }
                }
            }
            // There is no dialog to close here, so only the internet dialog is shown.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", "${t.message}")
                }
                call.cancel()
            }
        })
    }

    /**
     * Loads one journey's detail by id. isNext both toggles the progress dialog and is forwarded
     * to setupDetailJourney, so a call with false runs without a dialog until the result arrives.
     */
    override fun getDetailJourney(idJourney: String, isNext : Boolean) {
        if(isNext){view?.showProgressDialog(true)}
        getApiClient().getJourneyDetail(Prefs.getString("token", "")!!, idJourney).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Hidden before any branch runs, so the dialog, when shown, is gone on the
                // success, 401 and error paths alike.
                if(isNext){view?.showProgressDialog(false)}
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            val res = JSONObject("${response.body()?.string()}")
                            val post = gson.fromJson(res.toString(), JourneyDetail::class.java)
                            view?.setupDetailJourney(post.data, isNext)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", "${e.message}")
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else if (response.code() == 401) {
                    showLogoutAlert(activity!!)
                } else {
                    if (Helper.isLog())Log.e("Error Code", "${response.code()}")
                    if (Helper.isLog())Log.e("Error Body", "${response.errorBody()}")
                    try {
                        val res = JSONObject("${response.errorBody()?.string()}")
                        showErrorResponseDialog(activity!!, res)
                    } catch (e: Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", "${e.message}")
                        }
                        Helper.showToast(context!!, context!!.getString(R.string.error_proses)+"${response.code()}")
                        if(response.code() == 502 || response.code() == 504){
                            showConnectionFailedServerDialog(activity!!)
                        }
                    }
                }
            }
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // The same isNext check as on a response, so a failure also closes a dialog that
                // was opened.
                if(isNext){view?.showProgressDialog(false)}
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", "${t.message}")
                }
                call.cancel()
            }
        })
    }

    /**
     * Loads the activities of a journey. The id is sent as the journeyId entry of a string map,
     * and the progress dialog is always shown for this call.
     */
    override fun getDataActivity(idJourney: String) {
        view?.showProgressDialog(true)
        val map: MutableMap<String, String> = HashMap()
        map["journeyId"] = idJourney

        getApiClient().getJourneyActivity(Prefs.getString("token", "")!!, map).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Closed first on every response, so each branch below starts with the dialog
                // gone.
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            val res = JSONObject("${response.body()?.string()}")
                            val post = gson.fromJson(res.toString(), JourneyActivity::class.java)
                            // A response whose data is null leaves the view untouched instead of
                            // passing null on.
                            if(post.data != null){
                                view?.setupActivity(post.data!!)
                            }
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", "${e.message}")
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else if (response.code() == 401) {
                    showLogoutAlert(activity!!)
                } else {
                    if (Helper.isLog())Log.e("Error Code", "${response.code()}")
                    if (Helper.isLog())Log.e("Error Body", "${response.errorBody()}")
                    try {
                        val res = JSONObject("${response.errorBody()?.string()}")
                        showErrorResponseDialog(activity!!, res)
                    } catch (e: Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", "${e.message}")
                        }
                        Helper.showToast(context!!, context!!.getString(R.string.error_proses)+"${response.code()}")
                        if(response.code() == 502 || response.code() == 504){
                            showConnectionFailedServerDialog(activity!!)
                        }
                    }
                }
            }
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", "${t.message}")
                }
                call.cancel()
            }
        })
    }

    /**
     * Loads reminders with no progress dialog and a narrower error path. Only a 200 reaches the
     * view or the toast; 401 and other non-2xx codes are ignored.
     */
    override fun getDataReminder() {
        getApiClient().getJourneyReminder(Prefs.getString("token", "")!!).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            val res = JSONObject("${response.body()?.string()}")
                            val post = gson.fromJson(res.toString(), JourneyReminder::class.java)
                            view?.setupReminder(post.data)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", "${e.message}")
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                }
            }
            // Transport failures are dropped with no dialog, log or cancel.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {}
        })
    }

    /**
     * Deletes a journey by id behind a progress dialog. The id travels as journeyId in a string
     * map, as in getDataActivity.
     */
    override fun deleteJourney(idJourney : String) {
        view?.showProgressDialog(true)
        val map: MutableMap<String, String> = HashMap()
        map["journeyId"] = idJourney

        getApiClient().deleteJourney(Prefs.getString("token", "")!!, map).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val res = runCatching { JSONObject("${response.body()?.string()}") }.getOrNull()
                        try {
                            // Reached even when the body is not valid JSON, because the parse
                            // above is wrapped in runCatching and its failure becomes null. The
                            // try here only guards the view call.
                            view?.setupDeleteJourney()
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", "${e.message}")
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else if (response.code() == 401) {
                    showLogoutAlert(activity!!)
                } else {
                    if (Helper.isLog())Log.e("Error Code", "${response.code()}")
                    if (Helper.isLog())Log.e("Error Body", "${response.errorBody()}")
                    try {
                        val res = JSONObject("${response.errorBody()?.string()}")
                        showErrorResponseDialog(activity!!, res)
                    } catch (e: Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", "${e.message}")
                        }
                        Helper.showToast(context!!, context!!.getString(R.string.error_proses)+"${response.code()}")
                        if(response.code() == 502 || response.code() == 504){
                            showConnectionFailedServerDialog(activity!!)
                        }
                    }
                }
            }
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", "${t.message}")
                }
                call.cancel()
            }
        })
    }

    /**
     * Fetches the content for an activity detail by idDetail. color and idActivity are not sent to
     * the server; they go to setupJourneyContent unchanged.
     */
    override fun getJourneyContent(idDetail: String, color: String, idActivity: String) {
        view?.showProgressDialog(true)
        getApiClient().getJourneyContent(Prefs.getString("token", "")!!, idDetail).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            val res = JSONObject("${response.body()?.string()}")
                            val post = gson.fromJson(res.toString(), JourneyContent::class.java)
                            // Only the nested data.content of the mapped JourneyContent is
                            // forwarded. A failure reading it ends in the catch with a toast.
                            view?.setupJourneyContent(post.data.content, color, idActivity)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", "${e.message}")
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else if (response.code() == 401) {
                    showLogoutAlert(activity!!)
                } else {
                    if (Helper.isLog())Log.e("Error Code", "${response.code()}")
                    if (Helper.isLog())Log.e("Error Body", "${response.errorBody()}")
                    try {
                        val res = JSONObject("${response.errorBody()?.string()}")
                        showErrorResponseDialog(activity!!, res)
                    } catch (e: Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", "${e.message}")
                        }
                        Helper.showToast(context!!, context!!.getString(R.string.error_proses)+"${response.code()}")
                        if(response.code() == 502 || response.code() == 504){
                            showConnectionFailedServerDialog(activity!!)
                        }
                    }
                }
            }
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", "${t.message}")
                }
                call.cancel()
            }
        })

    }

    /**
     * Posts the three ids as a JSON body under journeyId, activityId and contentId. A 200 calls
     * setupPopJourney without passing any response data.
     */
    override fun postJourneyPop(idJourney: String, idActivity: String, idContent: String) {
        view?.showProgressDialog(true)
        val jsonObject = JSONObject()
        jsonObject.put("journeyId", idJourney)
        jsonObject.put("activityId", idActivity)
        jsonObject.put("contentId", idContent)
        // Built with org.json and re-parsed into a Gson tree because the API method takes a Gson
        // JsonObject. The cast holds since the text always comes from a JSONObject.
        val mJson = JsonParser().parse(jsonObject.toString())
        val gsonObject = mJson as JsonObject
        getApiClient().postJourneyPop(Prefs.getString("token", "")!!, gsonObject).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            view?.setupPopJourney()
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", "${e.message}")
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else if (response.code() == 401) {
                    showLogoutAlert(activity!!)
                } else {
                    if (Helper.isLog())Log.e("Error Code", "${response.code()}")
                    if (Helper.isLog())Log.e("Error Body", "${response.errorBody()}")
                    try {
                        val res = JSONObject("${response.errorBody()?.string()}")
                        showErrorResponseDialog(activity!!, res)
                    } catch (e: Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", "${e.message}")
                        }
                        Helper.showToast(context!!, context!!.getString(R.string.error_proses)+"${response.code()}")
                        if(response.code() == 502 || response.code() == 504){
                            showConnectionFailedServerDialog(activity!!)
                        }
                    }
                }
            }
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", "${t.message}")
                }
                call.cancel()
            }
        })
    }

    /**
     * Checks by activityDetailId whether pop data exists, with no progress dialog. It passes the
     * yes/no answer with the caller's idDetail, color and idActivity to setupPopCheck.
     */
    override fun getJourneyPopCheck(idDetail: String, color: String, idActivity: String) {
        val map: MutableMap<String, String> = HashMap()
        map["activityDetailId"] = idDetail
        getApiClient().getJourneyPopCheck(Prefs.getString("token", "")!!, map).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            val res = JSONObject("${response.body()?.string()}")
                            // JSON null prints as the text null, so a data value of null gives
                            // false, and any present value, even an empty object, gives true. A
                            // body with no data key throws and shows a toast.
                            view?.setupPopCheck(res.get("data").toString() != "null", idDetail, color, idActivity)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", "${e.message}")
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else if (response.code() == 401) {
                    showLogoutAlert(activity!!)
                } else {
                    if (Helper.isLog())Log.e("Error Code", "${response.code()}")
                    if (Helper.isLog())Log.e("Error Body", "${response.errorBody()}")
                    try {
                        val res = JSONObject("${response.errorBody()?.string()}")
                        showErrorResponseDialog(activity!!, res)
                    } catch (e: Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", "${e.message}")
                        }
                        Helper.showToast(context!!, context!!.getString(R.string.error_proses)+"${response.code()}")
                        if(response.code() == 502 || response.code() == 504){
                            showConnectionFailedServerDialog(activity!!)
                        }
                    }
                }
            }
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", "${t.message}")
                }
                call.cancel()
            }
        })

    }

    /**
     * Finds or creates the store entry for a journey activity on a date and hands its id to
     * setupJourneyStore. No progress dialog is used. HTTP and transport errors on either request
     * are only logged when logging is on.
     */
    override fun postJourneyStore(idJourney: String, idActivity: String, date: String, isToday : Boolean) {
        if (Helper.isLog()) Log.e("tag", "============= noted: post journeystore ")
        val json = JSONObject()
        json.put("journeyId", idJourney)
        json.put("activityId", idActivity)
        json.put("date", date)
        // TimeZone.getDefault().id gives an ID such as Europe/London, sent alongside the date in
        // the create body.
        json.put("timezone", TimeZone.getDefault().id)
        // The create body is prepared before the lookup so the nested create call can reuse it
        // without rebuilding it.
        val mJson1 = JsonParser().parse(json.toString())
        val gsonObject1 = mJson1 as JsonObject

        // The lookup sends only the two ids; date and timezone belong to the create body alone.
        val params: MutableMap<String, String> = HashMap()
        params["journeyId"] = idJourney
        params["activityId"] = idActivity

        // Reuse today's entry if one exists; otherwise create it.
        getApiClient().getJourneyToday(Prefs.getString("token", "")!!, params).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            val res = JSONObject("${response.body()?.string()}")
                            if (Helper.isLog()) Log.e("tag", "======== noted: postJourneyStore json $res===== paramss $params")
                            // On Android, getJSONObject throws when data is JSON null, absent or
                            // not an object. That exception, not this test, sends a day without an
                            // entry to the create call in the catch.
                            if(res.getJSONObject("data") != null){
                                if (Helper.isLog()) Log.e("tag", "======== noted: postJourneyStore ada $params=======${res.getJSONObject("data").getString("id")}")
                                // Existing entry: its id is passed with the caller's date and
                                // isToday flag.
                                view?.setupJourneyStore(res.getJSONObject("data").getString("id"), date, isToday)
                            }
                        } catch (e: Exception) {
                            if (Helper.isLog()) Log.e("tag", "======== noted: postJourneyStore null ")

                            // Create path. It posts journeyId, activityId, date and timezone, then
                            // passes data.id from the reply to the same view method used by the
                            // lookup path.
                            getApiClient().postJourneyStore(Prefs.getString("token", "")!!, gsonObject1).enqueue(object : Callback<ResponseBody> {
                                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                                    if (response.isSuccessful) {
                                        if (response.code() == 200) {
                                            try {
                                                val res2 = JSONObject("${response.body()?.string()}")
                                                if (Helper.isLog())Log.e("tag", "======== noted: postJourneyStore null $json=======${res2.getJSONObject("data").getString("id")}=======$params")
                                                view?.setupJourneyStore(res2.getJSONObject("data").getString("id"), date, isToday)
                                            } catch (e: Exception) {
                                                if (Helper.isLog()) {
                                                    e.printStackTrace()
                                                    Log.e("Error Message", "${e.message}")
                                                }
                                                // A create reply without a data object or id ends
                                                // here with a toast of the reason phrase.
                                                Helper.showToast(context!!, response.message())
                                            }
                                        }
                                    } else {
                                        // Non-2xx create replies are only logged. No dialog or
                                        // toast is shown, and the view gets no store id.
                                        if (Helper.isLog())Log.e("tag", "======== noted: postJourneyStore error ${response.body()}=======${response.errorBody()}")
                                    }
                                }
                                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                                    if (Helper.isLog())Log.e("tag", "======== noted: postJourneyStore error failure")
                                }
                            })

                        }
                    }
                }
            }
            // If the lookup fails in transport, the create call is never made, so nothing reaches
            // the view.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (Helper.isLog())Log.e("tag", "======== noted: postJourneyStore error double ")
            }
        })
    }

    /**
     * Fetches progress by store id. isHari and isToday are not sent and go back to
     * setupJourneyProgress as given, after the body is mapped onto JourneyProgress.
     */
    override fun getJourneyProgress(idStore: String, isHari: String, isToday : Boolean) {
        getApiClient().getJourneyProgress(Prefs.getString("token", "")!!, idStore).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            val res = JSONObject("${response.body()?.string()}")
                            if (Helper.isLog())Log.e("tag", "====== noted: getJourneyProgress $idStore=======$res")
                            val post = gson.fromJson(res.toString(), JourneyProgress::class.java)
                            view?.setupJourneyProgress(post.data, isHari, isToday)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", "${e.message}")
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else if (response.code() == 401) {
                    showLogoutAlert(activity!!)
                } else {
                    if (Helper.isLog())Log.e("Error Code", "${response.code()}")
                    if (Helper.isLog())Log.e("Error Body", "${response.errorBody()}")
                    try {
                        val res = JSONObject("${response.errorBody()?.string()}")
                        showErrorResponseDialog(activity!!, res)
                    } catch (e: Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", "${e.message}")
                        }
                        Helper.showToast(context!!, context!!.getString(R.string.error_proses)+"${response.code()}")
                        if(response.code() == 502 || response.code() == 504){
                            showConnectionFailedServerDialog(activity!!)
                        }
                    }
                }
            }
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", "${t.message}")
                }
                call.cancel()
            }
        })
    }

    /**
     * Sends storeId through putJourney. The outcome is handled by JourneyPresenterPostJourneyDone,
     * whose isLempar flag picks the follow-up view call.
     */
    override fun postJourneyDone(storeId: String, idHistory: String, idJourney: String, idActivity: String, date: String, isLempar : Boolean) {
        if (Helper.isLog())Log.e("tag", "========= noted: postJourneyDone")
        // A new handler object is created for each call, carrying that call's isLempar value.
        getApiClient().putJourney(Prefs.getString("token", "")!!, storeId).enqueue(JourneyPresenterPostJourneyDone(isLempar))
    }

    /**
     * Reads today's mood, sending the device time zone ID under timezone. It uses the client from
     * ApiUrl.getApi2 instead of getApiClient, and passes non-null data to setupMood with actId and
     * detail unchanged.
     */
    override fun getMoodToday(actId: String, detail: JourneyActivity.DataResult.Detail) {
        val map: MutableMap<String, String?> = java.util.HashMap()
        map["timezone"] = java.util.TimeZone.getDefault().id
        // context is dereferenced with !! here even though the constructor accepts a null context.
        ApiUrl.getApi2(context!!).getMoodToday(Prefs.getString("token", "")!!, map).enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: retrofit2.Response<ResponseBody?>) {
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val gson = com.google.gson.Gson()
                        try {
                            val res = org.json.JSONObject("${response.body()?.string()}")
                            val post = gson.fromJson(res.toString(), MoodToday2::class.java)
                            // Null data ends silently. Parse errors are only logged, with no
                            // toast.
                            post.data?.let { view?.setupMood(it, actId, detail) }
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", "${e.message}")
                            }
                        }
                    }
                }
            }

            // Only transport failures reach the user. A non-2xx mood response shows nothing.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                view?.showInternetDialog()
            }

        })
    }

    override fun getJourneyFinish(idJourney: String, topicName : String?) {
        view?.showProgressDialog(true)
        val map: MutableMap<String, String> = HashMap()
        map["journeyId"] = idJourney

        getApiClient().getJourneyFinish(Prefs.getString("token", "")!!, map).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            val res = JSONObject("${response.body()?.string()}")
                            val jData = res.getJSONObject("data")
                            var perc : Double = 0.0
                            perc = if(jData.getInt("todo") > 0) jData.getInt("done").toDouble() / jData.getInt("todo") else 0.0
                            if(jData.getInt("todo") > 0){
                                // Scaled to a percentage only when a division happened, so 0.8
                                // becomes 80.0.
                                perc *= 100
                            }
                            var persen = ""
                            // Bands: above 70 is great, above 40 up to 70 is good, and 40 or less
                            // is least. For example, 8 of 10 is 80 and great, 5 of 10 is 50 and
                            // good, and 4 of 10 is exactly 40 and least.
                            if(perc > 70){
                                persen = "great"
                            }else if(perc > 40 && perc <= 70){
                                persen = "good"
                            }else{
                                persen = "least"
                            }
                            // With a null topicName the event is skipped, but the rating is still
                            // written.
                            if(topicName != null){sendEvent("view_finish_journey", topicName, persen)}
                            val json = JSONObject()
                            json.put("journeyId", idJourney)
                            json.put("progressType", persen)
                            val mJson1 = JsonParser().parse(json.toString())
                            val gsonObject1 = mJson1 as JsonObject
                            // jData goes to the next callback so it can report the counts after
                            // the write. The progress dialog stays open until that callback runs.
                            getApiClient().putJourneyFinish(Prefs.getString("token", "")!!, gsonObject1).enqueue(JourneyPresenterGetJourneyFinishOnResponse(jData))
                        } catch (e: Exception) {
                            // Any failure before the write is enqueued must hide the dialog here,
                            // because the finish callback that would hide it never runs.
                            view?.showProgressDialog(false)
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", "${e.message}")
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    } else {
                        // A 2xx code other than 200 starts no write, so the dialog is closed here.
                        view?.showProgressDialog(false)
                    }
                } else {
                    // This error branch hides the dialog here. A read that starts the finish
                    // write leaves that to the finish handler.
                    view?.showProgressDialog(false)
                    if (response.code() == 401) {
                        showLogoutAlert(activity!!)
                    } else {
                        if (Helper.isLog())Log.e("Error Code", "${response.code()}")
                        if (Helper.isLog())Log.e("Error Body", "${response.errorBody()}")
                        try {
                            val res = JSONObject("${response.errorBody()?.string()}")
                            showErrorResponseDialog(activity!!, res)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", "${e.message}")
                            }
                            Helper.showToast(context!!, context!!.getString(R.string.error_proses)+"${response.code()}")
                            if(response.code() == 502 || response.code() == 504){
                                showConnectionFailedServerDialog(activity!!)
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
                    Log.e("Error Message", "${t.message}")
                }
                call.cancel()
            }
        })
    }

    /**
     * Sends an analytics event with two properties as parallel lists. Position 0 pairs topic_name
     * with topicName and position 1 pairs progress_type with progresType, so the two lists must
     * stay in the same order. context must be non-null.
     */
    fun sendEvent(event : String, topicName: String, progresType: String){
        val list : MutableList<String> = mutableListOf()
        list.add("topic_name")
        list.add("progress_type")
        val vals : MutableList<String> = mutableListOf()
        vals.add(topicName)
        vals.add(progresType)
        Helper.sendAmplitude(context!!, event, list, vals)
    }

    /**
     * Result handler for postJourneyDone. As an inner class it reaches the presenter's view and
     * context. isLempar true leads to setupChangeDialog and false to setupJourneySuccess.
     */
    private inner class JourneyPresenterPostJourneyDone(private val isLempar: Boolean) : Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            if (response.isSuccessful) {
                if (response.code() == 200) {
                    // The body is read only inside this log statement. Nothing after it uses the
                    // body, so the choice below depends on the flag alone.
                    if (Helper.isLog())Log.e("tag", "======= noted: postjourneydone res ${response.body()?.string()}")
                    try {
                        if (isLempar) {
                            if (Helper.isLog())Log.e("tag", "======= noted: isLempar ")
                            view?.setupChangeDialog()
                        } else {
                            if (Helper.isLog())Log.e("tag", "======= noted: isntLempar ")
                            view?.setupJourneySuccess()
                        }
                    } catch (e: Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", "${e.message}")
                        }
                        Helper.showToast(context!!, response.message())
                    }
                }
            } else {
                // Non-2xx replies, including 401, are only logged. onFailure below is empty, so
                // transport errors are silent too.
                if (Helper.isLog())Log.e("tag", "======= noted: postjourneydone res onFailure ")
            }
        }
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {}
    }
    /**
     * Completes getJourneyFinish. It hides the progress dialog on any response and passes on the
     * counts from the earlier read plus the journeyId returned by the write. Transport failures
     * only hide the dialog.
     */
    private inner class JourneyPresenterGetJourneyFinishOnResponse(private val count: JSONObject) : Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            view?.showProgressDialog(false)
            if (response.isSuccessful) {
                if (response.code() == 200) {
                    try {
                        val res2 = JSONObject("${response.body()?.string()}")
                        view?.setupFinish(count.getInt("done"), count.getInt("todo"))
                    } catch (e: Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", "${e.message}")
                        }
                        Helper.showToast(context!!, response.message())
                    }
                }
            } else {
                // Same handling as the read request: 401 opens the logout alert, and other codes
                // open the JSON error dialog or fall back to a toast with the code.
                if (response.code() == 401) {
                    showLogoutAlert(activity!!)
                } else {
                    if (Helper.isLog())Log.e("Error Code", "${response.code()}")
                    if (Helper.isLog())Log.e("Error Body", "${response.errorBody()}")
                    try {
                        val res = JSONObject("${response.errorBody()?.string()}")
                        showErrorResponseDialog(activity!!, res)
                    } catch (e: Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", "${e.message}")
                        }
                        Helper.showToast(context!!, context!!.getString(R.string.error_proses)+"${response.code()}")
                        if(response.code() == 502 || response.code() == 504){
                            showConnectionFailedServerDialog(activity!!)
                        }
                    }
                }
            }
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            view?.showProgressDialog(false)
        }

    }
}
