/*
 * Backs the onboarding mood screen: it loads paged mood and factor lists into the view and saves
 * the user's chosen feeling, moods and factors. Every request sends the stored "token" preference
 * and runs asynchronously, with the view's progress dialog shown before it and hidden in the
 * callbacks. Saving takes two calls in order: postSave fetches today's mood for the device
 * timezone, then postFixSave posts a new entry when none exists or puts an update when one does. A
 * successful save moves the view to statistics. Failures end in an internet dialog, a logout alert
 * on 401, a server error dialog or a toast.
 */
package nozero.apps1.ui.onboarding

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs
import java.util.Date
import java.util.TimeZone
import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.model.mood.MoodAll
import nozero.apps1.data.model.mood.MoodFactor
import nozero.apps1.data.model.mood.MoodToday2
import nozero.apps1.utils.Helper
import okhttp3.ResponseBody
import org.json.JSONObject
import nozero.apps1.ui.journal.PageJournalPresenter.PostJourneyCallback
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnboardingMoodPresenter(context: Context?, view: OnboardingMoodContract.View, activity: Activity)
  : BasePresenter(), OnboardingMoodContract.UserActionListener {

    private var context: Context? = context
    private var view: OnboardingMoodContract.View? = view
    private var gson : Gson
    private var activity : Activity? = activity

    /**
     * The base presenter's API client is set up only for a non-null context; getMoodPage,
     * getFactorPage and postJourney rely on getApiClient() afterwards, while the save calls build
     * their client from ApiUrl.getApi2 instead.
     */
    init {
        if (context!=null) {
            initClientInterface(context)
        }
        gson = Gson()
    }

    /**
     * Sends the page number as the "page" entry of the query map, so page 2 becomes {"page": "2"},
     * and hands the parsed list back together with that same page number. A failed response or a
     * success code other than 200 only hides the dialog and shows nothing else.
     */
    override fun getMoodPage(page:Int) {
        view?.showProgressDialog(true)
        val map : MutableMap<String, String> = mutableMapOf<String, String>()
        map.put("page", page.toString())
        getApiClient().getMoodPage(Prefs.getString("token",""), map)
          .enqueue(object : Callback<ResponseBody> {
              override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                  view?.showProgressDialog(false)
                  view?.showInternetDialog()
              }

              override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                  view?.showProgressDialog(false)
                  if (response.isSuccessful && response.code() == 200){
                      val gson = Gson()
                      try {
                          // The body is read once as a string. A null body turns into the text
                          // "null", which JSONObject rejects, so it lands in the catch block like
                          // any other malformed body.
                          val jsonObject =  JSONObject(response.body()?.string().toString())
                          val res = gson.fromJson(jsonObject.toString(), MoodAll::class.java)
                          view?.let {
                              it.setupMoodAll(res.data, page)
                          }
                      }catch (e: Exception){
                          if (Helper.isLog()) {
                              e.printStackTrace()
                              Log.e("Error Message", e.toString())
                          }
                          // Shows the HTTP reason phrase of the response; context must still be
                          // non-null here.
                          Helper.showToast(context!!, response.message())
                      }
                  }
              }
          })
    }

    /**
     * Works the same way as getMoodPage, but calls the factor endpoint, parses into MoodFactor and
     * passes the result to setupFactorAll.
     */
    override fun getFactorPage(page: Int) {
        view?.showProgressDialog(true)
        val map : MutableMap<String, String> = mutableMapOf<String, String>()
        map.put("page", page.toString())
        getApiClient().getFaktorPage(Prefs.getString("token",""), map)
          .enqueue(object : Callback<ResponseBody> {
              override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                  view?.showProgressDialog(false)
                  view?.showInternetDialog()
              }

              override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                  view?.showProgressDialog(false)
                  if (response.isSuccessful && response.code() == 200){
                      val gson = Gson()
                      try {
                          val jsonObject =  JSONObject(response.body()?.string().toString())
                          val res = gson.fromJson(jsonObject.toString(), MoodFactor::class.java)
                          view?.let {
                              it.setupFactorAll(res.data, page)
                          }
                      }catch (e: Exception){
                          if (Helper.isLog()) {
                              e.printStackTrace()
                              Log.e("Error Message", e.toString())
                          }
                          Helper.showToast(context!!, response.message())
                      }
                  }
              }
          })
    }

    /**
     * The progress dialog stays up across both requests. A parsed 200 response does not hide it
     * here, so postFixSave's callbacks are what close it.
     */
    override fun postSave(mood: String, emotionalArr: MutableList<Int>, factorArr: MutableList<Int>) {
        view?.showProgressDialog(true)
        var map : MutableMap<String, String> = mutableMapOf<String, String>()
        val timezone = TimeZone.getDefault().id
        // Sends the device's timezone id, such as "Asia/Jakarta", so that "today" on the server
        // matches the user's local day.
        map["timezone"] = timezone
        // Updates today's mood if one already exists, otherwise saves a new one
        ApiUrl.getApi2(context!!).getMoodToday(Prefs.getString("token",""), map)
          .enqueue(object : Callback<ResponseBody> {
              override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                  view?.showProgressDialog(false)
                  view?.showInternetDialog()
              }
              override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                  if (response.isSuccessful) {
                      if (response.code() == 200) {
                          val gson = Gson()
                          try {
                              val jsonObject =  JSONObject(response.body()?.string().toString())
                              val res = gson.fromJson(jsonObject.toString(), MoodToday2::class.java)
                              // Non-null data means an entry for today already exists, so isSave
                              // is false and postFixSave updates that entry. distinct() drops
                              // repeated ids while keeping first-seen order, so [3, 1, 3] becomes
                              // [3, 1].
                              if (res.data!=null){
                                  postFixSave(mood, emotionalArr.distinct().toMutableList(), factorArr.distinct().toMutableList(), false)
                              }else{
                                  postFixSave(mood, emotionalArr.distinct().toMutableList(), factorArr.distinct().toMutableList(), true)
                              }
                          }catch (e: Exception){
                              if (Helper.isLog()) {
                                  e.printStackTrace()
                                  Log.e("Error Message", e.toString())
                              }
                              view?.showProgressDialog(false)
                              Helper.showToast(context!!, response.message())
                          }
                      } else {
                          // A successful code other than 200, such as 204, hides the dialog and
                          // saves nothing.
                          view?.showProgressDialog(false)
                      }
                  } else {
                      view?.showProgressDialog(false)
                      // A 401 shows the logout alert instead of an error dialog.
                      if (response.code() == 401) {
                          showLogoutAlert(activity!!)
                      } else {
                          if (Helper.isLog()) {
                              Log.e("Error Code", response.code().toString())
                          }
                          if (Helper.isLog()) {
                              Log.e("Error Body", response.errorBody().toString())
                          }

                          try {
                              // An error body that is a JSON object goes to
                              // showErrorResponseDialog. Anything else falls into the catch, which
                              // shows a toast of the error_proses text followed by the code, for
                              // example the text plus "500". A 502 or 504 also opens the
                              // connection-failed dialog.
                              val jsonObject = JSONObject(response.errorBody()?.string().toString())
                              showErrorResponseDialog(activity!!, jsonObject)
                          } catch (e:Exception){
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
          })

    }

    /**
     * isSave chooses between posting a new mood (true) and updating today's mood (false). The
     * lists are expected to be de-duplicated already, as postSave does before calling here.
     */
    fun postFixSave(mood: String, emotionalArr: MutableList<Int>, factorArr: MutableList<Int>, isSave: Boolean){
        val jsonObject = org.json.JSONObject()
        jsonObject.put("feeling", mood)
        // JSONArray turns the id list into a JSON array, so [3, 1] is sent as "moods": [3, 1].
        jsonObject.put("moods", org.json.JSONArray(emotionalArr))
        jsonObject.put("factors", org.json.JSONArray(factorArr))
        // The date is the current moment formatted by Helper, sent alongside the device timezone
        // id.
        jsonObject.put("date", Helper.getFullDateFromDate3(Date()))
        jsonObject.put("timezone", TimeZone.getDefault().id)

        // Re-parses the org.json text into a Gson JsonObject, the type the save endpoints are
        // called with. The cast holds because the text is always an object.
        val gsonObj: JsonObject = JsonParser().parse(jsonObject.toString()) as JsonObject
        if (Helper.isLog()) {
            Log.e("tag", "====== noted: postsave gsonObj${gsonObj}")
        }

        var call :  Call<ResponseBody>
        // Posts a new entry when isSave is true; otherwise puts an update to today's entry.
        if (isSave){
            call = ApiUrl.getApi2(context!!).postMood(Prefs.getString("token",""), gsonObj)
        }else{
            call = ApiUrl.getApi2(context!!).putMoodUpdate(Prefs.getString("token",""), gsonObj)
        }
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
              call: Call<ResponseBody>,
              response: Response<ResponseBody>
            ) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        // The success body is parsed only for logging. If parsing fails it becomes
                        // null and does not block navigation.
                        val jsonObject = try { JSONObject(response.body()?.string().toString()) } catch (e: Exception) { null }
                        if (Helper.isLog()) {
                            Log.e("tag", "====== noted: postsave jsonObject${jsonObject}")
                        }
                        // The statistics screen opens only on a 200; any other successful code
                        // just leaves the dialog hidden.
                        view?.gotoStatistic()
                    }
                } else {
                    // Error handling here matches postSave's: a logout alert on 401, otherwise an
                    // error dialog from a JSON error body, or a toast with a connection dialog for
                    // 502 or 504.
                    if (response.code() == 401) {
                        showLogoutAlert(activity!!)
                    } else {
                        if (Helper.isLog()) {
                            Log.e("Error Code", response.code().toString())
                        }
                        if (Helper.isLog()) {
                            Log.e("Error Body", response.errorBody().toString())
                        }

                        try {
                            val jsonObject =
                              JSONObject(response.errorBody()?.string().toString())
                            showErrorResponseDialog(activity!!, jsonObject)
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
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                // The call is cancelled after a transport failure, once the dialog is hidden and
                // the internet dialog is shown.
                call.cancel()
            }
        })
    }

    /**
     * Sends storeId to the journey endpoint without a progress dialog and hands the response to
     * the journal screen's PostJourneyCallback.
     */
    override fun postJourney(storeId: String) {
        getApiClient().putJourney(Prefs.getString("token",""), storeId)
          .enqueue(PostJourneyCallback())
    }
}
