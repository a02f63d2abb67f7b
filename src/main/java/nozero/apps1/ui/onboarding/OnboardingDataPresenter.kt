/*
 * Backs the biodata form with four calls sent with the stored token: paged country and city
 * lookups sent as query maps, the biodata save sent as multipart text parts, and the
 * verification-code request. Countries and cities are flattened into strings before they reach the
 * view. The lookups handle errors quietly, with a 401 alert for countries and errorCity for
 * cities. The save and the code request wrap the call in the progress dialog and pass non-401
 * errors to handleError. A 401 opens the logout alert in every call except the city lookup.
 */
package nozero.apps1.ui.onboarding

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import java.util.HashMap
import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.model.profil.UpdateFotoResponse
import nozero.apps1.utils.Helper
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Presenter of the biodata form: pages of countries and cities, the biodata save and the
 * WhatsApp verification request.
 */
class OnboardingDataPresenter(mContext: Context?, mView: OnboardingDataContract.View, mActivity: Activity) :
    BasePresenter(), OnboardingDataContract.UserActionListener {

    private var context: Context? = mContext
    private var view: OnboardingDataContract.View? = mView
    /**
     * Unlike the nullable view and context, the activity is held non-null, so the logout and error
     * dialogs need no null check.
     */
    private var activity: Activity = mActivity
    private var gson: Gson = Gson()

    init {
        if (mContext != null) {
            initClientInterface(mContext)
        }
    }

    /**
     * A null search loads a page of the full list; any other value (empty included) is sent as
     * "search" and the result is flagged as a search result.
     */
    override fun getCountry(search: String?, page: Int) {
        val params = HashMap<String, String>()
        if (search != null) params["search"] = search
        params["page"] = "$page"
        // Pages are 30 entries long, sorted A to Z by name; page is passed through as given.
        params["limit"] = "30"
        params["sort"] = "ASC"
        params["by"] = "name"
        getApiClient().getCountry(Prefs.getString("token", ""), params).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful && response.code() == 200) {
                    try {
                        // The list is expected under data.data; a missing key or field throws into
                        // the catch.
                        val array: JSONArray = JSONObject(response.body()?.string().toString())
                            .getJSONObject("data").getJSONArray("data")
                        val list = ArrayList<String>()
                        for (i in 0 until array.length()) {
                            val item = array.getJSONObject(i)
                            // For example, name "Indonesia", phoneCode "62" and id "7" give
                            // "Indonesia;;;62;;;7".
                            list.add(item.getString("name") + ";;;" + item.getString("phoneCode") + ";;;" + item.getString("id"))
                        }
                        // isFind is true for any non-null search, an empty one included.
                        view?.setupCountry(list, search != null)
                    } catch (e: Exception) {
                        if (Helper.isLog()) e.printStackTrace()
                        Helper.showToast(context!!, response.message())
                    }
                } else if (response.code() == 401) {
                    showLogoutAlert(activity)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // Only logged; the view gets no call, so it shows no error for a failed country
                // page.
                if (Helper.isLog()) Log.e("Error Message", "" + t.message)
                call.cancel()
            }
        })
    }

    /** Shows no progress dialog; a failed request reaches the view through errorCity. */
    override fun getCity(search: String, page: Int, countryId: String) {
        val params = HashMap<String, String>()
        // The city filter is sent as "name", not as "search" like the country lookup.
        params["name"] = search
        params["page"] = "$page"
        params["limit"] = "30"
        params["countryId"] = countryId
        params["sort"] = "ASC"
        params["by"] = "name"
        getApiClient().getCity(Prefs.getString("token", ""), params).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful && response.code() == 200) {
                    try {
                        val array: JSONArray = JSONObject(response.body()?.string().toString())
                            .getJSONObject("data").getJSONArray("data")
                        val list = ArrayList<String>()
                        for (i in 0 until array.length()) {
                            val item = array.getJSONObject(i)
                            // For example, type "Kota", name "Bandung" and province "Jawa Barat"
                            // give "Kota Bandung, Jawa Barat".
                            list.add(item.getString("type") + " " + item.getString("name") + ", " + item.getString("province"))
                        }
                        view?.setupCity(list)
                    } catch (e: Exception) {
                        if (Helper.isLog()) e.printStackTrace()
                        view?.errorCity()
                    }
                } else {
                    // Error replies, 401 included, end in errorCity, just as parse errors and
                    // network failures do.
                    view?.errorCity()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.errorCity()
            }
        })
    }

    /** Saves the biodata as multipart text fields; the saved profile goes to setupProfile. */
    override fun postPhotoProfile(name: String, email: String, phone: String, address: String, bornDay: String, gender: String, verifHP: Boolean) {
        view?.showProgressDialog(true)
        val data = HashMap<String, RequestBody>()
        // Every field is a text/plain part; the keys differ from the parameter names for address
        // ("domisili") and bornDay ("bornday").
        data["name"] = name.toRequestBody("text/plain".toMediaTypeOrNull())
        data["email"] = email.toRequestBody("text/plain".toMediaTypeOrNull())
        data["phone"] = phone.toRequestBody("text/plain".toMediaTypeOrNull())
        data["domisili"] = address.toRequestBody("text/plain".toMediaTypeOrNull())
        data["gender"] = gender.toRequestBody("text/plain".toMediaTypeOrNull())
        data["bornday"] = bornDay.toRequestBody("text/plain".toMediaTypeOrNull())
        getApiClient().postOnboardingBasic(Prefs.getString("token", ""), data).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            // Here Gson reads the raw body text directly, without the JSONObject
                            // check the other calls use.
                            val resp = gson.fromJson(response.body()?.string().toString(), UpdateFotoResponse::class.java)
                            // verifHP is passed through unchanged, so the view decides whether to
                            // go on to the phone check.
                            view?.setupProfile(resp.updateFoto, verifHP)
                        } catch (e: Exception) {
                            if (Helper.isLog()) e.printStackTrace()
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else if (response.code() == 401) {
                    showLogoutAlert(activity)
                } else {
                    handleError(response)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                call.cancel()
            }
        })
    }

    /** Asks the server to send a verification code to the saved phone number. */
    override fun getVerifyWa() {
        view?.showProgressDialog(true)
        getApiClient().getVerifyWa(Prefs.getString("token", "")).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    // The body is not read; a 200 alone counts as the code having been sent.
                    if (response.code() == 200) view?.verifWa()
                } else if (response.code() == 401) {
                    showLogoutAlert(activity)
                } else {
                    handleError(response)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                call.cancel()
            }
        })
    }

    private fun handleError(response: Response<ResponseBody>) {
        if (Helper.isLog()) Log.e("Error Code", response.code().toString())
        try {
            // The error body must be a JSON object to reach the server's message dialog; anything
            // else throws into the catch.
            showErrorResponseDialog(activity, JSONObject(response.errorBody()?.string().toString()))
        } catch (e: Exception) {
            // The fallback appends the status code to the error_proses text, e.g. code 500 gives
            // that text followed by "500".
            Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())
            // Gateway errors 502 and 504 also open the server-connection dialog after the toast.
            if (response.code() == 502 || response.code() == 504) {
                showConnectionFailedServerDialog(activity)
            }
        }
    }
}
