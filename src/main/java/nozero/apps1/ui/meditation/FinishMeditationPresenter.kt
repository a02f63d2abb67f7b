/*
 * Serves the finish-meditation requests for a View. Each request method shows the progress bar,
 * enqueues an asynchronous Retrofit call, parses the raw response body into JSON and hands the
 * result to the view on success. Badge and statistic calls go through ApiUrl.getApi2 with the
 * stored "token" preference. Quotes use the base presenter's client, or skip the network when
 * GlobalVar already holds quotes. Failures only end the loading state, except a bad quote body,
 * which also shows a toast.
 */
package nozero.apps1.ui.meditation

import android.app.Activity
import android.content.Context

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs

import java.util.ArrayList
import java.util.HashMap
import java.util.TimeZone

import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.api.ClientInterface
import nozero.apps1.data.model.finishmeditation.BadgeClaim
import nozero.apps1.data.model.finishmeditation.QuoteMeditation
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FinishMeditationPresenter(mContext: Context?, mView: FinishMeditationContract.View, mActivity: Activity) : BasePresenter(), FinishMeditationContract.UserActionListener {

    private var context: Context? = mContext
    private var view: FinishMeditationContract.View? = mView
    private var activity: Activity? = mActivity
    private var gson: Gson

    /**
     * Client setup is skipped for a null context. claim and getStatistic still dereference context
     * with !! and throw in that case.
     */
    init {
        if (mContext != null) {
            initClientInterface(mContext)
        }
        gson = Gson()
    }

    /**
     * Collects the badge of each element in the response's data list and passes the list to the
     * view, even when it is empty. On this success path the progress bar is left for the view to
     * hide.
     */
    override fun claim() {
        view?.showProgressBar(true)

        val badgeAll = ArrayList<BadgeClaim.Badge>()
        val api: ClientInterface = ApiUrl.getApi2(context!!)

        // The token is read from preferences on each call, so a token changed between calls is
        // picked up.
        val userToken = Prefs.getString("token", "")

        api.claimBadge(userToken).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressBar(false)
                call.cancel()
            }
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    // A successful status other than 200, such as 201, takes neither branch, so
                    // the progress bar stays as it was.
                    if (response.code() == 200) {
                        val jsonResponse = response.body()
                        try {
                            // string() consumes the body stream, so it is read once. The JSON text
                            // is then mapped onto BadgeClaim by Gson.
                            val jsonObject = JSONObject(jsonResponse?.string().toString())
                            val badgeClaim: BadgeClaim = gson.fromJson(jsonObject.toString(), BadgeClaim::class.java)
                            if (badgeClaim.data.size != 0) {
                                for (x in 0 until badgeClaim.data.size) {
                                    badgeAll.add(badgeClaim.data[x].badge)
                                }
                            }
                            view?.getBadge(badgeAll)
                        } catch (e: Exception) {
                            view?.showProgressBar(false)
                        }
                    }
                } else {
                    view?.showProgressBar(false)
                }
            }
        })
    }

    override fun getStatistic() {
        view?.showProgressBar(true)
        val hashMap = HashMap<String, String>()
        // The default time zone ID, for example "Europe/Paris", is sent as the timezone field.
        val timeZone = TimeZone.getDefault() // get the default time zone
        val timezoneId = timeZone.id // get the timezone ID
        hashMap["timezone"] = timezoneId

        val api: ClientInterface = ApiUrl.getApi2(context!!)

        val userToken = Prefs.getString("token", "")

        api.getMeditationReward(userToken, hashMap).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressBar(false)
                call.cancel()
            }
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Hidden before any status check, so every response ends the loading state whether
                // it succeeded or not.
                view?.showProgressBar(false)
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val jsonResponse = response.body()
                        try {
                            val jsonObject = JSONObject(jsonResponse?.string().toString())
                            // Only the nested "data" object reaches the view. A missing key throws
                            // JSONException, which the catch below absorbs.
                            view?.setStatistic(jsonObject.getJSONObject("data"))
                        } catch (e: Exception) {
                            // A malformed body leaves the statistic unset.
                        }
                    }
                }
            }
        })
    }

    /**
     * Fetched quotes are passed straight to the view and are never written back into GlobalVar
     * here. Each call made while the cache is empty therefore goes to the network.
     */
    override fun getDataQuote() {
        if (GlobalVar.getInstance().quoteData == null) {
            view?.showProgressBar(true)
            getApiClient().getQuoteMeditation().enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    view?.showProgressBar(false)
                    call.cancel()
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    view?.showProgressBar(false)
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            val jsonResponse = response.body()
                            try {
                                val jsonObject = JSONObject(jsonResponse?.string().toString())
                                val newQuoteData: QuoteMeditation = gson.fromJson(jsonObject.toString(), QuoteMeditation::class.java)
                                // data!! turns a missing data field into an exception, which the
                                // catch reports as a toast with the HTTP status message.
                                view?.setupQuote(newQuoteData.data!!)
                            } catch (e: Exception) {
                                Helper.showToast(context!!, response.message())
                            }
                        }
                    }
                }

            })
        } else {
            view?.showProgressBar(false)
            // Hiding the bar here keeps the view in a known state even though this path never
            // showed it.
            view?.setupQuote(GlobalVar.getInstance().quoteData)
        }
    }
}
