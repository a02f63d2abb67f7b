/*
 * Fetches two kinds of home-screen recommendations over Retrofit and passes the parsed results to
 * a RecommendationAllContract.View. Each call sends the "token" stored in Prefs and is enqueued
 * asynchronously. In the callback, the raw body is read as text, turned into a JSONObject and
 * mapped with Gson into a model class, and that model's data field goes to the view. Parse and
 * mapping errors are swallowed and are logged only when Helper.isLog() returns true.
 */
package nozero.apps1.ui.home

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import java.util.HashMap
import java.util.TimeZone
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.model.journal.JournalIndex
import nozero.apps1.data.model.meditation.ClassMeditation2
import nozero.apps1.utils.Helper
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RecommendationAllPresenter(mContext: Context?, mView: RecommendationAllContract.View, mActivity: Activity) :
        BasePresenter(), RecommendationAllContract.UserActionListener {
    private var context: Context? = mContext
    private var view: RecommendationAllContract.View? = mView
    private var activity: Activity = mActivity
    private var gson: Gson
    /**
     * The client interface is set up only for a non-null context, while gson is always created.
     */
    init {
        if (mContext !=null ){
            initClientInterface(mContext)
        }
        gson =  Gson()
    }

    /**
     * Shows the progress dialog before the request. Both callback paths hide it again, and a
     * network failure also opens the connection dialog.
     */
    override fun getDataMood(sleep: Boolean) {
        view?.showProgressDialog(true)

        val parameters = HashMap<String,String>()
        // The device zone ID, for example "Asia/Jakarta", is sent as the timezone parameter.
        parameters["timezone"] = TimeZone.getDefault().id
        // The Boolean goes out as text, so sleep = true yields sleepContent=true. The same flag is
        // handed back to setupRekomMood together with the result.
        parameters["sleepContent"] = if (sleep) "true" else "false"
        ApiUrl.getApi2(context!!).getRekomMood(Prefs.getString("token",""),parameters).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful){
                    // isSuccessful accepts any 2xx code, but only 200 is parsed. A 204 reply
                    // therefore hides the dialog and updates nothing else.
                    if (response.code()==200){
                        // The parse runs inside the try, so parse, mapping and data-check errors
                        // below are caught.
                        val gson = Gson()
                        try {
                            // A missing body becomes the text "null", which JSONObject rejects, so
                            // that case ends in the catch block below.
                            val jsonString = JSONObject(response.body()?.string().toString())
                            val result =gson.fromJson(jsonString.toString(),ClassMeditation2::class.java)
                            // A response whose data field is null throws here, and the view is not
                            // updated.
                            view?.setupRekomMood(result.data!!,sleep)
                        }catch (e:Exception){
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message",e.toString())
                            }
                        }
                    }
                }
            }
        })
    }



    /**
     * Loads the mood journal through the client from getApiClient(). Unlike getDataMood, it shows
     * no progress dialog and does nothing on a network failure.
     */
    override fun getDataJournal() {
        getApiClient().getMoodJournal(Prefs.getString("token","")).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful){
                    if (response.code()==200){
                        val gson = Gson()
                        try {
                            val jsonString = JSONObject(response.body()?.string().toString())
                            // Starts empty, so the view still receives a list, possibly an empty
                            // one, when the response carries no data.
                            var resultList: ArrayList<JournalIndex.DataResult> = ArrayList()
                            val result = gson.fromJson(jsonString.toString(), JournalIndex::class.java)
                            if(result.data!=null){
                                val data = result.data as ArrayList<JournalIndex.DataResult>
                                resultList = data
                            }
                            view?.setupMoodJournal(resultList)
                        }catch (e:Exception){
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message",e.toString())
                            }
                        }
                    }
                }
            }
        })
    }

}
