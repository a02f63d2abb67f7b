/*
 * Presenter for a counseling filter screen that loads tier fields and counseling packages from an
 * authenticated API and posts a custom category name. Each request reads the stored token from
 * Prefs, is enqueued with Retrofit, and handles its reply on a callback. For the two fetches, the
 * view's progress dialog is shown before the call and hidden first in every outcome. A 200 body is
 * parsed into a typed response and handed to the view. Error replies split into a logout alert for
 * 401 and an error dialog otherwise, and transport failures show an internet dialog.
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
import nozero.apps1.data.model.counseling.CategoryCustomResponse
import nozero.apps1.data.model.counseling.CounselingTierFieldResponse
import nozero.apps1.data.model.counseling.PackageResponse
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The context may be null, but every request method dereferences it with !!, so requests need a
 * non-null context.
 */
class CounselingPsychologistFilterPresenter(mContext : Context?, mView : CounselingPsychologistFilterContract.View, mActivity : Activity) : BasePresenter(), CounselingPsychologistFilterContract.UserActionListener {

    /**
     * The constructor arguments are held as nullable vars; view calls use ?. while context and
     * activity are forced with !! inside the callbacks.
     */
    private var context : Context? = mContext
    private var view : CounselingPsychologistFilterContract.View? = mView
    private var activity : Activity? = mActivity

    /**
     * A single Gson instance decodes every response body this presenter receives.
     */
    private val gson = Gson()

    init {
        // BasePresenter's client setup runs only when a context was supplied.
        context?.let { initClientInterface(it) }
    }

    /**
     * Fetches the fields for one tier and counseling type and passes the decoded
     * CounselingTierFieldResponse to setupTierField.
     */
    override fun getTierField(tier : String, counselingType : String) {
        view?.showProgressDialog(true)
        // The token is read from Prefs on each call, so a token saved later is picked up without
        // recreating the presenter.
        val services = ApiUrl.getApi2(context!!).getTierField(token = Prefs.getString("token", ""), tier = tier, counselingType = counselingType)
        services.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Hiding the progress dialog before branching keeps it from staying open whatever
                // the status code is.
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    // isSuccessful covers every 2xx code, but only 200 is decoded; a 204, for
                    // example, hides the progress dialog and shows nothing else.
                    if (response.code() == 200) {
                        try {
                            // A null body becomes the text "null", which JSONObject rejects, so
                            // that case lands in the catch block with any malformed body.
                            val mainJsonObject = JSONObject(response.body()?.string().toString())
                            val tierResponse = gson.fromJson(mainJsonObject.toString(), CounselingTierFieldResponse::class.java)
                            view?.setupTierField(tierResponse)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace();
                                Log.e("Error Message", e.toString())
                            }
                            // On a decode failure the toast shows the HTTP reason phrase rather
                            // than the exception text.
                            Helper.showToast(
                                context!!,
                                response.message()
                            )
                        }
                    }
                } else {
                    // A 401 shows the logout alert and skips the error-body dialog.
                    if (response.code() == 401) {
                        showLogoutAlert(activity!!)
                    } else {
                        if (Helper.isLog()) Log.e("Error Code", "" + response.code())
                        if (Helper.isLog()) Log.e("Error Body", "" + response.errorBody())

                        try {
                            // The error body must be a JSON object for the server's message to be
                            // shown in the dialog; any other text falls to the catch block.
                            val mainJsonObject = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity!!,mainJsonObject)
                        }catch (e : Exception){
                            if (Helper.isLog()) {
                                e.printStackTrace();
                                Log.e("Error Message", e.toString())
                            }
                            // The fallback toast appends the raw status code to the error_proses
                            // string, so a 500 shows that text followed by 500.
                            Helper.showToast(
                                context!!,
                                context!!.resources.getString(R.string.error_proses)+response.code()
                            )

                            // The server-connection dialog appears only for 502 or 504, and only
                            // after the error body failed to parse as JSON.
                            if(response.code() == 502 || response.code() == 504) {
                                showConnectionFailedServerDialog(activity!!)
                            }
                        }
                    }
                }
            }

            // Reached when no HTTP response arrived at all, such as a dropped connection or
            // timeout.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace();
                    Log.e("Error Message", t.toString())
                }
                call.cancel();
            }
        })
    }

    /**
     * Follows the same flow as getTierField, sending type, package type, tier and duration as
     * request fields and passing PackageResponse to setupCounselingPackage.
     */
    override fun getCounselingPackage(selectedType : String, selectedTypePackageCounseling: String,selectedTier : String, selectedDuration : String) {
        view?.showProgressDialog(true)
        val services = ApiUrl.getApi2(context!!).getCounselingPackage(token = Prefs.getString("token", ""), counseling_type = selectedType, counseling_type_package_counseling = selectedTypePackageCounseling, tier = selectedTier, duration = selectedDuration)
        services.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            val mainJsonObject = JSONObject(response.body()?.string().toString())
                            val packageResponse = gson.fromJson(mainJsonObject.toString(), PackageResponse::class.java)
                            view?.setupCounselingPackage(packageResponse)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace();
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(
                                context!!,
                                response.message()
                            )
                        }
                    }
                } else {
                    if (response.code() == 401) {
                        showLogoutAlert(activity!!)
                    } else {
                        if (Helper.isLog()) Log.e("Error Code", "" + response.code())
                        if (Helper.isLog()) Log.e("Error Body", "" + response.errorBody())

                        try {
                            val mainJsonObject = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity!!,mainJsonObject)
                        }catch (e : Exception){
                            if (Helper.isLog()) {
                                e.printStackTrace();
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(
                                context!!,
                                context!!.resources.getString(R.string.error_proses)+response.code()
                            )

                            if(response.code() == 502 || response.code() == 504) {
                                showConnectionFailedServerDialog(activity!!)
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace();
                    Log.e("Error Message", t.toString())
                }
                call.cancel();
            }
        })
    }

    /**
     * Sends {"name": name} as the body; unlike the fetches, it shows no progress dialog and gives
     * the view no result in any outcome.
     */
    override fun postCounselingCategoryCustom(name: String) {
        val tempJsonObject = JSONObject()
        tempJsonObject.put("name", name)
        val parser = JsonParser()
        // JSONObject always serializes to a JSON object, so the Gson parse yields a JsonObject and
        // the cast holds.
        val gsonObject = parser.parse(tempJsonObject.toString()) as JsonObject
        val services = ApiUrl.getApi2(context!!).postCounselingCategoryCustom(token = Prefs.getString("token", ""), body = gsonObject)
        services.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Non-2xx replies fall through this branch with no dialog, toast or log.
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            val mainJsonObject = JSONObject(response.body()?.string().toString())
                            gson.fromJson(mainJsonObject.toString(), CategoryCustomResponse::class.java)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace();
                                Log.e("Error Message", e.toString())
                            }
                        }
                    }
                }
            }

            // A transport failure is only logged, and only when Helper.isLog() is true.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (Helper.isLog()) {
                    t.printStackTrace();
                    Log.e("Error Message", t.toString())
                }
                call.cancel();
            }
        })
    }
}
