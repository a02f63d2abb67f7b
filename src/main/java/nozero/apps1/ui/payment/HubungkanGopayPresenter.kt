/*
 * Sends Gopay-related requests through the BasePresenter API client and reports the results to a
 * HubungkanGopayContract.View. getNegara requests one page of countries and turns each entry into
 * a ';;;'-joined string for setupNegara. postGopay posts a code and phone number and hands the
 * response's data object to setupGopay. Both requests send the token stored in Prefs and run
 * through Retrofit enqueue, so the view callbacks arrive later. Error handling splits into 401
 * logout, JSON error dialogs and toasts.
 */
package nozero.apps1.ui.payment

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs

import java.net.HttpURLConnection
import java.util.ArrayList
import java.util.HashMap

import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HubungkanGopayPresenter(mContext: Context?, mView: HubungkanGopayContract.View, mActivity: Activity)
    : BasePresenter(), HubungkanGopayContract.UserActionListener {


    private val context: Context? = mContext
    private val view: HubungkanGopayContract.View? = mView
    private val activity: Activity? = mActivity

    /**
     * initClientInterface runs only for a non-null context, and both request methods still call
     * getApiClient afterwards.
     */
    init {
        if (mContext != null) {
            initClientInterface(mContext)
        }
    }

    private val gson = Gson()

    override fun getNegara(name: String?, page: Int) {


        val map = HashMap<String, String>()

        // With a null name, no search key is sent, and setupNegara later receives false as its
        // search flag.
        if (name != null)
            map["search"] = name

        // page is sent as text, so page 3 becomes "3". Each request asks for 30 entries sorted
        // ascending by name.
        map["page"] = "" + page
        map["limit"] = "30"
        map["sort"] = "ASC"
        map["by"] = "name"

        getApiClient().getCountry(Prefs.getString("token", ""), map).enqueue(object :
                Callback<ResponseBody> {
            // A failed request is only logged. The view is not told, and getNegara never shows a
            // progress dialog.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                when {
                    // Only a successful 200 is handled. Every other response matches no branch and
                    // reaches neither the view nor a toast.
                    response.isSuccessful && response.code() == HttpURLConnection.HTTP_OK -> {


                        try {
                            // The rows sit under data.data. A null body becomes the text "null",
                            // which JSONObject rejects, so the request ends in the catch.
                            val obj = JSONObject(response.body()?.string().toString()).getJSONObject("data").getJSONArray("data")
                            val list = ArrayList<String>()
                            for (i in 0..(obj.length() - 1)) {

                                val listData = obj.get(i) as JSONObject

                                // For example, name "A", phoneCode "10" and id 5 become
                                // "A;;;10;;;5". A missing key throws, and the whole page is
                                // dropped.
                                list.add(listData.getString("name") + ";;;" + listData.getString("phoneCode") + ";;;" + listData.getString("id"))
                            }

                            view?.setupNegara(list, name != null)

                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            // response.message() is the HTTP reason phrase, and context!! throws
                            // if the presenter was built with a null context.
                            Helper.showToast(context!!, response.message())
                        }
                    }
                }
            }
        })

    }

    override fun postGopay(code: String, phone: String) {

        // The dialog shown here is hidden first in both callbacks.
        view?.showProgressDialog(true)

        val postObj = JSONObject()
        postObj.put("code", code)
        postObj.put("phone", phone)

        // The org.json object is parsed again into a Gson JsonObject, which becomes the request
        // body.
        val gsonObject = JsonParser().parse(postObj.toString()) as JsonObject


        getApiClient().postGopay(Prefs.getString("token", ""), gsonObject).enqueue(object :
                Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)

                when {
                    response.isSuccessful -> {
                        when {
                            // A successful code other than 200, such as 201, hides the dialog and
                            // does nothing else.
                            response.code() == HttpURLConnection.HTTP_OK -> {


                                try {
                                    val obj = JSONObject(response.body()?.string().toString())
                                    if (Helper.isLog()) {
                                        Log.e("tag", "========== noted: postgopay $obj")
                                    }

                                    // Only the data object goes to the view. If it is missing, the
                                    // exception leads to the toast below.
                                    view?.setupGopay(obj.getJSONObject("data"))

                                } catch (e: Exception) {
                                    if (Helper.isLog()) {
                                        e.printStackTrace()
                                        Log.e("Error Message", e.toString())
                                    }
                                    Helper.showToast(context!!, response.message())
                                }
                            }
                        }
                    }
                    // A 401 shows the logout alert and no error dialog. activity!! throws if the
                    // activity is null.
                    response.code() == HttpURLConnection.HTTP_UNAUTHORIZED -> {
                        showLogoutAlert(activity!!)
                        
                    }
                    else -> {
                        if (Helper.isLog()) {
                            Log.e("Error Code", response.code().toString())
                            Log.e("Error Body", response.errorBody().toString())
                        }
                        try {

                            // The error body must parse as a JSON object for
                            // showErrorResponseDialog. Any other body falls into the catch.
                            val obj = JSONObject(response.errorBody()?.string().toString())

                            showErrorResponseDialog(activity!!, obj)

                        } catch (e1: Exception) {
                            if (Helper.isLog()) {
                                e1.printStackTrace()
                                Log.e("Error Message", e1.toString())
                            }
                            // The toast appends the numeric code, so a 500 shows the error_proses
                            // text followed by "500".
                            Helper.showToast(context!!, context.getString(R.string.error_proses) + response.code())

                            // Only 502 and 504 also show the server connection dialog.
                            when (response.code()) {
                                HttpURLConnection.HTTP_BAD_GATEWAY, HttpURLConnection.HTTP_GATEWAY_TIMEOUT -> {
                                    showConnectionFailedServerDialog(activity!!)
                                }
                            }
                        }
                    }
                }

            }
        })

    }

}
