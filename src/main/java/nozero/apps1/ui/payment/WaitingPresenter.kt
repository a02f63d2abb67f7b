/*
 * Loads the user's pending payments and picks the one that matches a requested package category
 * and has not yet expired. It then hands that payment to the view, or tells the view nothing was
 * found. Expired entries found along the way are cancelled in the background. Matching entries
 * also update shared GlobalVar flags (isPremium for meditation, isActive for counselling), so
 * other screens can see the result. All three actions run as asynchronous Retrofit calls that send
 * the "token" preference. Each call shows the progress dialog first and hides it in its callback.
 */
package nozero.apps1.ui.payment

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs

import java.util.Date
import java.util.HashMap

import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.model.payment.PaymentDetail
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The context may be null. The API client is initialised only when it is not null, but
 * paymentDetail and cekStatusPayment unwrap the context with !!, so both need a non-null context.
 */
class WaitingPresenter(mContext: Context?, mView: WaitingContract.View, mActivity: Activity) : BasePresenter(), WaitingContract.UserActionListener {
    private var context: Context? = null
    private var view: WaitingContract.View? = null
    private val activity: Activity
    private val gson: Gson

    init {
        context = mContext
        view = mView
        activity = mActivity
        if (mContext != null) initClientInterface(mContext)
        gson = Gson()
    }

    /**
     * The type is a category, either "meditasi" or one of "konseling"/"call"/"video". Any other
     * value matches no payment and ends in dataNotFound once the loop has finished.
     */
    override fun paymentDetail(type: String) {
        if (view != null) view!!.showProgressDialog(true)

        val queryMap: HashMap<String, String> = HashMap()
        queryMap["status"] = "pending"

        // Only a 200 response is processed. Other successful codes just hide the dialog, and the
        // view gets no result.
        ApiUrl.getApi2(context!!).getPaymentDetail(Prefs.getString("token", ""), queryMap).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (view != null) view!!.showProgressDialog(false)

                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        var mm: PaymentDetail.PaymentData? = null
                        try {
                            val jsonResponse = JSONObject(response.body()?.string().toString())
                            if (Helper.isLog()) Log.e("tag", "========== noted: cancelPayment $jsonResponse")
                            val mData = gson.fromJson(jsonResponse.toString(), PaymentDetail::class.java).data;

                            // The loop does not stop at a match. Every entry is checked, so
                            // expired entries are all cancelled and the last matching unexpired
                            // entry is the one that is reported.
                            if (mData.isNotEmpty()) {
                                for (m in mData) {
                                    // Keeps the entry while its expiry time is still in the
                                    // future. For example, an expiry of 10:05 checked at 10:00
                                    // gives 300000 ms, which is above zero, so the entry is kept.
                                    // At exactly 10:05 the difference is 0 and the entry is
                                    // cancelled.
                                    if (Helper.getDateServer(m.expiredPayment).time - Date().time > 0) {
                                        when (type) {
                                            "meditasi" -> {
                                                // Bundle payments have no packagePayment and carry
                                                // their types in detailPackage. In that case a match
                                                // on any one detail entry is enough.
                                                if (m.packagePayment == null && m.detailPackage != null) {
                                                    for (pd in m.detailPackage) {
                                                        when (pd.packageDetail.packageType) {
                                                            "meditasi" -> {
                                                                mm = m
                                                                // Re-evaluates the premium flag each time a
                                                                // meditation payment matches.
                                                                cekPaketMeditasi()
                                                            }
                                                        }
                                                    }
                                                } else if (m.packagePayment != null) {
                                                    when (m.packagePayment.packageType) {
                                                        "meditasi" -> {
                                                            mm = m
                                                            cekPaketMeditasi()
                                                        }
                                                    }
                                                }
                                            }
                                            "konseling", "call", "video" -> {
                                                if (m.packagePayment == null && m.detailPackage != null) {
                                                    for (pd in m.detailPackage) {
                                                        when (pd.packageDetail.packageType) {
                                                            "konseling", "call", "video" -> {
                                                                mm = m
                                                                // A counselling, call or video payment that is still
                                                                // pending sets the shared isActive flag to false.
                                                                GlobalVar.getInstance().isActive = false
                                                            }
                                                        }
                                                    }
                                                } else if (m.packagePayment != null) {
                                                    when (m.packagePayment.packageType) {
                                                        "konseling", "call", "video" -> {
                                                            mm = m
                                                            GlobalVar.getInstance().isActive = false
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // With isBack false, the cancel runs silently, with no
                                        // progress dialog and no backCancel callback.
                                        cancelPayment("" + m.id, isBack = false, isTimeout = false)
                                    }

                                }

                                if (mm == null) {
                                    if (view != null) view!!.dataNotFound()
                                } else {
                                    view!!.setupPending(mm)
                                }
                            } else {
                                if (view != null) view!!.dataNotFound()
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

            // A network failure only hides the dialog. The view gets neither dataNotFound nor a
            // retry prompt.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (view != null) view!!.showProgressDialog(false)

                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }

                call.cancel()
            }
        })
    }

    /**
     * The isBack flag decides whether the user sees this cancel. When it is true, the progress
     * dialog is shown and a successful response triggers backCancel with isTimeout passed through.
     * When it is false, the result is dropped.
     */
    override fun cancelPayment(id: String, isBack: Boolean, isTimeout: Boolean) {
        if (isBack) {
            if (view != null) view!!.showProgressDialog(true)
        }
        // This uses the client from BasePresenter rather than ApiUrl.getApi2, so it depends on the
        // client being set up in init.
        getApiClient().cancelPayment(Prefs.getString("token", ""), id).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (isBack) {
                    if (view != null) view!!.showProgressDialog(false)
                    if (response.isSuccessful) view?.backCancel(isTimeout)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (isBack) {
                    if (view != null) view!!.showProgressDialog(false)
                }

                if (Helper.isLog()) {
                    t.printStackTrace()
                }

                call.cancel()
            }
        })
    }

    /**
     * Uses the same detail endpoint as paymentDetail, but filters by paymentId instead of by the
     * pending status.
     */
    override fun cekStatusPayment(paymentId: String) {
        if (view != null) view!!.showProgressDialog(true)

        val queryMap: HashMap<String, String> = HashMap()
        queryMap["paymentId"] = paymentId

        ApiUrl.getApi2(context!!).getPaymentDetail(Prefs.getString("token", ""), queryMap).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (view != null) view!!.showProgressDialog(false)

                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            val jsonResponse = JSONObject(response.body()?.string().toString())
                            if (Helper.isLog()) Log.e("tag", "========== noted: cekStatusPayment $jsonResponse")

                            // Reads data.status from the response. If "data" or "status" is
                            // missing, getJSONObject or getString throws, and the catch block
                            // shows a toast instead.
                            if (view != null) view!!.setupStatus(jsonResponse.getJSONObject("data").getString("status"))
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
                if (view != null) view!!.showProgressDialog(false)

                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }

                call.cancel()
            }
        })
    }

    /**
     * Sets isPremium from the value Helper.getDecrypt returns for "package_meditasi2". A null
     * value or an empty value gives false. Any other value is read as a server date and compared
     * with now.
     */
    private fun cekPaketMeditasi() {
        if (Helper.getDecrypt("package_meditasi2") != null) {
            if (Helper.getDecrypt("package_meditasi2").equals("")) {
                GlobalVar.getInstance().isPremium = false
            } else {
                val date = Helper.getDateServer(Helper.getDecrypt("package_meditasi2")!!)

                // Premium is true when Helper.isAfterDate(now, date) returns zero or less.
                GlobalVar.getInstance().isPremium = Helper.isAfterDate(Date(), date) <= 0
            }
        } else {
            GlobalVar.getInstance().isPremium = false
        }
    }
}
