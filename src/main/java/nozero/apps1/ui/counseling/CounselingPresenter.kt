/*
 * A presenter for the counseling screen that turns view actions into Retrofit requests, parses
 * each JSON reply with Gson into a model, and hands the result back through the view interface.
 * Every request reads the auth token from Prefs at call time. Requests go out either through the
 * inherited apiClient, which is set up in init, or through ApiUrl.getApi2(context). The
 * session-opening path is the one that chains calls: counselingOpen may first post an assessment
 * record, then qiscusOpen either starts a chat login through MainActivity or asks the view for
 * room info.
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
import nozero.apps1.data.model.SessionHistory
import nozero.apps1.data.model.assessment.AssessmentCheckModel
import nozero.apps1.data.model.auth.ErrorResponse
import nozero.apps1.data.model.counseling.CategoryCustomResponse
import nozero.apps1.data.model.counseling.ReviewCounseling
import nozero.apps1.data.model.payment.PaymentDetail
import nozero.apps1.data.model.response.CategoryCounselingResponse
import nozero.apps1.data.model.response.DetailSessionResponse
import nozero.apps1.data.model.response.ListUserPackageResponse
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Takes a nullable context but a non-null view and activity. The context builds the API clients
 * and shows toasts, and the activity hosts the alert dialogs shown on 401 and on error bodies.
 */
class CounselingPresenter(
    mContext: Context?,
    mView: CounselingContract.View,
    mActivity: Activity
) : BasePresenter(), CounselingContract.UserActionListener  {

    /**
     * These are copies of the constructor arguments that the callbacks read when a response
     * arrives, which is after the method that started the request has returned.
     */
    private var context: Context? = null
    private var view: CounselingContract.View? = null
    /**
     * One shared Gson instance is used by most parsers, while getActiveUserPackage and
     * counselingBegin create their own.
     */
    private var gson: Gson = Gson()
    private var activity: Activity? = null

    /**
     * The inherited client setup runs only when a context was passed, and it must happen before
     * any method that uses apiClient is called.
     */
    init {
        context = mContext
        view = mView
        context?.let { initClientInterface(it) }
        activity = mActivity
    }

    /**
     * Loads one page of the user's active packages and gives the view the items, the last-page
     * number, the requested page and isRefresh unchanged, so the view can compare page with
     * lastPage to know whether more pages follow.
     */
    override fun getActiveUserPackage(page: Int, isRefresh: Boolean) {
        // The placeholder is hidden and the spinner shown before the request, and both onResponse
        // and onFailure hide the spinner again.
        view?.showPlaceholder(false)
        view?.showProgressBar(true)

        // The query map sends the page as a decimal string, so page 2 becomes page=2, together
        // with a fixed status filter of active.
        val params = HashMap<String, String>()
        params["page"] = page.toString()
        params["status"] = "active"

        // With no token stored, an empty string is sent as the token.
        apiClient.getUserPackage(Prefs.getString("token", ""), params).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressBar(false)

                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            // The body is read as a string, checked as JSON by JSONObject, then
                            // turned back into text for Gson. A null body becomes the text null,
                            // which JSONObject rejects, so it lands in the catch.
                            val json = JSONObject(response.body()?.string().toString())
                            val bean = Gson().fromJson(json.toString(), ListUserPackageResponse::class.java)

                            // Only the first page is checked for emptiness, and an empty later
                            // page still reaches setupUserPackage with an empty list.
                            if (page == 1) {
                                if (bean.pagination?.data?.isEmpty() == true) {
                                    view?.showPlaceholder(false)
                                    return
                                }
                            }

                            // The non-null assertions throw if pagination, its data or lastPage is
                            // missing, and the catch then shows the response message as a toast
                            // instead of updating the list.
                            view?.setupUserPackage(
                                bean?.pagination?.data!!,
                                bean.pagination!!.lastPage!!,
                                page, isRefresh
                            )
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    } else {
                        // A successful status other than 200, such as 204, shows the placeholder
                        // the same way an error status does.
                        view?.showPlaceholder(true)
                    }
                } else {
                    view?.showPlaceholder(true)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressBar(false)
                view?.showPlaceholder(true)
            }
        })
    }

    /**
     * Opens the chat room for a session. Sessions in the ongoing or starting state first post an
     * assessment record for the session id, and the room opens only after that request returns
     * 200, while other states open it straight away. The progress dialog opened here is closed on
     * the error and failure paths, and on success it is left to the room flow.
     */
    override fun counselingOpen(session: SessionHistory) {
        // A session without a room id stops here with a toast, and no request is sent.
        if(session.qiscusRoomId == null){
            Helper.showToast(context!!, "Room konseling tidak ditemukan")
        } else {
            view?.showProgressDialog(true)
            // Kotlin's nullable equals returns false for a null status, so such a session takes
            // the else branch and opens directly.
            if (session.status.equals("ongoing") || session.status.equals("starting")) {
                val json = JSONObject()
                json.put("sessionId", session.id)
                // The org.json object is serialized and re-parsed into Gson's JsonObject because
                // the API method takes Gson's type. The resulting body is a single sessionId
                // field.
                val jsonObj = JsonParser().parse(json.toString()) as JsonObject
                apiClient.postSessionAssessment(Prefs.getString("token", ""), jsonObj).enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        if (response.isSuccessful) {
                            if (response.code() == 200) {
                                qiscusOpen(session)
                            }
                        } else {
                            view?.showProgressDialog(false)

                            // A 401 shows the logout alert instead of the error dialog.
                            if (response.code() == 401) {
                                showLogoutAlert(activity!!)
                            } else {
                                if (Helper.isLog()) {
                                    Log.e("Error Code", "" + response.code())
                                }
                                if (Helper.isLog()) {
                                    Log.e("Error Body", "" + response.errorBody())
                                }
                                try {
                                    // A JSON error body goes to the shared error dialog. A body
                                    // that is not JSON shows a toast made of the error_proses
                                    // string with the status code appended, so a 500 ends the text
                                    // with 500.
                                    val json = JSONObject(response.errorBody()?.string().toString())
                                    showErrorResponseDialog(activity!!, json)
                                } catch (e: Exception) {
                                    if (Helper.isLog()) {
                                        e.printStackTrace()
                                        Log.e("Error Message", e.toString())
                                    }

                                    Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())
                                    // Gateway errors 502 and 504 also open the connection-failed
                                    // dialog, but only when their error body could not be parsed
                                    // as JSON.
                                    if (response.code() == 502 || response.code() == 504) {
                                        showConnectionFailedServerDialog(activity!!)
                                    }
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        view?.showProgressDialog(false)
                        if (Helper.isLog()) {
                            t.printStackTrace()
                            Log.e("Error Message", t.toString())
                        }
                        call.cancel()
                    }
                })
            } else {
                qiscusOpen(session)
            }
        }
    }

    /**
     * When GlobalVar records no chat login, MainActivity's shared instance starts a login with the
     * session, null for the six middle arguments and "member" as the last one. Otherwise the view
     * fetches the room info directly.
     */
    private fun qiscusOpen(session: SessionHistory) {
        if (!GlobalVar.getInstance().isQiscusLogin()) {
            MainActivity.getInstance().loginQiscus(session, null, null, null, null,
                null, null, "member")
        } else {
            view?.getRoomInfo(session)
        }
    }

    /**
     * Starts a session through the second API client, using the session id as text, and then
     * checks the returned detail. A room id sends the view on to its chat login, and a missing
     * room id shows a toast. The session must be non-null, because its id is read with a non-null
     * assertion before the request is built.
     */
    override fun counselingBegin(session: SessionHistory?) {
        view?.showProgressDialog(true)

        ApiUrl.getApi2(context!!).counselingBegin(Prefs.getString("token", ""), session!!.id.toString()).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)

                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            // body()!! throws on a missing body, and the catch turns that into a
                            // toast with the response message.
                            val bean = Gson().fromJson(response.body()!!.string(), DetailSessionResponse::class.java)

                            if(bean.data?.qiscusRoomId != null) {
                                view?.loginQiscus()
                            } else {
                                Helper.showToast(context!!, "Room tidak berhasil dibuat")
                            }
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, response.message())
                        }

                        if(session.status == "open"){
                            session.psikolog
                        }
                    }
                } else {
                    // Error bodies are read as ErrorResponse, and only its message is shown to the
                    // user. A body that cannot be parsed shows the status code instead.
                    try {
                        var json = JSONObject(response.errorBody()?.string().toString())
                        val err = Gson().fromJson(json.toString(), ErrorResponse::class.java)
                        Helper.showToast(context!!, err.message)
                    } catch (e: Exception) {
                        if (Helper.isLog()) {
                            e.printStackTrace()
                        }
                        Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())
                    }
                }
            }
        })
    }

    /**
     * Fetches payment details filtered to pending status and passes the parsed data to
     * setupPaymentDetail. Non-200 and error responses leave the view unchanged, and a body that
     * fails to parse shows the response message as a toast.
     */
    override fun paymentDetail(){
        val param = HashMap<String, String>()
        param["status"] = "pending"

        ApiUrl.getApi2(context!!).getPaymentDetail(Prefs.getString("token", ""), param).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            val json = JSONObject(response.body()?.string().toString())
                            // The raw JSON is logged only when Helper.isLog() allows it.
                            if (Helper.isLog()) {
                                Log.e("tag", "========== noted: cancelPayment $json")
                            }
                            // Parsing uses the shared gson field rather than a fresh instance.
                            val bean = gson.fromJson(json.toString(), PaymentDetail::class.java)
                            view?.setupPaymentDetail(bean.data)
                        } catch (e: java.lang.Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }

                            Helper.showToast(context!!, response.message())
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Sends a cancel request for the given payment id through the inherited client. A 200 body
     * that is not JSON shows the response message as a toast.
     */
    override fun cancelPayment(id: String){
        apiClient.cancelPayment(Prefs.getString("token", ""), id).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            var json = JSONObject(response.body()?.string().toString())
                            if (Helper.isLog()) {
                                Log.e("tag", "========== noted: cancelPayment $json")
                            }
                        } catch (e: java.lang.Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }

                            Helper.showToast(context!!, response.message())
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Loads counseling review data through the second client and passes its data field to
     * setupReview. Parse errors are only logged, with no toast.
     */
    override fun getReviewCounseling(){
        ApiUrl.getApi2(context!!).getReviewKonseling(Prefs.getString("token", "")).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            val json = JSONObject(response.body()?.string().toString())
                            val bean = gson.fromJson(json.toString(), ReviewCounseling::class.java)
                            view?.setupReview(bean.data)
                        } catch (e: java.lang.Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Loads the categories for a package type and returns them with the caller's isOpenDialog
     * flag, typePackage and session unchanged, so the view can act on the request that asked for
     * them. The progress dialog is closed on every response and on failure.
     */
    override fun getCategoryCounseling(isOpenDialog: Boolean, typePackage: String, session: SessionHistory?){
        view?.showProgressDialog(true)
        ApiUrl.getApi2(context!!).getCategoryCounseling(Prefs.getString("token", ""), typePackage
        ).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {

                    if (response.code() == 200) {

                        try {
                            val json = JSONObject(response.body()?.string().toString())
                            val bean = gson.fromJson(json.toString(), CategoryCounselingResponse::class.java)
                            // bean.data!! throws when the reply has no data field, and the catch
                            // turns that into a toast.
                            view?.setupCategoryCounseling(bean.data!!, isOpenDialog, typePackage, session)
                        } catch (e: java.lang.Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Checks the user's assessment status. A parsed model goes to setupAssessment and an error
     * status sends null, while a network failure, a non-200 success or an unparseable body leaves
     * the view uncalled.
     */
    override fun getAssessmentCheck(){
        apiClient.getCheckAssessment(Prefs.getString("token", "")).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            val json = JSONObject(response.body()?.string().toString())
                            val bean = gson.fromJson(json.toString(), AssessmentCheckModel::class.java)
                            view?.setupAssessment(bean)
                        } catch (e: java.lang.Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                        }
                    }
                } else {
                    view?.setupAssessment(null)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Posts a custom category name as a one-field JSON body, so the name Stress becomes the body
     * name set to Stress. JSONObject escapes any quotes in the name before Gson re-parses the
     * text.
     */
    override fun postCounselingCategoryCustom(name: String){
        val json = JSONObject()
        json.put("name", name)

        val jsonObj = JsonParser().parse(json.toString()) as JsonObject

        ApiUrl.getApi2(context!!).postCounselingCategoryCustom(Prefs.getString("token", ""), jsonObj)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                val json = JSONObject(response.body()?.string().toString())
                                val bean = gson.fromJson(json.toString(), CategoryCustomResponse::class.java)
                            } catch (e: java.lang.Exception) {
                                if (Helper.isLog()) {
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }

                            }
                        }
                    }
                }

                // A network failure is logged only when logging is on, and the call is then
                // cancelled.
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
