/*
 * Fetches meditation data through Retrofit and passes the parsed results to the view. Each public
 * method builds one call with the token stored in Prefs under "token" (an empty string if none is
 * stored), enqueues it, and handles the reply in an anonymous Callback. On a 200, the body is read
 * as JSON, mapped with the shared Gson instance and handed to a view method. The two category
 * fetches share one error path: 401 opens the logout alert, other failed codes show the server's
 * JSON error or a toast, and network failures show the internet dialog. The payment, cancel and
 * sync calls act only on a 200 and otherwise at most log.
 */
package nozero.apps1.ui.meditation

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.pixplicity.easyprefs.library.Prefs
import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.model.meditation.CategoryMeditation
import nozero.apps1.data.model.meditation.CategoryMeditationResponse
import nozero.apps1.data.model.meditation.MeditationAll
import nozero.apps1.data.model.payment.PaymentDetail
import nozero.apps1.data.model.view.DetailMeditation
import nozero.apps1.utils.Helper
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.HashMap

/**
 * Each callback reaches the view through ?. so a null view skips the update instead of throwing.
 */
class MeditationPresenter(mContext: Context?, mView: MeditationContract.View, mActivity: Activity):
    BasePresenter(), MeditationContract.UserActionListener{

    /**
     * Nullable; init calls initClientInterface only when it is not null, while the toast paths
     * below use context!!.
     */
    private var context: Context?= mContext
    private var view: MeditationContract.View? = mView
    /**
     * Used as the host for the logout, error-response and server-failure dialogs.
     */
    private var activity: Activity = mActivity
    /**
     * One Gson instance reused by every response mapping in this class.
     */
    private var gson = Gson()

    init {
        if(mContext != null) initClientInterface(mContext)
    }


    override fun getDataKategori() {
        // Unlike getDataMeditationByCategory, this request does not show the progress dialog
        // first, although its onFailure hides it.
        val call = apiClient.getAllMeditation(Prefs.getString("token", ""))

        call!!.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    // A successful code other than 200, such as 204, falls through with no view
                    // update and no message.
                    if (response.code() == 200) {
                        // The body is parsed as a JSONObject inside the try, so parsing, the Gson
                        // mapping and the data!! check all fall under the catch below. A null body
                        // becomes the text "null" here.
                        try {
                            val json = JSONObject(response.body()?.string().toString())
                            val meditationAll = gson.fromJson(json.toString(),MeditationAll::class.java)

                            // data!! throws when the mapped object has no data list, which lands
                            // in the catch below.
                            view?.setupCategories(meditationAll.data!!)
                        } catch (e: Exception) {
                            if(Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            // The toast shows the HTTP status message, not the exception text.
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else {
                    // Example: 401 opens the logout alert; 422 with a JSON error body goes to
                    // showErrorResponseDialog; 502 with a non-JSON body fails parsing, so a toast
                    // of R.string.error_proses plus "502" appears, followed by the server-failure
                    // dialog.
                    if (response.code() == 401) {
                        showLogoutAlert(activity)
                    }else {
                        if(Helper.isLog()){
                            Log.e("Error Code",response.code().toString())
                        }
                        if(Helper.isLog()){
                            Log.e("Error Body",response.errorBody().toString())
                        }
                        try {
                            val jObjError = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity, jObjError)
                        } catch (e: Exception) {
                            if(Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, context!!.getString(R.string.error_proses) + "${response.code()}")
                            // Only 502 and 504 add the server-failure dialog after the toast; any
                            // other code ends with the toast alone.
                            if(response.code() == 502 || response.code() == 504){
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }
            }

            // Runs when no HTTP response arrives. It hides the progress dialog, offers the
            // internet dialog, logs when Helper.isLog() is true, then cancels the call.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if(Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }

        })
    }

    override fun getDataMeditationByCategory(item: CategoryMeditation) {
        // Shown before the request; both the first step of onResponse and onFailure hide it again.
        view?.showProgressDialog(true)
        // The category id is sent as text through a string template.
        val call = apiClient.getMeditationCategory(Prefs.getString("token",""), "${item.id}")

        call!!.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            val json = JSONObject(response.body()?.string().toString())
                            val categoryResponse = gson.fromJson(json.toString(), CategoryMeditationResponse::class.java)

                            val data = categoryResponse.data!!
                            // Only the first entry of data is used; an empty list throws
                            // IndexOutOfBoundsException, which the catch turns into a toast.
                            val classes = data.get(0).classesMeditasi
                            // The caller's item is passed back unchanged alongside the class list.
                            view?.setupMeditationById(classes!! as ArrayList<DetailMeditation>,item)
                        } catch (e: Exception) {
                            if(Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else {
                    // Same handling as getDataKategori: 401 logs out, a JSON error body opens the
                    // error dialog, and anything else gets a toast, plus the server dialog for 502
                    // or 504.
                    if (response.code() == 401) {
                        showLogoutAlert(activity)
                    }else {
                        if(Helper.isLog()){
                            Log.e("Error Code",response.code().toString())
                        }
                        if(Helper.isLog()){
                            Log.e("Error Body",response.errorBody().toString())
                        }
                        try {
                            val jObjError = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity, jObjError)
                        } catch (e: Exception) {
                            if(Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, context!!.getString(R.string.error_proses) + "${response.code()}")
                            if(response.code() == 502 || response.code() == 504){
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if(Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }

        })
    }

    /**
     * Requests payment details filtered by status "pending", through the client returned by
     * ApiUrl.getApi2 rather than apiClient.
     */
    override fun paymentDetail() {
        val hashMap = HashMap<String,String>()
        hashMap["status"] = "pending"
        val call = ApiUrl.getApi2(context!!)!!.getPaymentDetail(
            Prefs.getString("token",""),
            hashMap
        )

        call!!.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                // A failed HTTP code leads to no dialog, toast or log here; only a 200 reaches the
                // view.
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            val json = JSONObject(response.body()?.string().toString())
                            if(Helper.isLog()) Log.e("tag", "========== noted: cancelPayment $json")
                            val paymentDetail = gson.fromJson(json.toString(), PaymentDetail::class.java)

                            // data is passed on as mapped, with no null check.
                            view?.setupPaymentDetail(paymentDetail.data)

                        } catch (e: Exception) {
                            if(Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                }
            }

            // No dialog is shown on failure; the error is only logged when Helper.isLog() is true.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                if(Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }

        })
    }

    override fun cancelPayment(id:String) {
        // Sends the cancel request for the given id; the reply is parsed only to be logged, and
        // the view is never told.
        val call = apiClient.cancelPayment(Prefs.getString("token",""),id)

        call!!.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            // A body that is not a JSON object throws and leads to a toast with
                            // response.message().
                            val json = JSONObject(response.body()?.string().toString())
                            if(Helper.isLog()) Log.e("tag", "========== noted: cancelPayment $json")
                        } catch (e: Exception) {
                            if(Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                if(Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }

        })
    }

    override fun postSync(gsonObj: JsonObject) {
        // Posts the given JsonObject as is; the response body is never read.
        val call = apiClient.postMeditationSync(
            Prefs.getString("token","")
            ,gsonObj)

        call!!.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        // setSync runs only on a 200; any other code or a failure leaves the view
                        // untouched.
                        view?.setSync()

                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                if(Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }

        })
    }



}
