/*
 * Loads the data behind a recommendation-assessment screen and passes it to the view. The main
 * path is getUserPackage, which fetches the user's packages for two status values and then calls
 * getPackageAssessment to fetch the packages recommended for an assessment summary; both lists
 * reach the view together through setupPackageAssessment. paymentDetail fetches pending payments,
 * cancels the ones whose expiry has passed and shows the rest. The other calls load history detail
 * and counseling categories. Every request is an asynchronous Retrofit call authorised with the
 * stored "token" preference, and every body is parsed into a JSONObject and then mapped with Gson.
 */
package nozero.apps1.ui.assessment

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs

import java.util.Date

import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.model.assessment.HistoryAssessmentDetail
import nozero.apps1.data.model.assessment.RecommendationAssessment
import nozero.apps1.data.model.payment.PaymentDetail
import nozero.apps1.data.model.response.CategoryCounselingResponse
import nozero.apps1.data.model.response.ListUserPackageResponse
import nozero.apps1.data.model.view.UserPackage
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Requests made through getApiClient depend on initClientInterface, and that setup runs only when
 * a non-null context is supplied.
 */
class RecommendationAssessmentPresenter(mContext: Context?, mView: RecommendationAssessmentContract.View, mActivity: Activity) :
    BasePresenter(), RecommendationAssessmentContract.UserActionListener  {
    /**
     * Held as nullable, but the toast paths and the ApiUrl.getApi2 calls use context!!, so a null
     * context makes those paths throw.
     */
    private var context: Context? = mContext
    private var view: RecommendationAssessmentContract.View? = mView
    /**
     * Kotlin runs property initializers and init blocks in the order they are written, so this
     * block runs before gson and activity are assigned and must not use either of them.
     */
    init {
        if (mContext != null) {
            initClientInterface(mContext)
        }
    }
    private var gson = Gson()
    private var activity: Activity = mActivity



    /**
     * Shows the progress dialog and leaves it open on success, because getPackageAssessment closes
     * it once the second request completes. The dialog is closed here only on failure, on a parse
     * error or on a non-successful response.
     */
    override fun getUserPackage(status1: String, status2: String,assessmentSummaryId:String) {
        view?.showProgressDialog(true)
        // Two separate maps are used because one map can hold the "status" key only once; the two
        // statuses are passed to getUserPackage2 as separate arguments.
        val param = HashMap<String, String>()
        param["status"] = status1
        val params = HashMap<String, String>()
        params["status"] = status2
        getApiClient().getUserPackage2(
            Prefs.getString("token", ""),
            param,
            params
        ).enqueue(object : Callback<ResponseBody> {
            // A network failure closes the dialog and shows the failure dialog.
            // getPackageAssessment is not called.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showFailedDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }

            override fun onResponse(
                call: Call<ResponseBody>, response: Response<ResponseBody>
            ) {
                // A successful code other than 200, such as 204, matches neither branch, so
                // nothing is sent to the view and the dialog stays up.
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val data = response.body()
                        try {
                            // When the body is null, data?.string() gives null and toString()
                            // turns it into "null". The JSONObject constructor rejects that text,
                            // so the catch below handles the empty body.
                            val jsonObject = JSONObject(data?.string().toString())
                            val listPackage =
                                gson.fromJson(jsonObject.toString(), ListUserPackageResponse::class.java)
                            // If pagination or its data is missing, the !! throws inside the try
                            // and takes the toast path. The second request starts only after this
                            // one has been parsed, so the two calls never overlap.
                            getPackageAssessment(listPackage?.pagination?.data!!,assessmentSummaryId)
                        } catch (e: Exception) {
                            view?.showProgressDialog(false)
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            // The toast shows the HTTP reason phrase from the response, not a
                            // message taken from the body.
                            Helper.showToast(
                                context!!,
                                response.message()
                            )
                        }
                    }
                }else{
                    view?.showProgressDialog(false)
                    view?.showFailedDialog()
                }
            }
        })

    }

    /**
     * Fetches the recommended packages for one assessment summary. listActive is passed through to
     * the view unchanged, so the view gets the active packages and the recommendations in a single
     * call. This function ends the progress dialog that getUserPackage opened.
     */
    fun getPackageAssessment(listActive: List<UserPackage>, assessmentSummaryId: String) {
        val params = HashMap<String, String>()
        params["assessmentSummaryId"] = assessmentSummaryId
        getApiClient().getAssessmentPackages(
            Prefs.getString("token", ""),
            params
        ).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(
                call: Call<ResponseBody>,
                t: Throwable
            ) {
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                view?.showProgressDialog(false)
                view?.showFailedDialog()
                call.cancel()
            }

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                if (response.isSuccessful) {
                    // The dialog is closed for every successful response, before the body is
                    // parsed, so it is already hidden when the view is updated.
                    view?.showProgressDialog(false)
                    if (response.code() == 200) {
                        val data = response.body()

                        try {
                            val jsonObject = JSONObject(data?.string().toString())
                            val recommendationAssessment = gson.fromJson(
                                jsonObject.toString(),
                                RecommendationAssessment::class.java
                            )
                            view?.setupPackageAssessment(recommendationAssessment.data, listActive)
                        } catch (e: Exception) {
                            view?.showProgressDialog(false)
                            view?.showFailedDialog()
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(
                                context!!,
                                response.message()
                            )
                        }
                    }
                } else {
                    view?.showProgressDialog(false)
                    view?.showFailedDialog()
                }
            }

        })
    }

    /**
     * Fetches payments with status "pending" through the client from ApiUrl.getApi2, not through
     * getApiClient. The progress dialog is hidden on both success and failure, but this function
     * never shows it.
     */
    override fun paymentDetail() {
        val param = HashMap<String, String>()
        param["status"] = "pending"
        ApiUrl.getApi2(context!!).getPaymentDetail(Prefs.getString("token", ""), param).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }

            override fun onResponse(
                    call: Call<ResponseBody>, response: Response<ResponseBody>
            ) {
                // The dialog is hidden before the success check, so a non-successful response only
                // closes it and the view receives nothing.
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val data = response.body()

                        try {
                            val jsonObject =
                                    JSONObject(data?.string().toString())
                            if (Helper.isLog()) {
                                Log.e("tag", "========== noted: cancelPayment $jsonObject")
                            }
                            val paymentDetail =
                                    gson.fromJson(jsonObject.toString(), PaymentDetail::class.java)
                            // The list stays null until a payment that has not expired is found.
                            // When there are no payments, or every payment has expired, the view
                            // receives null rather than an empty list.
                            var list: ArrayList<PaymentDetail.PaymentData>? = null
                            if (paymentDetail.data.isNotEmpty()) {
                                for (data1:PaymentDetail.PaymentData in paymentDetail.data) {
                                    val now = Date()
                                    val expiredTime = data1.expiredPayment
                                    // This is the time left in milliseconds. For example, an
                                    // expiry of 10:00 checked at 10:05 gives -300000, so that
                                    // payment is cancelled. An expiry equal to the current instant
                                    // gives 0 and is also treated as expired.
                                    val timeDiff =
                                            Helper.getDateServer(expiredTime).time - now.time
                                    // Expired pending payments are cancelled instead of shown
                                    if (timeDiff <= 0) {
                                        // A separate cancel request is started for each expired
                                        // payment. These requests are not awaited, so
                                        // setupPaymentPending runs before they finish, and their
                                        // outcome never reaches the view.
                                        cancelPayment(""+data1.id)
                                    }else{
                                        if (list==null)
                                            list = ArrayList()
                                        list.add(data1)
                                    }
                                }
                            }

                            // This runs even when paymentDetail.data is empty, so the view is
                            // always told the pending state after a successful parse.
                            view?.setupPaymentPending(list)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(
                                    context!!,
                                    response.message()
                            )
                        }
                    }
                }
            }

        })
    }

    /**
     * Sends a cancellation for a single payment id. A successful result is only logged, a failure
     * is only logged, and the view is never updated, so callers cannot tell whether the
     * cancellation worked.
     */
    override fun cancelPayment(id: String) {
        getApiClient().cancelPayment(Prefs.getString("token", ""), id).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }

            override fun onResponse(
                    call: Call<ResponseBody>, response: Response<ResponseBody>
            ) {
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val data = response.body()

                        try {
                            val jsonObject =
                                    JSONObject(data?.string().toString())
                            if (Helper.isLog()) {
                                Log.e("tag", "========== noted: cancelPayment $jsonObject")
                            }

                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(
                                    context!!,
                                    response.message()
                            )
                        }
                    }
                }
            }

        })
    }

    /**
     * Loads the detail of one history entry and passes its data to setupTopic. This function never
     * touches the progress or failure dialogs. A network failure and a non-200 response both leave
     * the view unchanged.
     */
    override fun getHistoryDetail(id: String) {
        val param = HashMap<String, String>()
        param["historyId"] = id
        getApiClient().getHistoryAssessmentDetail(Prefs.getString("token",""),
            param
        ).enqueue(object : Callback<ResponseBody> {
            // The failure callback is empty, so a network error makes no change to the view and
            // writes nothing to the log.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

            }

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val data = response.body()
                        // This local Gson shadows the gson field for the rest of this callback.
                        // Parsing works the same way with either instance.
                        val gson = Gson()
                        try {
                            val jsonObject =
                                JSONObject(data?.string().toString())
                            val detailHistory =
                                gson.fromJson(
                                    jsonObject.toString(),
                                    HistoryAssessmentDetail::class.java
                                )
                            view?.setupTopic(detailHistory.data)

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
     * Requests the counseling categories for the fixed value "plus" through the ApiUrl.getApi2
     * client, so a non-null context is required.
     */
    override fun getCategoryCounseling() {
        ApiUrl.getApi2(context!!).getCategoryCounseling(Prefs.getString("token", ""),"plus")
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(
                            call: Call<ResponseBody>,
                            response: Response<ResponseBody>
                    ) {
                        if (response.isSuccessful) {
                            if (response.code() == 200) {
                                val data = response.body()
                                try {
                                    val jsonObject =
                                            JSONObject(data?.string().toString())
                                    val counseling =
                                            gson.fromJson(jsonObject.toString(), CategoryCounselingResponse::class.java)
                                    // If the response has no data, the !! throws inside the try
                                    // and the toast path runs instead of setupCategoryCounseling.
                                    view?.setupCategoryCounseling(counseling.data!!)
                                } catch (e: Exception) {
                                    if (Helper.isLog()) {
                                        e.printStackTrace()
                                        Log.e("Error Message", e.toString())
                                    }
                                    Helper.showToast(
                                            context!!, response.message()
                                    )
                                }
                            }
                        }
                    }

                    // A network failure is only logged and the call is cancelled. The view is not
                    // notified.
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
