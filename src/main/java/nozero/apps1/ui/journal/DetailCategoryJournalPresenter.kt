/*
 * Fetches the journals of one category and hands them to the view. getDataDetailCategoryJournal
 * posts the category id with the stored token, parses a 200 body into JournalIndex and, when its
 * data is present, passes that same list first to setRecommendationJournal and then to
 * setRegularJournal. A 401 shows the logout alert. Other error codes show the server's error JSON
 * in a dialog, or a toast with the code if that JSON cannot be parsed. A network failure asks the
 * view for its internet dialog.
 */
package nozero.apps1.ui.journal

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs

import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.model.journal.JournalIndex
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DetailCategoryJournalPresenter(
    mContext: Context?,
    mView: DetailCategoryJournalContract.View,
    mActivity: Activity
) : BasePresenter(), DetailCategoryJournalContract.UserActionListener {

    /**
     * Nullable copies of the constructor arguments. The request and error paths dereference
     * context and activity with !!.
     */
    private var context: Context? = null
    private var view: DetailCategoryJournalContract.View? = null
    private var activity: Activity? = null
    private val gson: Gson

    init {
        this.context = mContext
        this.view = mView
        this.activity = mActivity

        if (mContext != null) {
            initClientInterface(mContext)
        }

        gson = Gson()
    }

    override fun getDataDetailCategoryJournal(category: String) {
        val map: MutableMap<String, String> = HashMap()
        map["category"] = category

        ApiUrl.getApi2(context!!).getDetailCategoryCategory(Prefs.getString("token", ""), map).enqueue(object :
            Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    // Other 2xx codes pass isSuccessful but fall through here without any view
                    // update.
                    if (response.code() == 200) {

                        try {
                            // Parsing through JSONObject first makes a non-JSON or empty body
                            // throw into the catch, which toasts response.message(). A body with
                            // no data field leaves both lists untouched.
                            val json = JSONObject(response.body()?.string().toString())
                            val journalIndex = gson.fromJson(
                                json.toString(), JournalIndex::class.java
                            )
                            journalIndex.data?.let { view?.setRecommendationJournal(it) }

                            journalIndex.data?.let { view?.setRegularJournal(it) }


                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else {
                    if (response.code() == 401) {
                        showLogoutAlert(activity!!)
                    } else {
                        if (Helper.isLog()) Log.e("Error Code", "" + response.code())
                        if (Helper.isLog()) Log.e("Error Body", "" + response.errorBody())
                        // The error body is expected to be a JSON object for the dialog. If it is
                        // not, the toast shows the error_proses text followed by the code, so a
                        // 500 ends in "500". A 502 or 504 also opens the server connection dialog.
                        try {
                            val jObjError = JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity!!, jObjError)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, context!!.getString(R.string.error_proses) + response.code())
                            if (response.code() == 502 || response.code() == 504) {
                                showConnectionFailedServerDialog(activity!!)
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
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
