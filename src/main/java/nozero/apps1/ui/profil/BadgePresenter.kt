/*
 * Fetches the user's day, session and minute badges with the stored token and hands each result to
 * the matching BadgeContract.View setter. Each request runs asynchronously through Retrofit's
 * enqueue. The response body is parsed first as a JSONObject, then by Gson into BadgeDay2, whose
 * nested groups are flattened into one list of BadgeDay2.Datum. The context given at construction
 * must be non-null before any fetch, since every call dereferences it with !!. The session and
 * minute fetches show the view's progress dialog during the request; the day fetch does not.
 */
package nozero.apps1.ui.profil

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.model.finishmeditation.BadgeDay2
import nozero.apps1.utils.Helper
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * If mContext is null, the client interface is not initialised and context stays null, so any
 * later fetch throws at context!!.
 */
class BadgePresenter(mContext: Context?, mView: BadgeContract.View, mActivity: Activity) : BasePresenter(),
    BadgeContract.UserActionListener {


    private var context: Context? = null
    private var view: BadgeContract.View
    private var gson: Gson

    private var activity: Activity

    init {
        view = mView
        activity = mActivity
        if (mContext != null) {
            initClientInterface(mContext)
            this.context = mContext
        }
        gson = Gson()
    }

    /**
     * The progress dialog is shown before the request and hidden first thing in both callbacks. It
     * therefore closes on network failure, on non-200 replies and on unparsable bodies alike.
     */
    override fun getBadgeSession() {

        view?.showProgressDialog(true)

        // The token is read from preferences under the key "token", and an empty string is sent
        // when none is stored.
        ApiUrl.getApi2(context!!)
            .getBadgeAllSession(Prefs.getString("token", ""))
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    view?.showProgressDialog(false)
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    view?.showProgressDialog(false)
                    // Only an HTTP 200 reaches the view. Any other code, including other 2xx codes
                    // such as 201, ends the callback with no view update.
                    if (response.isSuccessful && response.code() == 200) {

                        var json = try {
                            // If the body is null, the string becomes "null", which JSONObject
                            // rejects, so the catch returns without touching the view.
                            JSONObject(response.body()?.string().toString())
                        } catch (e: JSONException) {
                            return
                        }
                        var listdata: BadgeDay2? =
                            gson.fromJson(
                                json.toString(),
                                BadgeDay2::class.java
                            )

                        // Flatten the nested badge groups into a single list
                        val template: ArrayList<BadgeDay2.Datum> = ArrayList();
                        val OuterCount = listdata!!.getmData().size
                        // For example, groups [[a, b], [c]] flatten in order to [a, b, c]. An
                        // empty outer list yields an empty list that is still passed to the view.
                        for (i in 0 until OuterCount) {

                            var InnerCount = listdata!!.getmData()[i].size
                            for (j in 0 until InnerCount) {
                                template.add(listdata!!.getmData()[i][j] as BadgeDay2.Datum)
                            }
                        }
                        // Logs each badge's linkS3 only when Helper.isLog() is true; the loop has
                        // no other effect on the result.
                        for (x in 0 until template.size) {
                            if (Helper.isLog()) Log.e(
                                "tag",
                                "===== noted: jsonobject mdata day${template[x].linkS3}"
                            )
                        }

                        view?.setBadgeSession(template)
                    }
                }

            })
    }

    /**
     * Same flow as getBadgeSession but against the minute endpoint, delivering the flattened list
     * to setBadgeMinute.
     */
    override fun getBadgeMinute() {

        view?.showProgressDialog(true)

        ApiUrl.getApi2(context!!)
            .getBadgeAllMinute(Prefs.getString("token", ""))
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    view?.showProgressDialog(false)
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    view?.showProgressDialog(false)
                    if (response.isSuccessful && response.code() == 200) {

                        var json = try {
                            JSONObject(response.body()?.string().toString())
                        } catch (e: JSONException) {
                            return
                        }
                        var listdata: BadgeDay2? =
                            gson.fromJson(
                                json.toString(),
                                BadgeDay2::class.java
                            )

                        val template: ArrayList<BadgeDay2.Datum> = ArrayList();
                        val OuterCount = listdata!!.getmData().size
                        for (i in 0 until OuterCount) {

                            var InnerCount = listdata!!.getmData()[i].size
                            for (j in 0 until InnerCount) {
                                template.add(listdata!!.getmData()[i][j] as BadgeDay2.Datum)
                            }
                        }
                        for (x in 0 until template.size) {
                            if (Helper.isLog()) Log.e(
                                "tag",
                                "===== noted: jsonobject mdata day${template[x].linkS3}"
                            )
                        }

                        view?.setBadgeMinute(template)
                    }
                }

            })
    }

    /**
     * Same parse-and-flatten flow, delivered to setupDataBadgeDay, but with no progress dialog
     * around the request.
     */
    override fun getBadgeDay() {
        ApiUrl.getApi2(context!!).getBadgeDay(Prefs.getString("token", ""))
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {

                    if (response.isSuccessful && response.code() == 200) {

                        var json = try {
                            JSONObject(response.body()?.string().toString())
                        } catch (e: JSONException) {
                            return
                        }
                        var listdata: BadgeDay2? =
                            gson.fromJson(
                                json.toString(),
                                BadgeDay2::class.java
                            )

                        val template: ArrayList<BadgeDay2.Datum> = ArrayList();
                        val OuterCount = listdata!!.getmData().size
                        for (i in 0 until OuterCount) {

                            var InnerCount = listdata!!.getmData()[i].size
                            for (j in 0 until InnerCount) {
                                template.add(listdata!!.getmData()[i][j] as BadgeDay2.Datum)
                            }
                        }
                        for (x in 0 until template.size) {
                            if (Helper.isLog()) Log.e(
                                "tag",
                                "===== noted: jsonobject mdata day${template[x].linkS3}"
                            )
                        }

                        view?.setupDataBadgeDay(template)
                    }

                }

                // Network failures end here with nothing sent to the view, so the screen shows
                // neither data nor an error.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                }

            })
    }

}
