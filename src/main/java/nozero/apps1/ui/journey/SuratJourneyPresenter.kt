/*
 * Loads a journey's surat from the API for a given journey id and rate, and passes the parsed data
 * to the view. The init block sets up the client interface only when a context is supplied, and
 * getJourneySurat relies on that setup when it calls getApiClient. A request first shows the
 * progress dialog and then sends the stored token with a two-entry map. The callback hides the
 * dialog and then branches: a 200 body goes to setupJourneySurat, a 401 opens the logout alert,
 * other errors open an error dialog or fall back to a toast, and a network failure opens the
 * internet dialog.
 */
package nozero.apps1.ui.journey

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs

import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.model.journey.JourneySurat
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SuratJourneyPresenter(mContext: Context?, mView: SuratJourneyContract.View, mActivity: Activity) : BasePresenter(), SuratJourneyContract.UserActionListener {
    /**
     * The callbacks read these fields: view calls go through ?. and are skipped when view is null,
     * while context and activity are dereferenced with !!.
     */
    private var context: Context? = mContext
    private var view: SuratJourneyContract.View? = mView
    private var activity: Activity? = mActivity
    private var gson: Gson

    init {
        if (mContext != null) {
            initClientInterface(mContext)
        }

        gson = Gson()
    }


    override fun getJourneySurat(idJourney: String, rate: Int) {
        view?.showProgressDialog(true)
        val map = HashMap<String, String>()
        map["journeyId"] = idJourney
        // The rate is sent as its decimal string, so 3 becomes "3".
        map["rate"] = "" + rate


        // The token is read from Prefs on every call and is an empty string when none is stored.
        getApiClient().getJourneySurat(Prefs.getString("token", ""), map).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // The dialog is hidden before branching, so every response path leaves it closed.
                view?.showProgressDialog(false)
                if (response.isSuccessful) {

                    // Only code 200 is parsed; other 2xx codes such as 204 reach no further step
                    // and the view receives nothing.
                    if (response.code() == 200) {


                        try {
                            // A null body becomes the text "null", which JSONObject rejects, so a
                            // missing or non-object body ends in the catch block.
                            val jsonObject = JSONObject(response.body()?.string().toString())
                            val surat = gson.fromJson(jsonObject.toString(), JourneySurat::class.java)

                            view?.setupJourneySurat(surat.data)

                        } catch (ex: Exception) {
                            if (Helper.isLog()) {
                                ex.printStackTrace()
                                Log.e("Error Message", ex.toString())
                            }
                            // The toast shows the HTTP reason phrase of the response.
                            Helper.showToast(context!!, response.message())
                        }

                    }

                } else {
                    //error message
                    if(response.code()==401){//unauthorized
                        // The early return skips the error-body parsing below.
                        showLogoutAlert(activity!!)
                        return
                    }

                    if (Helper.isLog())
                        Log.e("Error Code", "${response.code()}")
                    if (Helper.isLog())
                        Log.e("Error Body", "${response.errorBody()}")

                    try {
                        // The error body must be a JSON object for the server-provided error
                        // dialog to appear.
                        val jsonObject = JSONObject(response.errorBody()?.string().toString())
                        showErrorResponseDialog(activity!!, jsonObject)

                    } catch (ex: Exception) {
                        if (Helper.isLog()) {
                            ex.printStackTrace()
                            Log.e("Error Message", ex.toString())
                        }
                        // The toast appends the status code to the error_proses text, so a 500
                        // shows that text followed by 500.
                        Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())

                        // A 502 or 504 also opens the server-connection dialog, but only when the
                        // error body was not parseable JSON.
                        if(response.code()==502||response.code()==504){
                            showConnectionFailedServerDialog(activity!!)
                        }
                    }

                }
            }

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
