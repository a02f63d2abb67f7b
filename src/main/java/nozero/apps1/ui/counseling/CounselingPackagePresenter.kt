/*
 * Loads counseling packages matching four filter strings and hands the parsed PackageResponse to
 * the view. getCounselingPackage shows progress and sends the stored token and filters. The
 * Retrofit callback hides progress before branching on the status: 200 is parsed, 401 triggers the
 * base presenter's logout alert, and other codes use its error dialogs. Network failures show the
 * view's internet dialog.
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
import nozero.apps1.data.model.counseling.PackageResponse
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CounselingPackagePresenter(mContext: Context?,
                                 mView: CounselingPackageContract.View,
                                 mActivity: Activity): BasePresenter(),
    CounselingPackageContract.UserActionListener {

    private val context: Context? = mContext
    private val view: CounselingPackageContract.View? = mView
    private val activity: Activity? = mActivity

    private val gson = Gson()

    /**
     * Client setup in the base presenter is skipped when context is null, but getCounselingPackage
     * still needs a non-null context.
     */
    init {
        if (context != null) initClientInterface(context)
    }

    override fun getCounselingPackage(selectedType: String, selectedTypePackageCounseling: String, selectedTier: String, selectedDuration: String){
        view?.showProgressDialog(show = true)
        val clientInterface: ClientInterface = ApiUrl.getApi2(context!!)
        // The four filters are passed positionally in the same order they arrive, after the token
        // read fresh from Prefs.
        clientInterface.getCounselingPackage(Prefs.getString("token", ""), selectedType, selectedTypePackageCounseling, selectedTier, selectedDuration).enqueue(object : Callback<ResponseBody>{
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(show = false)
                if (response.isSuccessful){
                    if (response.code() == 200){
                        try {
                            // A missing body turns into the text "null", which JSONObject rejects,
                            // so a toast of response.message() shows instead of the view being
                            // updated. A 2xx code other than 200 does nothing beyond hiding
                            // progress.
                            val dataJSON = JSONObject(response.body()?.string().toString())
                            val counselingPackageResponse = gson.fromJson(dataJSON.toString(), PackageResponse::class.java)
                            view?.setupCounselingPackage(counselingPackageResponse)
                        }catch (e: Exception){
                            if (Helper.isLog()) e.printStackTrace().also { Log.e("Error Message", it.toString()) }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else if (response.code() == 401) {
                    showLogoutAlert(activity!!)
                }else{
                    if (Helper.isLog()) Log.e("Error Code", response.code().toString())
                    if (Helper.isLog()) Log.e("Error Body", response.errorBody().toString())
                    try {
                        // Non-JSON error bodies fall to the catch, which toasts the error_proses
                        // text followed by the code; 502 and 504 also open the server-failure
                        // dialog.
                        val dataJSON = JSONObject(response.errorBody()?.string().toString())
                        showErrorResponseDialog(activity!!, dataJSON)
                    }catch (e: Exception){
                        if (Helper.isLog()) e.printStackTrace().also { Log.e("Error Message", it.toString()) }
                        Helper.showToast(context!!, context.resources.getString(R.string.error_proses) + response.code())
                        if (response.code() == 502 || response.code() == 504){
                            showConnectionFailedServerDialog(activity!!)
                        }
                    }
                }
            }

            // Only called without an HTTP response, so all status-based handling is skipped.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(show = false)
                view?.showInternetDialog()
                if (Helper.isLog()) t.printStackTrace().also { Log.e("Error Message", it.toString()) }
                call.cancel()
            }
        })
    }
}
