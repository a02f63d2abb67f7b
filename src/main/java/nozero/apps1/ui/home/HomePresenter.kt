/*
 * Loads and sends the home screen's data. Each HomeContract action sends one asynchronous Retrofit
 * request with the stored "token" preference, parses the JSON body with org.json and Gson into a
 * model class, and hands the result to the view. Requests are enqueued independently, so the view
 * receives results in whatever order the server answers. Only three pairs run in sequence:
 * getDataUser then getAssessmentCheck, postMigrate then getMoodToday, and redeemVoucher then
 * redeemVoucherFree. Success paths act only on HTTP 200. Errors end in a logout alert on 401, an
 * error dialog built from the error body, a toast with the status code, or nothing at all. The
 * context, view and activity passed to the constructor are held for the presenter's whole life and
 * used inside the callbacks.
 */
package nozero.apps1.ui.home

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.model.Promotion
import nozero.apps1.data.model.SessionHistory
import nozero.apps1.data.model.assessment.AssessmentCheckModel
import nozero.apps1.data.model.auth.ErrorResponse
import nozero.apps1.data.model.journal.JournalIndex
import nozero.apps1.data.model.meditation.ClassMeditation2
import nozero.apps1.data.model.meditation.MeditationLatihan2
import nozero.apps1.data.model.meditation.MeditationRecent
import nozero.apps1.data.model.meditation.MeditationTime
import nozero.apps1.data.model.mood.MoodAll
import nozero.apps1.data.model.mood.MoodToday2
import nozero.apps1.data.model.payment.PaymentDetail
import nozero.apps1.data.model.payment.Voucher
import nozero.apps1.data.model.response.ListUserPackageResponse
import nozero.apps1.data.model.response.ListUserPackageSessionResponse
import nozero.apps1.data.model.story.StoryResponse
import nozero.apps1.data.model.view.UserRating
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper
import nozero.apps1.utils.Helper.Companion.isLog
import nozero.apps1.utils.Helper.Companion.logFirebaseEvent
import nozero.apps1.utils.Helper.Companion.saveEncrypt
import nozero.apps1.utils.Helper.Companion.showToast

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Takes a nullable context but a non-null view and activity. The activity hosts the dialogs from
 * showLogoutAlert, showErrorResponseDialog and showConnectionFailedServerDialog. The context
 * supplies strings, toasts, analytics and the getApi2 client.
 */
class HomePresenter(
        mContext: Context?,
        mView: HomeContract.View,
        mActivity: Activity
) : BasePresenter(), HomeContract.UserActionListener {

    /**
     * Nullable, but every use after construction goes through !!. Any method that touches it,
     * including every toast and each ApiUrl.getApi2 request, needs the presenter to have been
     * built with a non-null context.
     */
    private var context: Context? = mContext
    /**
     * Every call on the view uses ?. except one branch of redeemVoucher, so these calls do nothing
     * while this is null; nothing in this class assigns null to it.
     */
    private var view: HomeContract.View? = mView
    /**
     * Used only as the host for the logout, error-response and server-connection dialogs.
     */
    private var activity: Activity = mActivity
    /**
     * Shared by several callbacks, while others create their own Gson(). Both parse the same way
     * because neither instance is configured.
     */
    private var gson: Gson = Gson()

    /**
     * getApiClient(), used by most methods below, comes from this setup; when the context is null
     * the setup is skipped.
     */
    init {
        if (context != null) {
            initClientInterface(context!!)
        }
    }

    /**
     * Builds the body with org.json, then reparses its text into a Gson JsonObject, which is the
     * type passed to ratingAplikasi. For example, star 4.5f and feedback "Bagus" give the text
     * {"rating":4.5,"comment":"Bagus"}. The progress dialog opens before the request, and both
     * callbacks close it before doing anything else.
     */
    override fun sendRating(star: Float, feedback: String) {
        val json = JSONObject()
        json.put("rating", star)
        json.put("comment", feedback)
        val jsonParser = JsonParser()
        val gsonObj = jsonParser.parse(json.toString()) as JsonObject
        view?.showProgressDialog(true)
        getApiClient().ratingAplikasi(Prefs.getString("token", ""), gsonObj)
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    view?.showProgressDialog(false)
                    // isSuccessful covers every 2xx code, but only exactly 200 shows the "Success"
                    // toast. A 204, for instance, just closes the dialog and does nothing else.
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            showToast(
                                context!!,
                                "Success"
                            )
                        }
                    } else if (response.code() == 401) {
                        // 401 is tested only after isSuccessful has failed, so it never overlaps
                        // the 2xx branch. A 401 gets the logout alert and its error body is never
                        // read.
                        showLogoutAlert(activity)
                    } else {
                        // Both log lines are gated by isLog(), so they stay silent when it returns
                        // false.
                        if (isLog()) Log.e("Error Code", response.code().toString())
                        if (isLog()) Log.e("Error Body", response.errorBody().toString())
                        try {
                            // A null error body becomes the text "null" through ?. and toString().
                            // JSONObject rejects that text, so the case lands in the catch and
                            // shows the toast.
                            val jsonObject = JSONObject(response.errorBody()?.string().toString())
                            val responseError =
                                Gson().fromJson(jsonObject.toString(), ErrorResponse::class.java)

                            // The error dialog is skipped when the server message equals the
                            // dialog_fail_response_payment string, so such a response only closes
                            // the progress dialog. A null message fails the !! and falls into the
                            // catch, which shows the toast instead.
                            if (responseError.message!! != context!!.resources.getString(R.string.dialog_fail_response_payment)) {
                                showErrorResponseDialog(activity, jsonObject)
                            }
                        } catch (e: Exception) {
                            if (isLog()) {
                                Log.e("Error Message", e.toString())
                            }
                            // The toast is the error_proses string with the numeric status code
                            // appended directly, with no separator between them.
                            showToast(
                                context!!,
                                context!!.getString(R.string.error_proses) + response.code()
                            )
                            // 502 and 504 are the HTTP Bad Gateway and Gateway Timeout statuses.
                            // Only these two add the server-connection dialog on top of the toast.
                            if (response.code() == 502 || response.code() == 504) {
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }

                // Retrofit calls this when the exchange could not complete, such as on a network
                // error. The internet dialog is shown whatever the cause, and the throwable is
                // only logged.
                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    view?.showProgressDialog(false)
                    view?.showInternetDialog()
                    if (isLog()) {
                        Log.e("Error Message", t.toString())
                    }
                    call.cancel()
                }

            })
    }

    /**
     * Uses the same getCurrentUser endpoint as getDataUser but reads only the rating and referral
     * fields of its "data" object. The progress dialog wraps the request, and every response or
     * failure path closes it.
     */
    override fun getDataRating() {
        view?.showProgressDialog(true)
        getApiClient().getCurrentUser(Prefs.getString("token", ""))
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    view?.showProgressDialog(false)
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            val gson = Gson()
                            try {
                                // Only the "data" member is handed to Gson. A body without it
                                // makes get throw, and the catch only logs, so the view gets no
                                // rating value.
                                val resJson = JSONObject(response.body()?.string().toString())
                                // The list always holds exactly one element, which is read back at
                                // index 0 below.
                                val dataResponse: MutableList<UserRating> = ArrayList()
                                dataResponse.add(
                                    gson.fromJson(
                                        resJson.get("data").toString(),
                                        UserRating::class.java
                                    )
                                )
                                // A missing userRating is passed as the four-letter string "null",
                                // not as a Kotlin null, so the view has to compare against that
                                // text. Otherwise it receives the rating's string form.
                                view?.getRatingValue(
                                    if (dataResponse[0].userRating == null) "null" else "${dataResponse[0].userRating.rating}"
                                )
                                // This method only sets the GlobalVar flag to true and never
                                // resets it to false. Once any response carries a referralFrom,
                                // the flag stays set for that GlobalVar instance.
                                if (dataResponse[0].referralFrom != null) {
                                    GlobalVar.getInstance().isReferralFrom = true
                                }
                            } catch (e: Exception) {
                                if (isLog()) {
                                    Log.e(
                                        "Error Message", "" +
                                                e.message
                                    )
                                }
                            }
                        }
                    } else {
                        // Unlike sendRating, this branch has no separate 401 case and no 502/504
                        // dialog. Every non-2xx response tries the error-body dialog and falls
                        // back to a toast of error_login plus the code.
                        if (isLog()) Log.e("Error Code", response.code().toString())
                        if (isLog()) Log.e("Error Body", response.errorBody().toString())
                        try {
                            val jsonObject = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity, jsonObject)
                        } catch (e: Exception) {
                            if (isLog()) {
                                Log.e(
                                    "Error Message", "" +
                                            e.message
                                )
                            }
                            showToast(
                                context!!,
                                context!!.getString(R.string.error_login) + response.code()
                            )

                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    view?.showProgressDialog(false)
                    view?.showInternetDialog()
                    if (isLog()) {
                        Log.e("Error Message", "" + t.message)
                    }
                    call.cancel()
                }

            })
    }

    /**
     * A silent counterpart of getDataRating: it shows no progress dialog and no error UI. A
     * non-2xx response, a failure or a parse error leaves everything unchanged, and
     * getAssessmentCheck is then never started.
     */
    override fun getDataUser() {
        getApiClient().getCurrentUser(Prefs.getString("token", ""))
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            val gson = Gson()
                            try {
                                // Same "null" text rule as elsewhere: a null body throws inside
                                // JSONObject and ends in the logging catch.
                                val resJson = JSONObject(response.body()?.string().toString())
                                val dataResponse =
                                    gson.fromJson(
                                        resJson.get("data").toString(),
                                        UserRating::class.java
                                    )
                                // born_day is written only while the decrypted stored value equals
                                // the empty string and the server sends a non-null bornday. An
                                // existing value is never overwritten by a later response.
                                if (Helper.getDecrypt("born_day") == "" && dataResponse.bornday != null) {
                                    if (isLog()) Log.e("tag", "========== noted: masuk sini born day ${dataResponse.bornday}")
                                    saveEncrypt("born_day", dataResponse.bornday)
                                }
                                // Runs inside the try after the parse and the optional save, so
                                // the assessment request starts only when both of those completed
                                // without throwing.
                                getAssessmentCheck()
                            } catch (e: Exception) {
                                if (isLog()) {
                                    Log.e(
                                        "Error Message", "" +
                                                e.message
                                    )
                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    if (isLog()) {
                        Log.e("Error Message", "" + t.message)
                    }
                    call.cancel()
                }

            })
    }

    /**
     * This is the only request in this class sent without the stored token argument. The whole
     * body maps to StoryResponse, and the view gets the pagination's data list.
     */
    override fun getStory() {
        getApiClient().getAllStory().enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            val jsonObject = JSONObject(response.body()?.string().toString())
                            val responseStory = gson.fromJson(
                                jsonObject.toString(),
                                StoryResponse::class.java
                            )
                            // A missing pagination or data list throws at !!. The catch only logs,
                            // so setupStory is not called and the view keeps what it showed.
                            view?.setupStory(responseStory.pagination!!.data!!)
                        } catch (e: Exception) {
                            if (isLog()) {
                                Log.e("Error Message", e.toString())
                            }
                        }
                    }
                } else if (response.code() == 401) {
                    // Same 401 rule as sendRating: a logout alert with no body parsing.
                    showLogoutAlert(activity)
                } else {
                    if (isLog()) {
                        Log.e("Error Code", "${response.code()}")
                    }
                    if (isLog()) {
                        Log.e("Error Body", response.errorBody().toString())
                    }
                    try {
                        val jsonObject = JSONObject(response.errorBody()?.string().toString())
                        showErrorResponseDialog(activity, jsonObject)
                    } catch (e: Exception) {
                        if (isLog()) {
                            Log.e("Error Message", e.toString())
                        }
                        // The fallback toast uses error_login plus the code and, unlike
                        // sendRating, never adds the 502/504 dialog.
                        showToast(
                            context!!,
                            context!!.getString(R.string.error_login) + response.code()
                        )

                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                // No progress dialog was opened for this request, so a failure only shows the
                // internet dialog.
                view?.showInternetDialog()
                if (isLog()) {
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Sends two separate filter maps, one with status "active" and one with status "pending". How
     * getUserPackage2 combines them into the request is decided by its declaration. The resulting
     * pagination data goes to setupUserPackage.
     */
    override fun getActiveUserPackage() {
        val param: HashMap<String, String> = HashMap()
        param["status"] = "active"
        val param2: HashMap<String, String> = HashMap()
        param2["status"] = "pending"
        if (isLog()) Log.e("tag", "============= noted: masuk sini home presenter")
        getApiClient().getUserPackage2(Prefs.getString("token", ""), param, param2)
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                val resJson = JSONObject(response.body()?.string().toString())
                                val dataResponse =
                                    gson.fromJson(
                                        resJson.toString(),
                                        ListUserPackageResponse::class.java
                                    )

                                // pagination?.data!! throws both when pagination is null and when
                                // its data is null. Either case ends in the logging catch without
                                // a view call.
                                view?.setupUserPackage(
                                    dataResponse.pagination?.data!!
                                )
                            } catch (e: Exception) {
                                if (isLog()) {
                                    Log.e("Error Message", e.toString())
                                }
                            }
                        }
                    } else if (response.code() == 401) {
                        showLogoutAlert(activity)
                    } else {
                        if (isLog()) Log.e("Error Code", response.code().toString())
                        if (isLog()) Log.e("Error Body", response.errorBody().toString())
                        try {
                            val jsonObject = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity, jsonObject)
                        } catch (e: Exception) {
                            if (isLog()) {
                                Log.e("Error Message", e.toString())
                            }
                            // Fallback toast with error_proses and the code, plus the
                            // server-connection dialog for 502 or 504, as in sendRating.
                            showToast(
                                context!!,
                                context!!.resources.getString(R.string.error_proses) + response.code()
                            )
                            if (response.code() == 502 || response.code() == 504) {
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    view?.showInternetDialog()
                    if (isLog()) {
                        Log.e("Error Message", t.toString())
                    }
                    call.cancel()
                }
            })
    }

    /**
     * Same error handling as getActiveUserPackage, but with a single map combining status
     * "expired" and packageType "meditasi", sent through getUserPackage. Results go to
     * setupMeditasiExpired.
     */
    override fun getMeditasiExpired() {
        val param: HashMap<String, String> = HashMap()
        param["status"] = "expired"
        param["packageType"] = "meditasi"
        getApiClient().getUserPackage(Prefs.getString("token", ""), param)
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                val resJson = JSONObject(response.body()?.string().toString())
                                val dataResponse =
                                    gson.fromJson(
                                        resJson.toString(),
                                        ListUserPackageResponse::class.java
                                    )

                                // The same null rule as setupUserPackage applies: a missing
                                // pagination or data list ends in the catch and the view is not
                                // called.
                                view?.setupMeditasiExpired(
                                    dataResponse.pagination?.data!!
                                )
                            } catch (e: Exception) {
                                if (isLog()) {
                                    Log.e("Error Message", e.toString())
                                }
                            }
                        }
                    } else if (response.code() == 401) {
                        showLogoutAlert(activity)
                    } else {
                        if (isLog()) Log.e("Error Code", response.code().toString())
                        if (isLog()) Log.e("Error Body", response.errorBody().toString())
                        try {
                            val jsonObject = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity, jsonObject)
                        } catch (e: Exception) {
                            if (isLog()) {
                                Log.e("Error Message", e.toString())
                            }
                            showToast(
                                context!!,
                                context!!.resources.getString(R.string.error_proses) + response.code()
                            )
                            if (response.code() == 502 || response.code() == 504) {
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    view?.showInternetDialog()
                    if (isLog()) {
                        Log.e("Error Message", t.toString())
                    }
                    call.cancel()
                }
            })
    }

    /**
     * Only a 200 does anything. Other responses are ignored completely, and a failure shows the
     * internet dialog without logging or cancelling the call.
     */
    override fun getDataRecent() {
        getApiClient().getMeditationRecent(Prefs.getString("token", ""))
            .enqueue(object : Callback<ResponseBody?> {
                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    view?.showInternetDialog()
                }

                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            val gson = Gson()
                            try {
                                val resJson = JSONObject(response.body()?.string().toString())
                                val dataResponse =
                                    gson.fromJson(resJson.toString(), MeditationRecent::class.java)
                                // data is passed as it is, without a null check, so the view
                                // receives whatever Gson produced, possibly null.
                                view?.setupRecent(dataResponse.data)
                            } catch (e: Exception) {
                                if (isLog()) {
                                    Log.e("Error Message", e.toString())
                                }
                            }
                        }
                    }
                }

            })
    }

    /**
     * Fully silent: failures, non-200 responses and parse errors are all dropped, the last without
     * even a log line. A broken response just means setupMoodAll is never called.
     */
    override fun getMoodAll() {
        getApiClient().getMoodAll(Prefs.getString("token", ""))
            .enqueue(object : Callback<ResponseBody?> {
                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {

                }

                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            val gson = Gson()
                            try {
                                val resJson = JSONObject(response.body()?.string().toString())
                                val dataResponse =
                                    gson.fromJson(resJson.toString(), MoodAll::class.java)
                                view?.setupMoodAll(dataResponse.data)
                            } catch (e: Exception) {

                            }
                        }
                    }
                }

            })
    }

    /**
     * Sends the device's default time zone ID, an IANA name such as "Asia/Jakarta", as the
     * timezone parameter. It goes through ApiUrl.getApi2 built from the context rather than
     * getApiClient(), so it needs a non-null context. postMigrate also calls it after a successful
     * migration.
     */
    override fun getMoodToday() {
        val param = HashMap<String, String>()
        param["timezone"] = TimeZone.getDefault().id
        ApiUrl.getApi2(context!!).getMoodToday(Prefs.getString("token", ""), param)
            .enqueue(object : Callback<ResponseBody?> {
                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    view?.showInternetDialog()
                }

                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            val gson = Gson()
                            try {
                                val resJson = JSONObject(response.body()?.string().toString())
                                val dataResponse =
                                    gson.fromJson(resJson.toString(), MoodToday2::class.java)
                                // The whole parsed MoodToday2 object goes to setupMood, not only a
                                // data field as in most other calls here.
                                view?.setupMood(dataResponse)
                            } catch (e: Exception) {
                                if (isLog()) {
                                    Log.e("Error Message", e.toString())
                                }
                            }
                        }
                    }
                }

            })
    }

    /**
     * The sleep flag travels twice: as the text "true" or "false" in sleepContent, and unchanged
     * to setupRekomMood. The view therefore receives each result together with the flag of the
     * request that produced it, even when both kinds are in flight.
     */
    override fun getDataMood(sleep: Boolean) {
        val param = HashMap<String, String>()
        param["timezone"] = TimeZone.getDefault().id
        param["sleepContent"] = if (sleep) "true" else "false"
        ApiUrl.getApi2(context!!).getRekomMood(Prefs.getString("token", ""), param)
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            val gson = Gson()
                            try {
                                val resJson = JSONObject(response.body()?.string().toString())
                                val dataResponse =
                                    gson.fromJson(
                                        resJson.toString(),
                                        ClassMeditation2::class.java
                                    )
                                // A null data field throws at !! and only logs, so no
                                // recommendation reaches the view for that request.
                                view?.setupRekomMood(dataResponse.data!!, sleep)
                            } catch (e: Exception) {
                                if (isLog()) {
                                    Log.e("Error Message", e.toString())
                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                }
            })
    }

    /**
     * Failures and non-200 responses are ignored. A null data field is checked explicitly and just
     * skips setupMoodJournal, unlike the calls that use data!!.
     */
    override fun getDataJournal() {
        getApiClient().getMoodJournal(Prefs.getString("token", ""))
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            val gson = Gson()
                            try {
                                val resJson = JSONObject(response.body()?.string().toString())
                                val dataResponse =
                                    gson.fromJson(resJson.toString(), JournalIndex::class.java)

                                if (dataResponse.data != null) {
                                    view?.setupMoodJournal(dataResponse.data!!)
                                }
                            } catch (e: Exception) {
                                if (isLog()) {
                                    Log.e("Error Message", e.toString())
                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                }
            })
    }

    /**
     * data is passed to setupPromo as it is, possibly null. Failures and non-200 responses are
     * ignored, and a parse error is only logged.
     */
    override fun getDataPromo() {
        getApiClient().getPromo(Prefs.getString("token", ""))
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            val gson = Gson()
                            try {
                                val resJson = JSONObject(response.body()?.string().toString())
                                val dataResponse = gson.fromJson(
                                    resJson.toString(),
                                    Promotion::class.java
                                )

                                view?.setupPromo(dataResponse.data)
                            } catch (e: Exception) {
                                if (isLog()) {
                                    Log.e("Error Message", e.toString())
                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                }
            })
    }

    /**
     * Checks a voucher code and routes the user by what the voucher contains. The code and the
     * fixed platform value "adr" are each wrapped as a text/plain RequestBody, and postVoucher's
     * declaration decides how the map is encoded. A counseling-type package leads to
     * goVoucherKonseling. A meditation-only voucher of type "free" is redeemed at once through
     * redeemVoucherFree with the same map. Any other voucher goes to goVoucher.
     */
    override fun redeemVoucher(code: String) {
        view?.showProgressDialog(true)
        val param = HashMap<String, RequestBody>()
        param["code"] = code.toRequestBody("text/plain".toMediaTypeOrNull())

        param["platform"] = "adr".toRequestBody("text/plain".toMediaTypeOrNull())

        // Printed to standard output on every call, independent of isLog().
        println("redeemVoucher$param")

        getApiClient().postVoucher(Prefs.getString("token", ""), param)
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    // Closed on every response, including just before redeemVoucherFree starts its
                    // own request. That second request therefore runs with no progress dialog
                    // showing, and its callbacks close it again anyway.
                    view?.showProgressDialog(false)
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                val resJson = JSONObject(response.body()?.string().toString())
                                val voucherReponse =
                                    gson.fromJson(resJson.toString(), Voucher::class.java)
                                if (isLog()) {
                                    Log.e(
                                        "voucherReponse", voucherReponse.toString()
                                    )
                                }

                                // any non-meditation package in the voucher sends the user to the counseling flow
                                var isHaveKonseling = false
                                // A null contents list, or contents whose packages are all null,
                                // leaves the flag false, so such vouchers follow the meditation
                                // route below. For example, two contents whose packageType is
                                // "meditasi" keep it false.
                                if (voucherReponse.contents != null) {
                                    for (i in voucherReponse.contents.indices) {
                                        if (voucherReponse.contents[i].`package` != null) {
                                            if (isLog()) Log.e(
                                                "tag",
                                                "======= noted: packagetype ${voucherReponse.contents[i].`package`?.packageType}"
                                            )
                                            // A non-null package whose packageType is null also
                                            // sets the flag, because null is not equal to
                                            // "meditasi".
                                            if (voucherReponse.contents[i].`package`?.packageType != "meditasi") {
                                                isHaveKonseling = true
                                            }
                                        }
                                    }
                                }
                                // Counseling wins over type: a free voucher with a counseling
                                // package is not redeemed here. It goes to goVoucherKonseling with
                                // true as its second argument, and false for any other type.
                                if (isHaveKonseling) {
                                    // The entered code is copied onto the response object so
                                    // goVoucherKonseling receives it in the voucher field. The
                                    // free redemption path below passes the code directly instead.
                                    voucherReponse.voucher = code
                                    view?.goVoucherKonseling(
                                        voucherReponse,
                                        voucherReponse.type == "free"
                                    )
                                } else {
                                    if (voucherReponse.type == "free") {
                                        // The param map sent to postVoucher is reused unchanged,
                                        // so the redeem request carries the same code and platform
                                        // fields.
                                        redeemVoucherFree(code, param)
                                    } else {
                                        if (isLog()) Log.e(
                                            "tag",
                                            "======= noted: govoucher $resJson"
                                        )
                                        voucherReponse.voucher = code
                                        // Reached for meditation-only vouchers whose type is
                                        // anything other than "free", including a null type.
                                        view?.goVoucher(voucherReponse)
                                    }
                                }
                            } catch (e: Exception) {
                                if (isLog()) {
                                    Log.e("Error Message", e.toString())
                                }
                                // A parse or routing exception after a 200 shows error_proses
                                // without a status code appended.
                                showToast(
                                    context!!,
                                    context!!.getString(R.string.error_proses)
                                )
                                if (response.code() == 502 || response.code() == 504) {
                                    showConnectionFailedServerDialog(activity)
                                }
                            }
                        }
                    } else if (response.code() == 401) {
                        // 401 gets the logout alert before any of the checks below.
                        showLogoutAlert(activity)
                    } else if (response.code() == 903 || response.code() == 904) {
                        // Codes 903 and 904 are outside the standard HTTP range. Both go straight
                        // to the fail-payment dialog without reading the error body.
                        view?.showDialogFailPayment()
                    } else {
                        if (isLog()) Log.e("Error Code", response.code().toString())
                        if (isLog()) Log.e("Error Body", response.errorBody().toString())
                        try {
                            val jsonObject = JSONObject(response.errorBody()?.string().toString())
                            val responseError =
                                Gson().fromJson(jsonObject.toString(), ErrorResponse::class.java)

                            // The inverse of sendRating's check: a message equal to
                            // dialog_fail_response_payment shows the fail-payment dialog, and any
                            // other message shows the generic error dialog. A null message fails
                            // the !! and falls back to the toast.
                            if (responseError.message!! == context!!.resources.getString(R.string.dialog_fail_response_payment)) {
                                view!!.showDialogFailPayment()
                            } else {
                                showErrorResponseDialog(activity, jsonObject)
                            }
                        } catch (e: Exception) {
                            if (isLog()) {
                                Log.e("Error Message", e.toString())
                            }
                            showToast(
                                context!!,
                                context!!.getString(R.string.error_proses) + response.code()
                            )
                            if (response.code() == 502 || response.code() == 504) {
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }

                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    view?.showProgressDialog(false)
                    view?.showInternetDialog()
                    if (isLog()) {
                        Log.e("Error Message", t.toString())
                    }
                    call.cancel()
                }
            })
    }

    /**
     * Second step for free meditation vouchers, called from redeemVoucher with its param map and
     * sent through the getApi2 client. A parsed 200 is routed by its message. "success" in any
     * letter case together with a redirect_url key opens payment with that URL, the code and
     * start_time. The exact text "Paket sudah aktif" opens the subscription screen. Anything else
     * is shown through the error dialog, with the JSON body itself used as the error object.
     */
    fun redeemVoucherFree(code: String, params: HashMap<String, RequestBody>) {
        ApiUrl.getApi2(context!!).redeemVoucher(Prefs.getString("token", ""), params)
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    view?.showProgressDialog(false)
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                val jsonResp = JSONObject(response.body()?.string().toString())
                                if (isLog()) {
                                    Log.e("tag", "========= redeemVoucher2 home $jsonResp")
                                }
                                // The message is lowercased with the default locale, so "Success"
                                // and "SUCCESS" also match. A missing message key, or a missing
                                // start_time in the redirect case, makes getString throw. The
                                // catch then shows the error_proses toast, and no navigation or
                                // analytics event happens.
                                if (jsonResp.getString("message").lowercase(Locale.getDefault()) == "success" && jsonResp.has("redirect_url")) {
                                    view?.gotoPayment(jsonResp.getString("redirect_url"), code, jsonResp.getString("start_time"))
                                } else if (jsonResp.getString("message") == "Paket sudah aktif") {
                                    view?.goToBerlangganan()
                                } else {
                                    showErrorResponseDialog(activity, jsonResp)
                                }
                                // This event is logged after every parsed 200, whichever branch ran above.
                                // For example, code "AB 12" gives the event name
                                // "redeem_voucher_ab_12" with the content "Redeem Voucher AB 12".
                                var konten = "Redeem Voucher $code"
                                logFirebaseEvent(context!!, konten.lowercase(Locale.getDefault()).replace(" ", "_"), konten)
                            } catch (e: Exception) {
                                if (isLog()) {
                                    Log.e("Error Message", e.toString())
                                }
                                showToast(context!!, context!!.getString(R.string.error_proses))
                            }
                        }
                    } else if (response.code() == 401) {
                        // The non-2xx handling is the same as in sendRating's fallback, without
                        // its special message check.
                        showLogoutAlert(activity)
                    } else {
                        if (isLog()) Log.e("Error Code", response.code().toString())
                        if (isLog()) Log.e("Error Body", response.errorBody().toString())
                        try {
                            val jsonObject = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity, jsonObject)
                        } catch (e: Exception) {
                            if (isLog()) {
                                Log.e("Error Message", e.toString())
                            }
                            showToast(
                                context!!,
                                context!!.getString(R.string.error_proses) + response.code()
                            )
                            if (response.code() == 502 || response.code() == 504) {
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    view?.showProgressDialog(false)
                    view?.showInternetDialog()
                    if (isLog()) {
                        Log.e("Error Message", t.toString())
                    }
                    call.cancel()
                }
            })
    }

    /**
     * Fetches one page of the user's package sessions. The requested page number goes back to
     * setupCurrentCounseling alongside the lastPage from the response. For example, a request for
     * page 2 whose response says lastPage 3 ends in setupCurrentCounseling(list, 3, 2).
     */
    override fun getDataCurrentCounseling(page: Int) {
        val params: HashMap<String, String> = HashMap()
        params["page"] = page.toString()

        getApiClient().getUserPackageSessionAll(Prefs.getString("token", ""), params)
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                val resJson = JSONObject(response.body()?.string().toString())
                                val dataResponse =
                                    Gson().fromJson(
                                        resJson.toString(),
                                        ListUserPackageSessionResponse::class.java
                                    )
                                // Gson fills List fields with ArrayList by default, so the cast
                                // holds for a parsed list. A null data or null lastPage throws
                                // here, and the catch shows response.message(), the HTTP reason
                                // phrase such as "OK", as a toast.
                                view?.setupCurrentCounseling(
                                    (dataResponse.pagination?.data) as ArrayList<SessionHistory>,
                                    dataResponse.pagination.lastPage!!,
                                    page
                                )
                            } catch (e: Exception) {
                                if (isLog()) {
                                    Log.e("Error Message", e.toString())
                                }
                                showToast(context!!, response.message())
                            }

                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {

                }
            })
    }

    /**
     * The same paging pattern for packages listed by getPsychologPackageList with status "active".
     * The list, lastPage and the requested page go to setupCounselingClient, and a missing field
     * ends in the reason-phrase toast.
     */
    override fun getDataCounselingClient(page: Int) {
        val params: HashMap<String, String> = HashMap()
        params["page"] = page.toString()
        params["status"] = "active"

        getApiClient().getPsychologPackageList(Prefs.getString("token", ""), params)
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                val resJson = JSONObject(response.body()?.string().toString())
                                val dataResponse =
                                    Gson().fromJson(
                                        resJson.toString(),
                                        ListUserPackageResponse::class.java
                                    )
                                view?.setupCounselingClient(
                                    dataResponse.pagination?.data!!,
                                    dataResponse.pagination.lastPage!!,
                                    page
                                )
                            } catch (e: Exception) {
                                if (isLog()) {
                                    Log.e("Error Message", e.toString())
                                }
                                showToast(context!!, response.message())
                            }

                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {

                }
            })
    }

    /**
     * The time argument is sent as the time parameter and handed back unchanged with the result,
     * so each answer reaches the view tagged with the value it was requested for. Failures and
     * non-200 responses are ignored.
     */
    override fun getRecomTime(time: String) {
        val params: HashMap<String, String> = HashMap()
        params["time"] = time

        getApiClient().getMeditationTime(Prefs.getString("token", ""), params)
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            val gson = Gson()
                            try {
                                val resJson = JSONObject(response.body()?.string().toString())
                                val dataResponse =
                                    gson.fromJson(
                                        resJson.toString(),
                                        MeditationTime::class.java
                                    )
                                // A null data field throws at !!, and the catch only logs the
                                // exception together with the response.
                                view?.setupRekomTime(dataResponse.data!!, time)
                            } catch (e: Exception) {
                                if (isLog()) {
                                    Log.e(
                                        "Error Message", "====== noted: setuprekomtime ${e}" +
                                                "===$response"
                                    )
                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {

                }
            })
    }

    /**
     * Reads the same JournalIndex shape as getDataJournal, but from getJournalAll on the getApi2
     * client, and passes data to setupJurnal. A null data skips the view, and a parse error shows
     * the HTTP reason phrase as a toast.
     */
    override fun getDataJurnal() {
        ApiUrl.getApi2(context!!).getJournalAll(Prefs.getString("token", ""))
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                val resJson = JSONObject(response.body()?.string().toString())
                                val dataResponse =
                                    gson.fromJson(resJson.toString(), JournalIndex::class.java)

                                if (dataResponse.data != null) {
                                    view?.setupJurnal(dataResponse.data!!)
                                }
                            } catch (e: Exception) {
                                if (isLog()) {
                                    Log.e("Error Message", e.toString())
                                }
                                showToast(context!!, response.message())
                            }

                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    if (isLog()) {
                        Log.e("Error Message", t.toString())
                    }
                    call.cancel()
                }
            })
    }

    /**
     * Sends the device time zone to postMigrate on the getApi2 client. Only a 200 whose body
     * parses as JSON records the migration, so a failed or non-200 call leaves migrate_mood as it
     * was.
     */
    override fun postMigrate() {
        val param: HashMap<String, String> = HashMap()
        param["timezone"] = TimeZone.getDefault().id
        ApiUrl.getApi2(context!!).postMigrate(Prefs.getString("token", ""), param)
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                val resJson = JSONObject(response.body()?.string().toString())
                                if (isLog()) Log.e("tag", "======= noted: postmigrate $resJson")
                                // Saved before getMoodToday is called, so today's mood is reloaded
                                // only after the server has confirmed. If the body is not valid
                                // JSON, the JSONObject constructor above throws first and neither
                                // step runs.
                                saveEncrypt("migrate_mood", "true")
                                getMoodToday()
                            } catch (e: Exception) {
                                if (isLog()) {
                                    Log.e("Error Message", e.toString())
                                }
                            }

                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    if (isLog()) {
                        Log.e("Error Message", t.toString())
                    }
                    call.cancel()
                }
            })
    }

    /**
     * Passes data straight to setupDataLatihan without a null check. Non-200 responses are
     * ignored, and a failure shows only the internet dialog.
     */
    override fun getDataLatihan() {
        getApiClient().getMeditationLatihan(Prefs.getString("token", ""))
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            val gson = Gson()
                            try {
                                val resJson = JSONObject(response.body()?.string().toString())
                                val dataResponse =
                                    gson.fromJson(resJson.toString(), MeditationLatihan2::class.java)
                                view?.setupDataLatihan(dataResponse.data)
                            } catch (e: Exception) {
                                if (isLog()) {
                                    Log.e("Error Message", e.toString())
                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    view?.showInternetDialog()
                }
            })
    }

    /**
     * Looks up payment detail with status "pending" through the getApi2 client and passes its data
     * field to setupPaymentDetail. A parse error shows the reason phrase as a toast, and a failure
     * only logs.
     */
    override fun paymentDetail() {
        val param: HashMap<String, String> = HashMap()
        param["status"] = "pending"
        ApiUrl.getApi2(context!!).getPaymentDetail(Prefs.getString("token", ""), param)
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                val resJson = JSONObject(response.body()?.string().toString())
                                if (isLog()) Log.e("tag", "========== noted: cancelPayment $resJson")
                                val dataResponse =
                                    gson.fromJson(
                                        resJson.toString(),
                                        PaymentDetail::class.java
                                    )
                                view?.setupPaymentDetail(dataResponse.data)
                            } catch (e: Exception) {
                                if (isLog()) {
                                    Log.e("Error Message", e.toString())
                                }
                                showToast(context!!, response.message())
                            }

                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    if (isLog()) {
                        Log.e("Error Message", t.toString())
                    }
                    call.cancel()
                }
            })
    }

    /**
     * Sends the cancel for the given id and tells the view nothing. A 200 body is only logged, and
     * a body that isn't JSON shows the reason phrase as a toast. Any updated payment state has to
     * be fetched again, for instance with paymentDetail.
     */
    override fun cancelPayment(id: String) {
        getApiClient().cancelPayment(Prefs.getString("token", ""), id)
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                val resJson = JSONObject(response.body()?.string().toString())
                                if (isLog()) Log.e(
                                    "tag",
                                    "========== noted: cancelPayment $resJson"
                                )
                            } catch (e: Exception) {
                                if (isLog()) {
                                    Log.e("Error Message", e.toString())
                                }
                                showToast(context!!, response.message())
                            }

                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    if (isLog()) {
                        Log.e("Error Message", t.toString())
                    }
                    call.cancel()
                }
            })
    }

    /**
     * Fetches meditation reward data for the device's time zone through the getApi2 client. It
     * hands the raw org.json object to the view without mapping it to a model class.
     */
    override fun getStatistic() {
        val param: HashMap<String, String> = HashMap()
        param["timezone"] = TimeZone.getDefault().id
        ApiUrl.getApi2(context!!).getMeditationReward(Prefs.getString("token", ""), param)
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                val jsonData = JSONObject(response.body()?.string().toString())
                                // The response must hold a "data" object. getJSONObject throws
                                // JSONException otherwise, and the catch below only logs it. Non-200
                                // responses and failures change nothing.
                                view?.setStatistic(jsonData.getJSONObject("data"))
                            } catch (e: Exception) {
                                if (isLog()) {
                                    Log.e("Error Message", e.toString())
                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {

                }
            })

    }

    /**
     * Posts the caller's JsonObject as it is and calls setSync only on a 200. The response body is
     * never read, and non-200 responses are ignored.
     */
    override fun postSync(gsonObj: JsonObject) {
        getApiClient().postMeditationSync(Prefs.getString("token", ""), gsonObj)
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            view?.setSync()
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    if (isLog()) {
                        Log.e("Error Message", t.toString())
                    }
                    call.cancel()
                }
            })
    }

    /**
     * Unlike the other methods, response handling is left to a GopayBalanceCallback instance,
     * created fresh for each request.
     */
    override fun getBalanceGopay() {
        getApiClient().getGopayBalance(Prefs.getString("token", ""))
            .enqueue(GopayBalanceCallback())
    }

    /**
     * Called by getDataUser after a successful user load, and also callable on its own. Any
     * non-2xx response calls setupAssessment(null), so the view has to accept null. A 2xx other
     * than 200 does nothing, and a failure only logs.
     */
    fun getAssessmentCheck() {
        getApiClient().getCheckAssessment(Prefs.getString("token", ""))
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {

                            try {
                                val json = JSONObject(response.body()?.string().toString())
                                // The whole body is mapped to AssessmentCheckModel and passed on,
                                // not just a data field. A body that isn't JSON shows the reason
                                // phrase as a toast instead.
                                val user_result = gson.fromJson(
                                    json.toString(),
                                    AssessmentCheckModel::class.java
                                )
                                view?.setupAssessment(user_result)
                            } catch (e: Exception) {
                                if (isLog()) {
                                    Log.e("Error Message", e.toString())
                                }
                                showToast(context!!, response.message())
                            }

                        }
                    } else {
                        view?.setupAssessment(null)
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    if (isLog()) {
                        Log.e("Error Message", t.toString())
                    }
                    call.cancel()
                }

            })
    }
}
