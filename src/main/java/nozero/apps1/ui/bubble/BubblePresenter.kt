/*
 * Sends the user's results and choices to the API client and loads the list of backsounds for the
 * view. Every request is authorised with the "token" string read from Prefs, which is empty when
 * none is stored. postEnd, postJourney and postSound fire a request and ignore the reply, printing
 * a failure's stack trace only when Helper.isLog() is true. getBacksound is the only call that
 * drives the view: it shows a progress dialog, fetches the list, then sends one detail request per
 * item to fill in its audio link. It hands the list to the view once every detail request has come
 * back.
 */
package nozero.apps1.ui.bubble

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.model.Backsound
import nozero.apps1.utils.Helper
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The client interface is set up only when a non-null context is passed. The view is a nullable
 * internal var, so each callback reaches it through ?. and does nothing once it has been set to
 * null.
 */
class BubblePresenter(mContext: Context?, mView: BubbleContract.View, mActivity: Activity)
    : BasePresenter(), BubbleContract.UserActionListener {
    private var context: Context? = mContext
    internal var view: BubbleContract.View? = mView
    private var activity: Activity = mActivity
    /**
     * One Gson instance, created in init and reused to map the list response onto Backsound.
     */
    private var gson: Gson

    init {
        if (mContext != null)
            initClientInterface(mContext)
        gson = Gson()
    }

    /**
     * Builds the body with org.json, then reparses its text with Gson's JsonParser because
     * bubbleBreath takes a Gson JsonObject. For status "done" and duration 60 the body is
     * {"status":"done","duration":60}. The reply is not read.
     */
    override fun postEnd(status: String, duration: Int) {
        var jsonObject = JSONObject()
        jsonObject.put("status", status)
        jsonObject.put("duration", duration)

        getApiClient().bubbleBreath(
            Prefs.getString("token", ""),
            JsonParser().parse(jsonObject.toString()) as JsonObject
        )
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    if (Helper.isLog()) {
                        t.printStackTrace()
                    }
                    // A failed call is cancelled and not retried.
                    call.cancel()
                }
            })
    }

    /**
     * Sends storeId as given; success and error replies alike are dropped.
     */
    override fun postJourney(storeId: String) {
        getApiClient().putJourney(Prefs.getString("token", ""), storeId)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    if (Helper.isLog()) {
                        t.printStackTrace()
                    }
                    call.cancel()
                }
            })
    }

    /**
     * The dialog shown here is hidden on a non-2xx reply, a parse error, an empty list, a network
     * failure, or after the last detail reply.
     */
    override fun getBacksound() {
        view?.showProgressDialog(true)
        getApiClient().getBacksoundAll(Prefs.getString("token", ""))
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            try {
                                // A body that is not valid JSON lands in the catch, which hides the
                                // progress dialog.
                                var json = JSONObject(response.body()?.string().toString())
                                // The whole body is mapped onto Backsound, whose data list
                                // supplies the ids for the detail requests.
                                var temp = gson.fromJson(
                                    json.toString(),
                                    Backsound::class.java
                                )

                                val tempList = temp.data

                                // counts finished detail requests, success or failure
                                var loop = 0
                                if (tempList.size > 0) {
                                    // Detail requests run side by side and may finish in any
                                    // order. Each one writes into its own item, so tempList is
                                    // filled in place.
                                    for (data in tempList) {
                                        val respBackDetail = getApiClient().getBacksoundDetail(
                                            Prefs.getString("token", ""),
                                            data.id.toString()
                                        )
                                        respBackDetail.enqueue(object : Callback<ResponseBody> {
                                            override fun onResponse(
                                                call: Call<ResponseBody>,
                                                response: Response<ResponseBody>
                                            ) {
                                                // Counted before the status checks, so error replies
                                                // still count toward completion.
                                                loop++
                                                if (response.isSuccessful) {
                                                    if (response.code() == 200) {
                                                        try {
                                                            var jsonSound = JSONObject(response.body()?.string().toString())
                                                            // Only audioLink is taken from the detail reply. If
                                                            // it is missing or the body is not JSON, the item
                                                            // keeps its earlier audioLink and the exception is
                                                            // only logged.
                                                            data.audioLink = jsonSound.getJSONObject("data").getString("audioLink")
                                                        } catch (e: java.lang.Exception) {
                                                            if (Helper.isLog()) {
                                                                e.printStackTrace()
                                                                Log.e("Error Message", e.toString())
                                                            }
                                                        }
                                                    }
                                                }

                                                // Runs once, on whichever reply arrives last. With
                                                // three items, the third callback to finish raises
                                                // loop to 3 and passes the whole list, including
                                                // items whose detail failed.
                                                if (loop == tempList.size) {
                                                    view?.showProgressDialog(false)
                                                    view?.setupBacksound(tempList)
                                                }
                                            }

                                            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                                                // A failure counts the same as a reply, so one lost
                                                // detail request does not keep the dialog open.
                                                loop++
                                                if (Helper.isLog()) {
                                                    t.printStackTrace()
                                                    Log.e("Error Message", t.toString())
                                                }
                                                respBackDetail.cancel()

                                                if (loop == tempList.size) {
                                                    view?.showProgressDialog(false)
                                                    view?.setupBacksound(tempList)
                                                }
                                            }
                                        })
                                    }
                                } else {
                                    // With no items no detail callback would ever reach the
                                    // counter, so the dialog is closed here.
                                    view?.showProgressDialog(false)
                                }
                            } catch (e: java.lang.Exception) {
                                view?.showProgressDialog(false)
                                if (Helper.isLog()) {
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                            }
                        }
                    } else {
                        view?.showProgressDialog(false)
                    }
                }

                // A failed list request never starts any detail requests, so the dialog is closed
                // here.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    if (Helper.isLog()) {
                        t.printStackTrace()
                        Log.e("Error Message", t.toString())
                    }
                    call.cancel()

                    view?.showProgressDialog(false)
                }
            })
    }

    /**
     * Builds a multipart map with one plain-text part per non-null id, keyed by its slot. Ids 5,
     * null, 7 give sounds[0]=5 and sounds[2]=7, with no sounds[1] part; all three null sends an
     * empty map.
     */
    override fun postSound(idOne: Int?, idTwo: Int?, idTre: Int?) {
        var request = HashMap<String, RequestBody>()
        if (idOne != null) {
            request["sounds[0]"] = "$idOne".toRequestBody("text/plain".toMediaTypeOrNull())
        }

        if (idTwo != null) {
            request["sounds[1]"] = "$idTwo".toRequestBody("text/plain".toMediaTypeOrNull())
        }

        if (idTre != null) {
            request["sounds[2]"] = "$idTre".toRequestBody("text/plain".toMediaTypeOrNull())
        }

        getApiClient().postBacksound(Prefs.getString("token", ""), request)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    if (Helper.isLog()) {
                        t.printStackTrace()
                    }
                    call.cancel()
                }
            })
    }
}
