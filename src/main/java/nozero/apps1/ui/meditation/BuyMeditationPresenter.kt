/*
 * Backs the meditation purchase screen by loading meditation packages and deciding whether the
 * user may go on to choose a payment method. getDataMeditation fetches one page of packages and
 * hands the parsed list to setupMeditation. paymentDetail fetches the user's pending transactions,
 * cancels the expired ones, and then either calls gotoMethod or shows showDialogFailPayment for a
 * still-open meditation transaction. changePayment cancels a chosen transaction and then
 * navigates. Every call is an asynchronous Retrofit request whose callback reports back through
 * the nullable view, sending the token saved in Prefs under "token", or an empty string when none
 * is saved.
 */
package nozero.apps1.ui.meditation

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import java.util.Date
import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.model.packages.PackageResponse
import nozero.apps1.data.model.payment.PaymentDetail
import nozero.apps1.ui.meditation.BuyMeditationContract.UserActionListener
import nozero.apps1.ui.meditation.BuyMeditationContract.View
import nozero.apps1.utils.Helper
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BuyMeditationPresenter(
    mContext: Context?,
    mView: View,
    mActivity: Activity
) : BasePresenter(), UserActionListener {
    private var context = mContext
    /**
     * Every callback reaches the view through ?. (or !!), and this class never reassigns it.
     */
    private var view: View? = mView
    private var activity: Activity

    private var gson: Gson

    /**
     * initClientInterface runs only when a context is given, and the single Gson instance created
     * here is reused by every response handler.
     */
    init {
        activity = mActivity
        if (mContext != null) {
            initClientInterface(mContext)
        }
        gson = Gson()
    }

    override fun getDataMeditation(isSubscription: Boolean) {
        // The progress dialog opened here is closed first thing in both onResponse and onFailure,
        // so it closes on every outcome.
        view?.showProgressDialog(true)
        // These are fixed request parameters: page 1, at most 10 packages, sorted ascending by
        // position, with the subscription flag sent as "true" or "false".
        val body: MutableMap<String, String> = HashMap()
        body["page"] = "1"
        body["sort"] = "asc"
        body["limit"] = "10"
        body["by"] = "position"
        body["subscription"] = isSubscription.toString()


        ApiUrl.getApi2(context!!).getAllMeditation(Prefs.getString("token", ""), body)
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    view?.showProgressDialog(false)

                    if (response.isSuccessful) {
                        // isSuccessful accepts any 2xx code, but only 200 is parsed; another 2xx
                        // code only closes the progress dialog.
                        if (response.code() == 200) {

                            // The body is parsed inside the try, so a body that is not a JSON
                            // object is handled by the catch below.
                            try {
                                // A null body becomes the string "null" through
                                // ?.string().toString(), which JSONObject rejects, so this case
                                // also ends in the catch.
                                val jsonRESULTS = JSONObject(response.body()?.string().toString())
                                val packageResponse =
                                    gson.fromJson(
                                        jsonRESULTS.toString(),
                                        PackageResponse::class.java
                                    )
                                val data = packageResponse.data
                                // A null data field means setupMeditation is never called.
                                data?.let { view?.setupMeditation(it, isSubscription) }

                            } catch (e: Exception) {
                                if (Helper.isLog()) Log.e(
                                    "Error Message",
                                    e.toString()
                                )

                                // The toast shows the HTTP reason phrase, not the exception text.
                                Helper.showToast(context!!, response.message())
                            }

                        }
                    } else {
                        // An HTTP 401 ends in the logout alert; every other error code goes
                        // through the branch below.
                        if (response.code() == 401) {
                            showLogoutAlert(activity)
                        } else {
                            if (Helper.isLog()) Log.e(
                                "Error Code",
                                response.code().toString()
                            )

                            if (Helper.isLog()) Log.e(
                                "Error Body",
                                response.errorBody().toString()
                            )

                            // A JSON error body is shown in the error dialog; an error body that
                            // cannot be parsed falls back to a toast with error_proses and the
                            // code.
                            try {
                                val jsonObject =
                                    JSONObject(response.errorBody()?.string().toString())
                                showErrorResponseDialog(
                                    activity, jsonObject
                                )
                            } catch (e: Exception) {
                                if (Helper.isLog()) Log.e(
                                    "Error Message",
                                    e.toString()
                                )

                                Helper.showToast(
                                    context!!, context!!.getString(
                                        R.string.error_proses
                                    ) + response.code()
                                )

                                // The server-connection dialog for 502 and 504 is reached only
                                // when the error body is not valid JSON.
                                if (response.code() == 502 || response.code() == 504) {
                                    showConnectionFailedServerDialog(activity)
                                }
                            }

                        }
                    }
                }

                override fun onFailure(
                    call: Call<ResponseBody?>,
                    t: Throwable
                ) {
                    // A transport failure, where no HTTP response arrives, closes the progress
                    // dialog and shows the internet dialog.
                    view?.showProgressDialog(false)
                    view?.showInternetDialog()

                    if (Helper.isLog()) Log.e("Error Message", t.toString())

                    call.cancel()
                }
            })
    }

    override fun paymentDetail() {
        view?.showProgressDialog(true)
        val body: MutableMap<String, String> = HashMap()
        // Only transactions with status "pending" are requested.
        body["status"] = "pending"
        ApiUrl.getApi2(context!!).getPaymentDetail(Prefs.getString("token", ""), body)
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    view?.showProgressDialog(false)
                    // Any other outcome, including error codes, only closes the progress dialog.
                    if (response.isSuccessful && response.code() == 200) {
                        try {
                            val jsonRESULTS = JSONObject(response.body()?.string().toString())

                            if (Helper.isLog()) Log.e("tag","========== noted: cancelPayment $jsonRESULTS")
                            val transactionList = gson.fromJson(jsonRESULTS.toString(), PaymentDetail::class.java).data
                            if (transactionList.isNotEmpty()) {
                                // Holds the last matching unexpired meditation transaction, so
                                // when several match, the later one in the list wins.
                                var hasOldMeditation: PaymentDetail.PaymentData? = null

                                // The cancellations started in this loop run asynchronously, and
                                // the navigation below does not wait for them. Their null idPost
                                // keeps them from calling gotoMethod themselves.
                                transactionList.forEach {
                                    // The value is milliseconds until expiry. For example, an
                                    // expiry ten minutes ahead gives about 600000, which keeps the
                                    // transaction, while a past expiry gives a value of zero or
                                    // less, which cancels it.
                                    val time = Helper.getDateServer(it.expiredPayment).time - Date().time
                                    if (time > 0) {
                                        // packagePayment decides the match on its own; the
                                        // detailPackage items are checked only when packagePayment
                                        // is null, and any one item of type "meditasi" is enough.
                                        if (it.packagePayment != null){
                                            if (it.packagePayment.packageType == "meditasi"){
                                                hasOldMeditation = it
                                            }
                                        } else {
                                            if (it.detailPackage != null){
                                                it.detailPackage.forEach { item ->
                                                    if (item.packageDetail.packageType == "meditasi"){
                                                        hasOldMeditation = it
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // expired pending transactions are cancelled
                                        cancelPayment("" + it.id, null)
                                    }
                                }

                                // With no open meditation transaction the user goes straight to
                                // payment method choice; otherwise the dialog gets the transaction
                                // id and its possibly null midtransUrl.
                                if (hasOldMeditation == null) {
                                    view?.gotoMethod()
                                } else {
                                    view!!.showDialogFailPayment(
                                        "" + hasOldMeditation!!.id,
                                        hasOldMeditation!!.midtransUrl
                                    )
                                }
                            } else {
                                view?.gotoMethod()
                            }
                        } catch (e: Exception) {
                            if (Helper.isLog()) Log.e(
                                "Error Message",
                                e.toString()
                            )

                            Helper.showToast(context!!, response.message())
                        }
                    }
                }

                override fun onFailure(
                    call: Call<ResponseBody?>,
                    t: Throwable
                ) {
                    // Unlike getDataMeditation, a transport failure here shows no dialog.
                    view?.showProgressDialog(false)

                    if (Helper.isLog()) Log.e("Error Message", t.toString())

                    call.cancel()
                }
            })
    }


    /**
     * Cancels a transaction by id. idPost only acts as a switch for navigation, and its value is
     * never sent.
     */
    fun cancelPayment(
        id: String,
        idPost: String?
    ) {
        apiClient.cancelPayment(
            Prefs.getString("token", ""),
            id
        ).enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                // Any HTTP response, including an error code, leads to gotoMethod when idPost is
                // non-null; a transport failure leads nowhere.
                if (idPost != null) {
                    view?.gotoMethod()
                }
            }

            override fun onFailure(
                call: Call<ResponseBody?>,
                t: Throwable
            ) {
                call.cancel()
            }
        })
    }

    /**
     * Passes a non-null idPost, so the user is sent to method choice once the cancel request gets
     * a response.
     */
    override fun changePayment(
        id: String,
        idPost: String
    ) {
        cancelPayment(id, idPost)
    }
}
