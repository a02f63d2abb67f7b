/*
 * Runs two network flows for a phone-number settings screen: a paged, searchable country list and
 * an update of the user's phone number. getNegara sends query parameters to getCountry and gives
 * the view one string per country entry, plus a flag saying whether a search term was used.
 * postUpdateWa resends the whole stored profile as text parts with the new phone; only after a 200
 * reply has been stored does it call getVerifyWa, which tells the view to open verification. Every
 * request carries the token read from Prefs, and failed replies from the last two calls share the
 * same 401, error-body and 502/504 handling.
 */
package nozero.apps1.ui.setting

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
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

class NomorWaPresenter(mContext: Context?, mView: NomorWaContract.View, mActivity: Activity) :
    BasePresenter(), NomorWaContract.UserActionListener {

    private var view: NomorWaContract.View = mView
    private var context: Context? = mContext
    private var activity: Activity = mActivity
    /**
     * Used only to map the profile-update reply onto UpdateFotoResponse.
     */
    private val gson: Gson

    /**
     * Client setup needs a context, so it is skipped when the presenter is built with a null one.
     */
    init {
        if (mContext != null) {
            initClientInterface(mContext)
        }
        gson = Gson()
    }

    /**
     * A null name sends no search parameter at all. For example, getNegara("indo", 2) sends
     * search=indo, page=2, limit=30, sort=ASC and by=name, so each page holds at most 30 countries
     * in name order.
     */
    override fun getNegara(name: String?, page: Int) {
        var params = HashMap<String, String>()
        if (name != null) {
            params["search"] = "" + name
        }
        params["page"] = "" + page
        params["limit"] = "30"
        params["sort"] = "ASC"
        params["by"] = "name"
        val call = getApiClient().getCountry(Prefs.getString("token", ""), params)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                if (response.isSuccessful) {
                    // Only a 200 reply reaches the view; other success codes and every error reply
                    // leave the list unchanged and show nothing.
                    if (response.code() == 200) {
                        try {
                            // The body must be an object whose "data" object holds a "data" array,
                            // or the catch below runs.
                            val data = JSONObject(response.body()?.string().toString())
                            val jsonArray: JSONArray =
                                data.getJSONObject("data").getJSONArray("data")
                            val listNegara: ArrayList<String> =
                                ArrayList()
                            for (i in 0 until jsonArray.length()) {
                                val data: JSONObject = jsonArray.get(i) as JSONObject
                                // Each entry is encoded as name;;;phoneCode;;;id
                                listNegara.add(data.getString("name") + ";;;" + data.getString("phoneCode") + ";;;" + data.getString("id"))
                            }

                            // The flag is true only when a search term was sent, so the view knows
                            // the list came from a search and not plain paging.
                            view?.setupNegara(listNegara, name != null)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            // A body that cannot be parsed is reported with the HTTP status
                            // message, not with the exception text.
                            Helper.showToast(context!!, response.message())
                        }
                    }
                }
            }

            // For this call a network failure is only logged, with no dialog, unlike the two calls
            // below.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * The progress dialog shown here stays up until one of the callbacks hides it.
     */
    override fun postUpdateWa(phone: String) {
        view?.showProgressDialog(true)
        val user = Helper.getDecrypt(
            "user"
        ).toString()
        val email = Helper.getDecrypt(
            "email"
        ).toString()
        val address = Helper.getDecrypt(
            "address"
        ).toString()
        val bornDay = Helper.getDecrypt(
            "born_day"
        ).toString()
        val gender = Helper.getDecrypt(
            "gender"
        ).toString()


        // Each profile field goes as a separate text/plain part under the server's field names, so
        // the stored name, email, address, gender and birth day are resent unchanged next to the
        // new phone.
        val data = HashMap<String, RequestBody>()
        data["name"] = user.toRequestBody("text/plain".toMediaTypeOrNull())
        data["email"] = email.toRequestBody("text/plain".toMediaTypeOrNull())
        data["phone"] = phone.toRequestBody("text/plain".toMediaTypeOrNull())
        data["domisili"] = address.toRequestBody("text/plain".toMediaTypeOrNull())
        data["gender"] = gender.toRequestBody("text/plain".toMediaTypeOrNull())
        data["bornday"] = bornDay.toRequestBody("text/plain".toMediaTypeOrNull())

        val call = getApiClient().postUpdateProfile(Prefs.getString("token", ""), data)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Hiding the dialog before any branch closes it on every reply path; getVerifyWa
                // opens it again on success.
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            // Parsing into JSONObject first makes a malformed body throw inside
                            // this try before Gson sees it.
                            val jsonObject = JSONObject(response.body()?.string().toString())
                            val data = gson.fromJson(
                                jsonObject.toString(),
                                UpdateFotoResponse::class.java
                            )
                            // The phone kept locally is the one the server returns, not the phone
                            // argument.
                            Helper.saveEncrypt(
                                "phone", data.updateFoto?.phone
                            )

                            // Verification is requested only after the new phone has been saved.
                            getVerifyWa()
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else {
                    // A 401 means the token is no longer accepted, so the user is offered logout
                    // instead of an error message.
                    if (response.code() == 401) {
                        showLogoutAlert(activity)
                    } else {
                        if (Helper.isLog()) {
                            Log.e("Error Code", response.code().toString())
                        }
                        if (Helper.isLog()) {
                            Log.e("Error Body", response.errorBody().toString())
                        }
                        try {
                            // A JSON error body is shown in a dialog; if it is not JSON, the catch
                            // shows a toast with the code, e.g. status 504 gives the error text
                            // plus 504 and then the server-connection dialog.
                            val data = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity, data)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(
                                context!!,
                                context!!.resources.getString(R.string.error_proses) + response.code()
                            )
                            if (response.code() == 502 || response.code() == 504) {
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }
            }

            // Network failures hide progress and show the internet dialog so the user is not left
            // waiting.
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

    /**
     * Reached only from a successful phone update; on a 200 reply the view moves to the
     * verification screen.
     */
    private fun getVerifyWa() {
        view?.showProgressDialog(true)
        val call = getApiClient().getVerifyWa(
            Prefs.getString("token", "")
        )
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // The dialog is hidden in both branches, so every reply leaves the screen usable.
                if (response.isSuccessful) {
                    view?.showProgressDialog(false)
                    if (response.code() == 200) {
                        view?.goToVerifyWa()
                    }
                } else {
                    view?.showProgressDialog(false)
                    if (response.code() == 401) {
                        showLogoutAlert(activity)
                    } else {
                        if (Helper.isLog()) {
                            Log.e("Error Code", response.code().toString())
                        }
                        if (Helper.isLog()) {
                            Log.e("Error Body", response.errorBody().toString())
                        }
                        try {
                            val data = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity, data)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(
                                context!!,
                                context!!.getString(R.string.error_proses) + response.code()
                            )
                            if (response.code() == 502 || response.code() == 504) {
                                showConnectionFailedServerDialog(activity)
                            }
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
