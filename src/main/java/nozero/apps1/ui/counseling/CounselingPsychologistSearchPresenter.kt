/*
 * Loads psychologist schedules for the search screen: getCounselingPsychologist builds the query
 * map, calls the schedule endpoint with the stored token and the counseling type, and handles the
 * reply asynchronously. A 200 reply is parsed with Gson into CounselingPsychologistResponse and
 * handed to the view. Failures are routed to a logout alert, an error dialog built from the error
 * body, a toast or a connection dialog. The view's progress dialog opens before the call and is
 * closed on every path that reaches a callback.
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
import nozero.apps1.data.model.counseling.CounselingPsychologistResponse
import nozero.apps1.utils.Helper
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CounselingPsychologistSearchPresenter(mContext: Context?, mView: CounselingPsychologistSearchContract.View, mActivity: Activity) : BasePresenter(), CounselingPsychologistSearchContract.UserActionListener {

    private var context: Context? = null
    private var view: CounselingPsychologistSearchContract.View? = null
    private var activity: Activity? = null

    private var gson: Gson

    init {
        this.context = mContext
        this.view = mView
        this.activity = mActivity

        // Without a context, initClientInterface is skipped.
        if (mContext != null) {
            initClientInterface(mContext)
        }

        // One Gson instance is reused for every response.
        gson = Gson()
    }

    override fun getCounselingPsychologist(
        date: String,
        clusterId: String,
        topicId: String,
        querySearch: String?,
        typeCounseling: String
    ) {

        view?.showProgressDialog(true)
        val params = HashMap<String, String>()
        params["clusterId"] = clusterId
        params["date"] = date
        params["topicId"] = topicId
        // The search key is added only for a non-null query; the search activity always passes its
        // text, so from there it is always present.
        if (querySearch !== null) {
            params["search"] = querySearch
        }

        val api2: ClientInterface = ApiUrl.getApi2(context!!)
        // The token comes from shared preferences and is empty if none is stored; the counseling
        // type goes as its own argument beside the query map.
        api2.getPsychologistScheduleAll(
            Prefs.getString("token", ""), typeCounseling,
            params
        ).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    view?.showProgressDialog(false)
                    // Any other 2xx code only closes the progress dialog and leaves the screen
                    // unchanged.
                    if (response.code() == 200) {
                        try {
                            // Parsing into a JSONObject first means a body that is not a JSON
                            // object throws, landing in the catch that shows the HTTP status
                            // message as a toast.
                            val jsonResponse = JSONObject(response.body()?.string().toString())
                            val psychologistResponse = gson.fromJson(
                                jsonResponse.toString(),
                                CounselingPsychologistResponse::class.java
                            )
                            view?.setupCounselingPsychologist(psychologistResponse, date)

                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }

                } else {
                    view?.showProgressDialog(false)
                    // A 401 reply goes to the logout alert instead of the error parsing below.
                    if (response.code() == 401) {
                        showLogoutAlert(activity!!)
                    } else {

                        if (Helper.isLog())
                            Log.e("Error Code", "${response.code()}")

                        if (Helper.isLog())
                            Log.e("Error Body", "${response.errorBody()}")

                        try {
                            // The error body is expected to be a JSON object for
                            // showErrorResponseDialog; if it is not, the catch shows a toast with
                            // the status code instead.
                            val jsonRes = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity!!, jsonRes)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, context!!.getString(R.string.error_proses) +response.code())

                            // Gateway errors 502 and 504 also get the server connection dialog,
                            // but only when the error body could not be parsed.
                            if (response.code() == 502 || response.code() == 504){
                                showConnectionFailedServerDialog(activity!!)
                            }

                        }
                    }
                }
            }

            // Network or conversion failures close the progress dialog and show the view's
            // internet dialog.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()

                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })

    }
}
