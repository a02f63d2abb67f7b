/*
 * Loads the counselor schedule list and checks whether one chosen counselor shift is still open.
 * Both requests are sent asynchronously with the saved token, and the parsed results go to the
 * view. Each request takes the same route: a 200 body is parsed with JSONObject and mapped by Gson
 * into a response model. A 401 goes to the logout alert, other HTTP errors try to show the
 * server's JSON error and fall back to a toast, and a transport failure shows the internet dialog.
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
import nozero.apps1.data.model.counseling.CheckAvailableCounselorResponse
import nozero.apps1.data.model.counseling.ListCounselorResponse
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Context may be null at construction, but both request methods dereference it with !!, so it must
 * be non-null before either request is made.
 */
class CounselingInstantPsychologistPresenter(mContext: Context?, mView: CounselingInstantPsychologistContract.View, mActivity: Activity) : BasePresenter(), CounselingInstantPsychologistContract.UserActionListener{

    private var context = mContext
    private var view = mView
    private var activity = mActivity

    /**
     * The API client interface is set up only when a context was given; with a null context this
     * step is skipped.
     */
    init {
        mContext?.let { initClientInterface(it) }
    }

    private val gson: Gson = Gson()


    /**
     * Fetches the schedule list; no progress dialog is toggled here, unlike the availability
     * check.
     */
    override fun getDataListCounselor() {
        ApiUrl.getApi2(context!!)?.getCounselorSchedule(
            Prefs.getString("token", "")
        )?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                // Only exactly 200 is handled; another 2xx code such as 204 passes isSuccessful
                // but reaches no branch, so the view gets no callback.
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            // A missing body becomes the text "null", which JSONObject rejects, so
                            // it lands in the catch below and shows a toast of the HTTP message;
                            // any body that is not a JSON object fails here before Gson runs.
                            val json = JSONObject(response.body()?.string().toString())
                            val data = gson.fromJson(json.toString(), ListCounselorResponse::class.java)
                            view?.setupListCounselor(data)

                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", "$e")
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else {
                    // A 401 skips body parsing and goes straight to the logout alert.
                    if (response.code() == 401) {
                        showLogoutAlert(activity!!)
                    } else {
                        if (Helper.isLog()) Log.e("Error Code", response.code().toString())
                        if (Helper.isLog()) Log.e("Error Body", response.errorBody().toString())
                        try {
                            // A JSON-object error body is shown in the error dialog. Any other
                            // body, for example an HTML page, ends in the catch: a toast of
                            // error_proses plus the code, and for 502 or 504 also the server
                            // connection dialog. A 503 with a non-JSON body gets only the toast.
                            val json = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity!!, json)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", "$e")
                            }
                            Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())

                            if (response.code() == 502 || response.code() == 504) {
                                showConnectionFailedServerDialog(activity!!)
                            }
                        }
                    }
                }
            }

            // Runs when no HTTP response arrived; the call is cancelled after the dialog and
            // logging.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", "$t")
                }
                call.cancel()
            }
        })
    }

    /**
     * Checks whether the counselor's shift on the given day can still be booked. The progress
     * dialog opened here is closed first in both onResponse and onFailure, so every completion
     * path hides it.
     */
    override fun getCheckAvailableCounselor(
        dataSchedule: ListCounselorResponse.Data.Schedule,
        dataPackage: ListCounselorResponse.Data.Package
    ){
        view?.showProgressDialog(true)
        // The three request values are sent as strings built with toString.
        val param = HashMap<String, String>()
        param["counselorId"] = dataSchedule.counselorId.toString()
        param["day"] = dataSchedule.day.toString()
        param["shiftId"] = dataSchedule.shiftId.toString()


        ApiUrl.getApi2(context!!)?.getCounselorCheckAvailable(
            Prefs.getString("token", ""),
            param
        )?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            val json = JSONObject(response.body()?.string().toString())
                            val data = gson.fromJson(json.toString(), CheckAvailableCounselorResponse::class.java)
                            // The schedule and package passed in are forwarded unchanged, so the
                            // view receives the same selection that was checked.
                            view?.setupCheckAvailableCounselor(data, dataSchedule, dataPackage)

                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", "$e")
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else {
                    if (response.code() == 401) {
                        showLogoutAlert(activity!!)
                    } else {
                        if (Helper.isLog()) Log.e("Error Code", response.code().toString())
                        if (Helper.isLog()) Log.e("Error Body", response.errorBody().toString())
                        try {
                            val json = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity!!, json)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", "$e")
                            }
                            Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())

                            if (response.code() == 502 || response.code() == 504) {
                                showConnectionFailedServerDialog(activity!!)
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", "$t")
                }
                call.cancel()
            }
        })
    }

}
