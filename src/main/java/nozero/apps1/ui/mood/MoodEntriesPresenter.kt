/*
 * Fetches mood data over Retrofit and passes the parsed results to a MoodEntriesContract.View.
 * Each of the three requests is queued asynchronously with the auth token stored in Prefs. Each
 * callback parses the raw ResponseBody into a model with Gson and then calls one View method. The
 * week and recommendation loads build their call from ApiUrl.getApi2 with the context and show a
 * progress dialog while they run. The journal load uses the base presenter's getApiClient()
 * instead and shows no progress or error. The view reference is nullable and is checked before
 * every call on it.
 */
package nozero.apps1.ui.mood

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs

import java.util.TimeZone

import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.model.journal.JournalIndex
import nozero.apps1.data.model.meditation.ClassMeditation2
import nozero.apps1.data.model.mood.MoodEntries
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
class MoodEntriesPresenter(
    mContext: Context?,
    mView: MoodEntriesContract.View,
    mActivity: Activity
) : BasePresenter(), MoodEntriesContract.UserActionListener {

    /**
     * context stays nullable, but getWeekData and getDataMood dereference it with !!, so both
     * throw if the presenter was built with a null context.
     */
    private var context: Context?
    private var view: MoodEntriesContract.View?
    private var activity: Activity

    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    private val gson: Gson


    /**
     * Sends the range as startDate and finishDate; the endDate argument goes out under the
     * finishDate key.
     */
    override fun getWeekData(startDate: String, endDate: String) {
        if (view != null)
            view!!.showProgressDialog(true)

        val hashMap: HashMap<String, String> = HashMap()
        hashMap["startDate"] = startDate
        hashMap["finishDate"] = endDate
        val call = ApiUrl.getApi2(context!!)
            .getMoodWeek(Prefs.getString("token", ""), hashMap)
        call.enqueue(object : Callback<ResponseBody> {
            // On a network failure the dialog is hidden before the internet dialog appears, so the
            // two never show together.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (view != null) {
                    view!!.showProgressDialog(false)
                    view!!.showInternetDialog()
                }
            }

            override fun onResponse(
                call: Call<ResponseBody>, response: Response<ResponseBody>
            ) {
                if (view != null)
                    view!!.showProgressDialog(false)
                // isSuccessful alone accepts 200 to 299, so the extra check narrows it to exactly
                // 200; a 204, for example, only hides the dialog and delivers nothing.
                if (response.isSuccessful && response.code() == 200) {
                    val gson = Gson()
                    try {
                        // A null body becomes the text "null" through toString, which JSONObject
                        // rejects. That error, like a missing data list hitting data!!, lands in
                        // the catch, which logs only when Helper.isLog() is true, so the view
                        // receives nothing.
                        val jsonObject = JSONObject(response.body()?.string().toString())
                        val data = gson.fromJson(jsonObject.toString(), MoodEntries::class.java)
                        if (view != null)
                            view!!.setupWeek(data.data!!)
                    } catch (e: Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", e.toString())
                        }
                    }
                }
            }
        })
    }

    override fun getDataMood(sleep: Boolean) {
        if (view != null)
            view!!.showProgressDialog(true)

        val hashMap: HashMap<String, String> = HashMap()
        // timezone carries the device's default zone ID, and sleepContent carries the flag as the
        // literal string "true" or "false".
        hashMap["timezone"] = TimeZone.getDefault().id
        hashMap["sleepContent"] = if (sleep) "true" else "false"
        val call = ApiUrl.getApi2(context!!)
            .getRekomMood(Prefs.getString("token", ""), hashMap)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (view != null) {
                    view!!.showProgressDialog(false)
                    view!!.showInternetDialog()
                }
            }

            override fun onResponse(
                call: Call<ResponseBody>, response: Response<ResponseBody>
            ) {
                if (view != null)
                    view!!.showProgressDialog(false)
                if (response.isSuccessful && response.code() == 200) {
                    val gson = Gson()
                    try {
                        val jsonObject = JSONObject(response.body()?.string().toString())
                        val data = gson.fromJson(jsonObject.toString(), ClassMeditation2::class.java)
                        if (view != null)
                            // The same sleep flag is passed back with the list, so the view
                            // receives both from this single callback.
                            view!!.setupRekomMood(data.data!!, sleep)
                    } catch (e: Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", e.toString())
                        }
                    }
                }
            }
        })
    }

    /**
     * No progress dialog is shown and onFailure is empty, so a network error leaves the view
     * unchanged.
     */
    override fun getDataJournal() {
        getApiClient().getMoodJournal(Prefs.getString("token", ""))
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                }

                override fun onResponse(
                    call: Call<ResponseBody>, response: Response<ResponseBody>
                ) {
                    if (response.isSuccessful && response.code() == 200) {
                        val gson = Gson()
                        try {
                            val jsonObject = JSONObject(response.body()?.string().toString())
                            val data =
                                gson.fromJson(jsonObject.toString(), JournalIndex::class.java).data
                            // Unlike the other two loads, a missing data list is skipped here
                            // instead of being thrown into the catch.
                            if (data != null)
                                view?.setupMoodJournal(data)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                        }
                    }
                }
            })
    }


    /**
     * initClientInterface is skipped when mContext is null; the fields are assigned after it in
     * either case.
     */
    init {
        if (mContext != null)
            initClientInterface(mContext)
        this.activity = mActivity
        view = mView
        this.context = mContext
        gson = Gson()
    }
}
