/*
 * Presents the counseling psychologist flow by calling three authenticated endpoints and routing
 * each result to the view contract: the day's psychologist schedule, whether a chosen operational
 * slot and hour are available, and submission of the booking. Each call shows the progress dialog
 * first, hides it in both callbacks, and reads the token from Prefs at call time. The three
 * callbacks share one error ladder: a transport failure shows the internet dialog, and a 401 shows
 * the logout alert. Any other non-2xx code tries to show the server's JSON error body, then falls
 * back to a toast and, for 502 or 504, a server-connection dialog.
 */
package nozero.apps1.ui.counseling

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs

import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.model.counseling.CheckAvailablePsychologistResponse
import nozero.apps1.data.model.counseling.CounselingPsychologistResponse
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The constructor parameters are copied into nullable fields, but every request later dereferences
 * context with !!, so a presenter built with a null context throws on its first call.
 */
class CounselingPsychologistPresenter(mContext: Context?, mView: CounselingPsychologistContract.View, mActivity: Activity):BasePresenter(), CounselingPsychologistContract.UserActionListener {

    /**
     * Assigned once in init and reused by every callback to map response JSON into model classes.
     */
    private lateinit var gson: Gson

    private var context:Context? =null
    private var view:CounselingPsychologistContract.View? = null
    private var activity:Activity? = null

    init {
        context = mContext
        view = mView
        activity = mActivity
        // initClientInterface is skipped when no context is given, which leaves the presenter
        // unable to reach the API.
        if(mContext != null){
            initClientInterface(context!!)
        }

        gson = Gson()
    }

    /**
     * Builds the query map with clusterId, date and topicId always present and search only when
     * querySearch is non-null. typeCounseling goes to the API as a separate argument next to the
     * map. The date is passed on unchanged to the view with the parsed result.
     */
    override fun getCounselingPsychologist(date: String, clusterId: String, topicId: String, querySearch:String? ,typeCounseling: String) {
        view?.showProgressDialog(true)
        val param = HashMap<String,String>()
        param["clusterId"] = clusterId
        param["date"] = date
        param["topicId"] = topicId
        if (querySearch != null) {
            param["search"] = querySearch
        }

        // A missing token yields the empty-string default, so the request still goes out and an
        // unauthorised reply is then handled by the 401 branch.
        ApiUrl.getApi2(context!!).getPsychologistScheduleAll(
            Prefs.getString("token", ""),
            typeCounseling,
            param
        ).enqueue(object : Callback<ResponseBody> {
            // Reached only when no HTTP response arrives, such as no network or a timeout, so the
            // user is shown the internet dialog rather than a server error.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", "${Unit}")
                }
                call.cancel()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                // isSuccessful accepts any 2xx, but only 200 is handled, so a 204 or other 2xx
                // just hides the progress dialog and leaves the screen unchanged.
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        // The JSON parsing, the Gson mapping and the view update all fall back to
                        // the toast below.
                        try {
                            // An absent body becomes the text "null", which JSONObject rejects, so
                            // that case ends in the toast below. A valid body is re-serialised and
                            // handed to Gson.
                            val json = JSONObject(response.body()?.string().toString())
                            val data_response =
                                gson.fromJson(json.toString(), CounselingPsychologistResponse::class.java)

                            view?.setupCounselingPsychologist(data_response, date)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", "${Unit}")
                            }
                            // response.message() is the HTTP reason phrase of a 200 reply, not
                            // text from the body.
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else {
                    // A 401 means the stored token was rejected, so the user is sent to the logout
                    // alert and the error body is not read.
                    if(response.code()==401){
                        showLogoutAlert(activity!!)
                    }else {
                        if (Helper.isLog()) {
                            Log.e("Error Code", "${response.code()}")
                        }
                        if (Helper.isLog()) {
                            Log.e("Error Body", "${response.errorBody()}")
                        }
                        try {
                            // The server's error body is expected to be a JSON object for
                            // showErrorResponseDialog. A non-JSON body, such as a gateway's HTML
                            // page, throws and drops to the catch.
                            val json = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity!!, json)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", "${Unit}")
                            }
                            // The toast joins the error_proses string with the numeric code, so a
                            // 502 shows that text followed by "502".
                            Helper.showToast(
                                context!!,
                                context!!.getString(R.string.error_proses) + response.code()
                            )
                            // Only 502 and 504 add the server-connection dialog, on top of the
                            // toast just shown.
                            if(response.code()==502||response.code()==504){
                                showConnectionFailedServerDialog(activity!!)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Asks whether one hour within one operational schedule entry can still be booked. Both ids
     * are turned into strings with templates, so a null id would be sent as the text "null".
     */
    override fun getCheckAvailablePsychologist(dataSchedule: CounselingPsychologistResponse.Data.DataSchedule,
                                               dataScheduleTime: CounselingPsychologistResponse.Data.DataSchedule.Hour,
                                               typeCounseling: String) {

        val param = HashMap<String,String>()
        param["operationalId"] = "${dataSchedule.id}"
        param["hourId"] = "${dataScheduleTime.id}"

        view?.showProgressDialog(true)

        ApiUrl.getApi2(context!!).getPsychologistCheckAvailable(
            Prefs.getString("token", ""),
            typeCounseling,
            param
        ).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", "${Unit}")
                }
                call.cancel()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            val json = JSONObject(response.body()?.string().toString())
                            val data_response =
                                gson.fromJson(json.toString(), CheckAvailablePsychologistResponse::class.java)
                            // A reply without data means the slot is taken and shows the
                            // not-available dialog. Otherwise the chosen hour is passed back with
                            // the result so the view knows which slot was confirmed.
                            if(data_response?.data==null){
                                view?.showDialogPsychologistNotAvailable(true)
                            }else {
                                view?.setupCheckAvailablePsychologist(data_response!!, dataScheduleTime)
                            }
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", "${Unit}")
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else {
                    if(response.code()==401){
                        showLogoutAlert(activity!!)
                    }else {
                        if (Helper.isLog()) {
                            Log.e("Error Code", "${response.code()}")
                        }
                        if (Helper.isLog()) {
                            Log.e("Error Body", "${response.errorBody()}")
                        }
                        try {
                            // Same error-body handling as the schedule request: a JSON body goes
                            // to the error dialog, anything else to the toast.
                            val json = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity!!, json)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", "${Unit}")
                            }
                            Helper.showToast(
                                context!!,
                                context!!.getString(R.string.error_proses) + response.code()
                            )
                            if(response.code()==502||response.code()==504){
                                showConnectionFailedServerDialog(activity!!)
                            }
                        }
                    }
                }
            }
        })

    }

    /**
     * Books a session with six ids, all sent as strings. The values are gathered in an org.json
     * object and then re-parsed into a Gson JsonObject because postRequestSchedule takes the Gson
     * type as its body.
     */
    override fun postSchedulePsycholog(
        userPackageId: String,
        sessionId: String,
        topicId: String,
        psychologId: String,
        scheduleOpId: String,
        scheduleOpHourId: String)
    {
        val param = JSONObject()
        param.put("userPackageId", userPackageId)
        param.put("sessionId", sessionId)
        param.put("topicId", topicId)
        param.put("psychologId", psychologId)
        param.put("scheduleOpId", scheduleOpId)
        param.put("scheduleOpHourId", scheduleOpHourId)


        val jsonParser = JsonParser()
        // The cast holds because JSONObject.toString() always produces a JSON object text.
        val gsonObject = jsonParser.parse(param.toString()) as JsonObject

        view?.showProgressDialog(true)

        ApiUrl.getApi2(context!!).postRequestSchedule(
            Prefs.getString("token", ""),
            gsonObject
        ).enqueue(object : Callback<ResponseBody> {
            // As in the other requests, a transport failure leaves the booking state unknown to
            // the client and only the internet dialog is shown.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", "${Unit}")
                }
                call.cancel()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        // goToKonseling runs only when the body parsed as JSON. A non-JSON
                        // 200 body falls to the toast below instead.
                        try {
                           // The body is only parsed to make sure it is valid JSON
                           JSONObject(response.body()?.string().toString())
                           view?.goToKonseling()
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", "${Unit}")
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else {
                    // The booking failure path repeats the same ladder, so a rejected booking
                    // surfaces through the server's error dialog when its body is JSON.
                    if(response.code()==401){
                        showLogoutAlert(activity!!)
                    }else {
                        if (Helper.isLog()) {
                            Log.e("Error Code", "${response.code()}")
                        }
                        if (Helper.isLog()) {
                            Log.e("Error Body", "${response.errorBody()}")
                        }
                        try {
                            val json = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity!!, json)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", "${Unit}")
                            }
                            Helper.showToast(
                                context!!,
                                context!!.getString(R.string.error_proses) + response.code()
                            )
                            // 502 and 504 are singled out here too, even though the booking itself
                            // may or may not have been stored.
                            if(response.code()==502||response.code()==504){
                                showConnectionFailedServerDialog(activity!!)
                            }
                        }
                    }
                }
            }
        })
    }
}
