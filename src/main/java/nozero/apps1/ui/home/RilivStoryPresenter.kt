/*
 * Loads stories for one category from the API and passes them to a RilivStoryContract.View.
 * getStory shows the progress dialog and sends the stored "token" from Prefs with the category.
 * The asynchronous callback hides the dialog again, then either reports a network failure or
 * parses the body with Gson into StoryResponse and hands over its pagination data.
 */
package nozero.apps1.ui.home

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import java.util.HashMap
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.model.story.StoryResponse
import nozero.apps1.utils.Helper
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RilivStoryPresenter(mContext: Context?, mView: RilivStoryContract.View, mActivity: Activity) :
        BasePresenter(), RilivStoryContract.UserActionListener {
    private var context: Context? = mContext
    private var view: RilivStoryContract.View? = mView
    private var activity: Activity = mActivity
    private var gson: Gson
    /**
     * No client interface is set up here; requests go through ApiUrl.getApi2 with the stored
     * context.
     */
    init {
        gson =  Gson()
    }

    override fun getStory(category: String) {
        view?.showProgressDialog(true)
        val params = HashMap<String, String>()
        // The category is the only request parameter and goes out as given, so getStory("ti")
        // sends category=ti.
        params["category"] = category

        // The context must be non-null here; a presenter built with a null context throws before
        // any request is made.
        ApiUrl.getApi2(context!!).getAllStoryNew(Prefs.getString("token",""), params)
                .enqueue(object : Callback<ResponseBody>{
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        view?.showProgressDialog(false)
                        view?.showInternetDialog()
                    }

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        view?.showProgressDialog(false)
                        if (response.isSuccessful){
                            // Any 2xx code other than 200 only hides the dialog.
                            if (response.code() == 200){
                                // The parse runs inside the try, so parse and mapping errors are
                                // caught.
                                try {
                                    val jsonString = JSONObject(response.body()?.string().toString())
                                    val result = gson.fromJson(jsonString.toString(), StoryResponse::class.java)
                                    // A missing pagination or data field throws here, and the view
                                    // keeps its current list.
                                    view?.setupStory(result.pagination!!.data!!)
                                }catch (e: Exception){
                                    if(Helper.isLog()){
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
