/*
 * Loads one page of exercises for LatihanAllContract.View. getLatihan shows the progress dialog
 * and sends the stored token, the page and a fixed limit of 10. The asynchronous callback then
 * hides the dialog. On a network failure it shows the internet dialog. Otherwise it parses the
 * body with Gson into MeditationLatihan and passes its data to setupDataLatihan.
 * initClientInterface runs only when a non-null context is given.
 */
package nozero.apps1.ui.home

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs

import java.util.HashMap

import nozero.apps1.base.BasePresenter
import nozero.apps1.data.model.meditation.MeditationLatihan
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LatihanAllPresenter(mContext: Context?, mView: LatihanAllContract.View, mActivity: Activity) : BasePresenter(),
    LatihanAllContract.UserActionListener {
    private var gson: Gson
    private var activity: Activity
    private var view: LatihanAllContract.View?
    private var context: Context?=null

    init {
        this.context = mContext
        this.view = mView
        this.activity = mActivity
        if (this.context != null) { // Instialization ClientInterfac
            initClientInterface(this.context!!)
        }
        this.gson = Gson()
    }
    override fun getLatihan(page:String) {
        view?.showProgressDialog(true)
        val param=HashMap<String,String>()
        param.put("page",page)
        // Page size is fixed, so page "3" asks for items 21–30 if the server counts pages from 1.
        param.put("limit","10")
        // The token comes from Prefs under "token" and is an empty string when none is stored.
        getApiClient().getMeditationLatihan(Prefs.getString("token",""),param).enqueue(object :
            Callback<ResponseBody?> {
            override fun onFailure(
                call: Call<ResponseBody?>,
                t: Throwable
            ) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
            }

            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                view?.showProgressDialog(false)
                // Only a successful 200 reaches parsing. Any other status only hides the dialog.
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            // The body can be read only once, so it is read here into a string and
                            // checked as JSON before Gson maps it. Malformed JSON or a type
                            // mismatch falls into the catch, which logs only when Helper.isLog()
                            // is true and otherwise gives the view nothing.
                            var result = JSONObject(response.body()?.string().toString())
                            var latihan=gson.fromJson(result.toString(),MeditationLatihan::class.java)
                            if(view!=null) view?.setupDataLatihan(latihan.data)

                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.message.toString() + "")
                            }
                        }
                    }
                }
            }
        })
    }

}
