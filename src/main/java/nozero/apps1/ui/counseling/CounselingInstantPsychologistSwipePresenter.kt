/*
 * Fetches the counselor schedule list and checks whether a chosen counselor slot is free, passing
 * each parsed result to the swipe screen's view. Both requests show progress, build a client from
 * the context and send the stored token. In the Retrofit callback they hide progress before
 * branching on the HTTP status. 200 bodies are parsed through JSONObject into Gson models; 401
 * goes to the base presenter's logout alert, other codes go to its error dialogs, and network
 * failures go to the view's internet dialog.
 */
package nozero.apps1.ui.counseling

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs

import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.api.ClientInterface
import nozero.apps1.data.model.counseling.CheckAvailableCounselorResponse
import nozero.apps1.data.model.counseling.ListCounselorResponse
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CounselingInstantPsychologistSwipePresenter (mContext: Context?,
                                                   mView: CounselingInstantPsychologistSwipeContract.View,
                                                   mActivity: Activity): BasePresenter(),
        CounselingInstantPsychologistSwipeContract.UserActionListener {

    /**
     * Nullable, but each request and most error branches read it with !!, so it must be non-null
     * whenever a request is made.
     */
    private val context: Context? = mContext
    private val view: CounselingInstantPsychologistSwipeContract.View? = mView
    private val activity: Activity? = mActivity

    private val gson = Gson()

    /**
     * Base-presenter client setup runs only when there is a context; each request below still
     * builds its own client through ApiUrl.getApi2.
     */
    init {
        if (context != null) initClientInterface(context)
    }

    override fun getDataListCounselor() {
        view?.showProgressDialog(true)
        val clientInterface: ClientInterface = ApiUrl.getApi2(context!!)
        // The token is read from Prefs on every call, so a token saved after construction is still
        // used.
        clientInterface.getCounselorSchedule(Prefs.getString("token", "")).enqueue(object : Callback<ResponseBody>{
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Progress is hidden before any branching, so a 2xx response other than 200, which
                // updates nothing else, still closes the dialog.
                view?.showProgressDialog(false)
                if (response.isSuccessful){
                    if (response.code() == 200){
                        try {
                            // A null body becomes the text "null", which JSONObject rejects; that
                            // case and any non-object body land in the catch, which toasts
                            // response.message().
                            val dataJSON = JSONObject(response.body()?.string().toString())
                            val listCounselor = gson.fromJson(dataJSON.toString(), ListCounselorResponse::class.java)
                            view?.setupListCounselor(listCounselor)
                        }catch (e: Exception){
                            if (Helper.isLog()) e.printStackTrace().also { Log.e("Error Message", it.toString()) }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                }
                else if (response.code() == 401) {
                    showLogoutAlert(activity!!)
                }else{
                    if (Helper.isLog()) Log.e("Error Code", response.code().toString())
                    if (Helper.isLog()) Log.e("Error Body", response.errorBody().toString())
                    try {
                        // The error body is read once. JSON goes to showErrorResponseDialog;
                        // anything else goes to the catch, which toasts error_proses followed by
                        // the code (for example 504), and for 502 or 504 also opens the
                        // server-failure dialog. A 502 with a JSON body gets only the
                        // error-response dialog.
                        val dataJSON = JSONObject(response.errorBody()?.string().toString())
                        showErrorResponseDialog(activity!!, dataJSON)
                    }catch (e: Exception){
                        if (Helper.isLog()) e.printStackTrace().also { Log.e("Error Message", it.toString()) }
                        Helper.showToast(context!!, context.getString(R.string.error_proses) + response.code())
                        if (response.code() == 502 || response.code() == 504){
                            showConnectionFailedServerDialog(activity!!)
                        }
                    }
                }
            }

            // Runs when no HTTP response arrived, so status handling is skipped; progress closes
            // and the view's internet dialog opens.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (Helper.isLog()) t.printStackTrace().also { Log.e("Error Message", it.toString()) }
                call.cancel()
            }
        })
    }

    /**
     * Only counselorId, day and shiftId are sent; the schedule and package objects travel
     * untouched to setupCheckAvailableCounselor, so the view answers for the same selection.
     */
    override fun getCheckAvailableCounselor(dataSchedule: ListCounselorResponse.Data.Schedule, dataPackage: ListCounselorResponse.Data.Package) {
        view?.showProgressDialog(true)
        val clientInterface: ClientInterface = ApiUrl.getApi2(context!!)
        val data = HashMap<String, String>()
        data["counselorId"] = dataSchedule.counselorId.toString()
        data["day"] = dataSchedule.day.toString()
        data["shiftId"] = dataSchedule.shiftId.toString()

        clientInterface.getCounselorCheckAvailable(Prefs.getString("token", ""),data).enqueue(object : Callback<ResponseBody>{
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful){
                    if (response.code() == 200){
                        try {
                            val dataJSON = JSONObject(response.body()?.string().toString())
                            // This local data shadows the request map above; it holds the parsed
                            // availability result.
                            val data = gson.fromJson(dataJSON.toString(), CheckAvailableCounselorResponse::class.java)
                            view?.setupCheckAvailableCounselor(data, dataSchedule, dataPackage)
                        }catch (e: Exception){
                            if (Helper.isLog()) e.printStackTrace().also { Log.e("Error Message", it.toString()) }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                }
                else if (response.code() == 401) {
                    showLogoutAlert(activity!!)
                }else{
                    if (Helper.isLog()) Log.e("Error Code", response.code().toString())
                    if (Helper.isLog()) Log.e("Error Body", response.errorBody().toString())
                    try {
                        val dataJSON = JSONObject(response.errorBody()?.string().toString())
                        showErrorResponseDialog(activity!!, dataJSON)
                    }catch (e: Exception){
                        if (Helper.isLog()) e.printStackTrace().also { Log.e("Error Message", it.toString()) }
                        Helper.showToast(context!!, context.getString(R.string.error_proses) + response.code())
                        if (response.code() == 502 || response.code() == 504){
                            showConnectionFailedServerDialog(activity!!)
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (Helper.isLog()) t.printStackTrace().also { Log.e("Error Message", it.toString()) }
                call.cancel()
            }
        })
    }


}
