/*
 * Three requests share the pattern in send: fetch a psychologist's hours for a date and cluster,
 * check one picked hour, and post the store payload. The check and the post are chained, since
 * postSchedule is reached only from the availability callback. A refused check runs the schedule
 * fetch again with the same arguments, so the screen redraws with current hours. Results reach the
 * screen only through the nullable view field, and context and activity are read with !!, so both
 * must be set whenever a request starts.
 */
package nozero.apps1.ui.counseling

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.pixplicity.easyprefs.library.Prefs

import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.model.counseling.CheckAvailablePsychologistResponse
import nozero.apps1.data.model.counseling.CounselingPlusPsychologistSetScheduleResponse
import nozero.apps1.data.model.counseling.CounselingPlusSetScheduleResponse
import nozero.apps1.data.model.counseling.StoreSchedulePayload
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Loads one psychologist's schedule for a day, and stores the hour the user picked for a session
 * (a new schedule or a change) after checking that the hour is still free.
 */
class CounselingSetSchedulePresenter(mContext: Context?, mView: CounselingSetScheduleContract.View, mActivity: Activity) :
    BasePresenter(), CounselingSetScheduleContract.UserActionListener {

    /**
     * One Gson instance both builds the request body in postSchedule and parses every response in
     * send.
     */
    private val gson = Gson()
    private var context: Context? = mContext
    private var view: CounselingSetScheduleContract.View? = mView
    private var activity: Activity? = mActivity

    /**
     * Setting up the API client needs a context, so it is skipped when none is given.
     */
    init {
        if (mContext != null) {
            initClientInterface(mContext)
        }
    }

    override fun getCounselingPlusPsychologist(psychologistId: String, date: String, clusterId: String, typeCounseling: String) {
        // Date and cluster go in the parameter map, while the psychologist id and counseling type
        // are passed to the call as separate arguments.
        val param = HashMap<String, String>()
        param["date"] = date
        param["clusterId"] = clusterId

        send(
            ApiUrl.getApi2(context!!).getPsychologistSchedule(Prefs.getString("token", ""), typeCounseling, psychologistId, param),
            CounselingPlusPsychologistSetScheduleResponse::class.java
        ) { view?.setupCounselingPlusPsychologist(it) }
    }

    override fun getCheckAvailablePsychologist(
        dataSchedule: CounselingPlusPsychologistSetScheduleResponse.Data.PsychologSchedule,
        dataScheduleTime: CounselingPlusPsychologistSetScheduleResponse.Data.PsychologSchedule.Hour,
        payload: StoreSchedulePayload,
        psychologistId: String,
        date: String,
        clusterId: String,
        typeCounseling: String
    ) {
        // A payload with a session plan id changes an existing schedule.
        val isChange = payload.sessionPlanId != null
        val param = HashMap<String, String>()
        // The map holds strings, so the schedule and hour ids are turned into text with string
        // templates.
        param["operationalId"] = "${dataSchedule.id}"
        param["hourId"] = "${dataScheduleTime.id}"

        send(
            ApiUrl.getApi2(context!!).getPsychologistCheckAvailable(Prefs.getString("token", ""), typeCounseling, param),
            CheckAvailablePsychologistResponse::class.java
        ) { dataResponse ->
            if (dataResponse?.data == null || dataResponse.data.status != "available") {
                // The hour was taken meanwhile: tell the user and show the schedule as it is now.
                view?.showDialogPsychologistNotAvailable(isChange)
                // The refetch reuses the caller's psychologist, date, cluster and type, so the
                // redrawn list is for the same day the user was looking at.
                getCounselingPlusPsychologist(psychologistId, date, clusterId, typeCounseling)
            } else {
                // Storing happens only when data.status is exactly "available". A missing body or
                // missing data takes the not-available branch instead.
                postSchedule(payload, typeCounseling)
            }
        }
    }

    private fun postSchedule(payload: StoreSchedulePayload, typeCounseling: String) {
        // Gson leaves out null fields by default, so a payload without sessionPlanId is sent
        // without that key, and the server then reads it as a new schedule.
        val body = gson.toJsonTree(payload) as JsonObject
        send(
            ApiUrl.getApi2(context!!).postPsychologistSetSchedule(Prefs.getString("token", ""), typeCounseling, body),
            CounselingPlusSetScheduleResponse::class.java
        ) { view?.setupSetCounselingPlusSchedule(it) }
    }

    /** Sends [call] with the progress dialog up; a 200 answer is parsed as [type] for [onData]. */
    private fun <T> send(call: Call<ResponseBody>, type: Class<T>, onData: (T) -> Unit) {
        // The dialog goes up before enqueue and both callbacks take it down first, so it closes on
        // every outcome.
        view?.showProgressDialog(true)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (Helper.isLog()) t.printStackTrace()
                call.cancel()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    // A successful code other than 200, such as 204, closes the dialog and calls
                    // nothing else.
                    if (response.code() == 200) {
                        try {
                            // With an empty body the text becomes "null", and JSONObject throws on
                            // it. Control then lands in the catch and shows a toast. Passing the
                            // body through JSONObject also rejects any body that is not a JSON
                            // object before Gson sees it.
                            val json = JSONObject(response.body()?.string().toString())
                            onData(gson.fromJson(json.toString(), type))
                        } catch (e: Exception) {
                            if (Helper.isLog()) e.printStackTrace()
                            // onData runs inside this try, so an exception thrown by the view's
                            // handler also ends in this toast.
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else {
                    handleError(response)
                }
            }
        })
    }

    private fun handleError(response: Response<ResponseBody>) {
        if (Helper.isLog()) Log.e("Error Code", "${response.code()}")
        // Showing the error is left to the base presenter, which is given the activity.
        showErrorResponse(activity!!, response)
    }
}
