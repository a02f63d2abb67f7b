/*
 * Reports a journal step to the server as a chain of asynchronous requests and turns each reply
 * into a view update or an error dialog. postHistory posts the history record, and its callback
 * reads the new history detail id from the reply. If reactions were chosen, postReaction sends
 * them with that id; then isFinish picks between postHistoryFinish, whose success calls
 * view.next(), and view.setupPage(). getJournalReactions and postJourney are separate single
 * calls. Every request sends the "token" read from Prefs, and most callback paths dereference
 * context and activity with !!.
 */
package nozero.apps1.ui.journal

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs
import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.model.journal.JournalReaction
import nozero.apps1.data.model.journal.JournalStore
import nozero.apps1.utils.Helper
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The inner callback classes below use this presenter's view, context, activity and gson, so they
 * only work while attached to it.
 */
class PageJournalPresenter(mContext: Context?, mView: PageJournalContract.View, mActivity: Activity) : BasePresenter(), PageJournalContract.UserActionListener {

    private var context: Context? = mContext
    private var view: PageJournalContract.View? = mView
    private var activity: Activity? = mActivity

    /**
     * Client setup is skipped entirely when no context is supplied.
     */
    init {
        if (mContext!=null) {
            initClientInterface(mContext)
        }
    }

    /**
     * One Gson instance is shared by the inner callbacks to map reply bodies onto model classes.
     */
    private val gson = Gson()

    /**
     * Holds the arguments of the original postHistory call so the next step can reuse them once
     * the server returns the history detail id.
     */
    inner class PostHistoryCallback(
        private val jurnalId: String,
        private val jurnalDetailId: String,
        private val reaction: List<String>,
        private val option: List<String>,
        private val isFinish: Boolean
    ) : Callback<ResponseBody> {

        override fun onResponse(
            call: Call<ResponseBody>,
            response: Response<ResponseBody>
        ) {
            if(response.isSuccessful){
                // Successful codes other than 200 fall through here with no action.
                if (response.code() == 200) {

                    try {
                        // A missing body becomes the text "null", which JSONObject does not
                        // accept, so that case lands in the catch below and shows a toast.
                        val jsonRESULTS = JSONObject(response.body()?.string().toString())
                        val journalStore = gson.fromJson(
                            jsonRESULTS.toString(),
                            JournalStore::class.java
                        )

                        // This id is what postReaction sends as journalHistoryDetailId, linking
                        // the reactions to the record just created.
                        val journalHistoryDetailId = journalStore.data.id
                        // reactions are only posted when at least one was chosen
                        if (reaction.isNotEmpty()) {
                            //set answer
                            postReaction(journalHistoryDetailId, reaction, option, isFinish, jurnalId, jurnalDetailId)
                        } else {
                            // The progress dialog is hidden here only when no reactions are sent;
                            // otherwise PostReactionCallback hides it after the second request.
                            view?.showProgressDialog(false)
                            if (isFinish) {
                                postHistoryFinish(jurnalId, jurnalDetailId)
                            } else {
                                view?.setupPage()
                            }
                        }

                    } catch (e:Exception){
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", e.toString())
                        }

                        // response.message() is the HTTP reason phrase, not text from the body.
                        Helper.showToast(context!!, response.message())
                    }

                }
            } else {
                // A 401 goes to the logout alert; any other failure code goes on to try to show
                // the server's error JSON.
                if(response.code() == 401) {
                    showLogoutAlert(activity!!)
                } else {

                    if (Helper.isLog()) {
                        Log.e("Error Code", response.code().toString())
                    }

                    if (Helper.isLog()) {
                        // This logs the errorBody object rather than its text, so the body is
                        // still unread when it is parsed just below.
                        Log.e("Error Body", response.errorBody().toString())
                    }
                    try{
                        // If the error body is missing or not a JSON object, the catch shows a
                        // toast with the status code instead, and a 502 or 504 also opens the
                        // connection-failed dialog.
                        val jObjError = JSONObject(response.errorBody()?.string().toString())
                        showErrorResponseDialog(activity!!, jObjError)
                    } catch ( e:Exception){

                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", e.toString())
                        }

                        Helper.showToast(context!!, context!!.getString(R.string.error_proses)+ response.code())
                        if (response.code() == 502 || response.code() == 504){
                            showConnectionFailedServerDialog(activity!!)
                        }
                    }
                }
            }
        }

        override fun onFailure(
            call: Call<ResponseBody>,
            t: Throwable
        ) {
            // onFailure runs when no HTTP reply arrived at all, for example a network error, so it
            // is treated as a connectivity problem.
            view?.showProgressDialog(false)
            view?.showInternetDialog()
            if (Helper.isLog()) {
                t.printStackTrace()
                Log.e("Error Message", t.toString())
            }
            call.cancel()
        }

    }

    override fun postHistory(
        jurnalId: String,
        jurnalDetailId: String,
        reaction: List<String>,
        option: List<String>,
        isFinish: Boolean
    ){
        // This dialog stays up until a later callback in the chain hides it, or until a failure
        // does.
        view?.showProgressDialog(true)
        val jsonRESULTS = JSONObject()
        jsonRESULTS.put("journalId", jurnalId)
        jsonRESULTS.put("journalDetailId", jurnalDetailId)

        // The body is built with org.json and then parsed again into a Gson JsonObject, the type
        // the API method takes; for ids "12" and "3" it is
        // {"journalId":"12","journalDetailId":"3"}.
        val gsonObject = JsonParser().parse(jsonRESULTS.toString()) as JsonObject
        val apiService = ApiUrl.getApi2(context!!)
        val call = apiService.postJournalHistory(Prefs.getString("token", ""), gsonObject)
        // The callback carries reaction, option and isFinish forward, because they are only needed
        // after this request succeeds.
        call.enqueue(PostHistoryCallback(jurnalId, jurnalDetailId, reaction, option, isFinish))
    }

    /**
     * jsonRESULTS and json are kept only for the log line; isFinish and the two ids decide the
     * next step.
     */
    inner class PostReactionCallback(
        private val jsonRESULTS: JSONObject,
        private val json: JSONArray,
        private val isFinish: Boolean,
        private val jurnalId: String,
        private val jurnalDetailId: String
    ): Callback<ResponseBody> {
        override fun onResponse(
            call: Call<ResponseBody>,
            response: Response<ResponseBody>
        ) {
            if(response.isSuccessful){
                if (response.code() == 200) {
                    view?.showProgressDialog(false)

                    if (Helper.isLog()) {
                        Log.e(
                            "tag", "========= noted: postReaction " + response.body()?.string() + "====" + jsonRESULTS + "=======" + json
                        )
                    }

                    // This is the same branch as in PostHistoryCallback, so both paths end the
                    // same way whether or not reactions were sent.
                    if (isFinish) {
                        postHistoryFinish(jurnalId, jurnalDetailId)
                    } else {
                        view?.setupPage()
                    }
                }
            } else {
                if(response.code() == 401) {
                    showLogoutAlert(activity!!)
                } else {

                    if (Helper.isLog()) {
                        Log.e("Error Code", response.code().toString())
                    }

                    if (Helper.isLog()) {
                        Log.e("Error Body", response.errorBody().toString())
                    }
                    try{
                        val jObjError = JSONObject(response.errorBody()?.string().toString())
                        showErrorResponseDialog(activity!!, jObjError)
                    } catch ( e:Exception){

                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", e.toString())
                        }

                        Helper.showToast(context!!, context!!.getString(R.string.error_proses)+ response.code())
                        if (response.code() == 502 || response.code() == 504){
                            showConnectionFailedServerDialog(activity!!)
                        }
                    }
                }
            }
        }

        override fun onFailure(
            call: Call<ResponseBody>,
            t: Throwable
        ) {
            view?.showProgressDialog(false)
            view?.showInternetDialog()
            if (Helper.isLog()) {
                t.printStackTrace()
                Log.e("Error Message", t.toString())
            }
            call.cancel()
        }
    }

    /**
     * Sends the chosen reactions and options for one history detail; it is only called from
     * PostHistoryCallback, after the history id is known.
     */
    private fun postReaction(jurnalHistoryId: String, reaction: List<String>, option: List<String>,
                             isFinish:Boolean, jurnalId:String, jurnalDetailId:String){

        val jsonRESULTS = JSONObject()
        jsonRESULTS.put("journalHistoryDetailId", jurnalHistoryId)

        // JSONArray keeps list order: reaction ["a","b"] and option ["x"] give
        // {"journalHistoryDetailId":"55","reaction":["a","b"],"journalOptions":["x"]}.
        val json  = JSONArray(reaction)
        jsonRESULTS.put("reaction", json)

        val jsonArray = JSONArray(option)
        jsonRESULTS.put("journalOptions", jsonArray)

        val gsonObject = JsonParser().parse(jsonRESULTS.toString()) as JsonObject
        val apiService = ApiUrl.getApi2(context!!)
        val call = apiService.postReaction(Prefs.getString("token", ""), gsonObject)
        call.enqueue(PostReactionCallback(jsonRESULTS, json, isFinish, jurnalId, jurnalDetailId))
    }

    /**
     * Maps the reply onto JournalReaction and gives its data to the view so earlier answers can be
     * shown.
     */
    inner class GetJournalReactionsCallback: Callback<ResponseBody> {
        override fun onResponse(
            call: Call<ResponseBody>,
            response: Response<ResponseBody>
        ) {
            if(response.isSuccessful){
                if (response.code() == 200) {

                    try {
                        val jsonRESULTS = JSONObject(response.body()?.string().toString())
                        val journalReaction = gson.fromJson(
                            jsonRESULTS.toString(),
                            JournalReaction::class.java
                        )
                        // A null data field leaves the view untouched, and parse errors below are
                        // only logged, with no toast.
                        journalReaction.data?.let {
                            view?.setupAnswer(it)
                        }
                    } catch (e: Exception){
                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", e.toString())
                        }
                    }
                }
            } else {
                if(response.code() == 401) {
                    showLogoutAlert(activity!!)
                } else {

                    if (Helper.isLog()) {
                        Log.e("Error Code", response.code().toString())
                    }

                    if (Helper.isLog()) {
                        Log.e("Error Body", response.errorBody().toString())
                    }
                    try{
                        val jObjError = JSONObject(response.errorBody()?.string().toString())
                        showErrorResponseDialog(activity!!, jObjError)
                    } catch ( e:Exception){

                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", e.toString())
                        }

                        Helper.showToast(context!!, context!!.getString(R.string.error_proses)+ response.code())
                        if (response.code() == 502 || response.code() == 504){
                            showConnectionFailedServerDialog(activity!!)
                        }
                    }
                }
            }
        }

        override fun onFailure(
            call: Call<ResponseBody>,
            t: Throwable
        ) {
            // There is no progress dialog to hide here, because getJournalReactions never shows
            // one.
            view?.showInternetDialog()
            if (Helper.isLog()) {
                t.printStackTrace()
                Log.e("Error Message", t.toString())
            }
            call.cancel()
        }
    }

    override fun getJournalReactions(idJurnal: String, idDetail: String) {
        // The two ids go in as a string map next to the token; this call uses getApiClient()
        // instead of ApiUrl.getApi2.
        val params = HashMap<String, String>()
        params["journalId"] = idJurnal
        params["journalDetailId"] = idDetail
        getApiClient().getJournalReactions(Prefs.getString("token", ""), params).enqueue(GetJournalReactionsCallback())
    }

    /**
     * jsonObject is the request body, kept only so it can be logged next to the reply.
     */
    inner class PostHistoryFinishCallback(val jsonObject: JSONObject): Callback<ResponseBody> {
        override fun onResponse(
            call: Call<ResponseBody>,
            response: Response<ResponseBody>
        ) {
            if(response.isSuccessful) {
                if (response.code() == 200) {
                    if (Helper.isLog()) {
                        Log.e("Response", response.body()?.string() + "====" + jsonObject)
                    }

                    // Calling next() is the final step of the chain, reached only after the finish
                    // request returns 200.
                    view?.next()
                }

            } else {
                if(response.code() == 401) {
                    // This callback uses activity?.let instead of !!, so a null activity just
                    // skips the dialog.
                    activity?.let {
                        showLogoutAlert(it)
                    }
                } else {
                    try{
                        val jObjError = JSONObject(response.errorBody()?.string().toString())
                        activity?.let {
                            showErrorResponseDialog(it, jObjError)
                        }
                    } catch ( e:Exception){

                        if (Helper.isLog()) {
                            e.printStackTrace()
                            Log.e("Error Message", e.message.toString())
                        }

                        activity?.let {
                            // Unlike the other callbacks, an unreadable error body here always
                            // opens the connection-failed dialog, whatever the status code.
                            showConnectionFailedServerDialog(it)
                        }
                    }
                }
            }
        }

        override fun onFailure(
            call: Call<ResponseBody>,
            t: Throwable
        ) {
            view?.showInternetDialog()
            if (Helper.isLog()) {
                t.printStackTrace()
                Log.e("Error Message", t.message.toString())
            }
            call.cancel()
        }

    }

    /**
     * A plain nested class, not inner, because it touches no presenter state; the reply is only
     * logged and never changes the view.
     */
    class PostJourneyCallback : Callback<ResponseBody> {
        override fun onResponse(
            call: Call<ResponseBody>,
            response: Response<ResponseBody>
        ) {
            if (Helper.isLog()) {
                Log.e("Error code", response.code().toString()+"")
            }
        }

        override fun onFailure(
            call: Call<ResponseBody>,
            t: Throwable
        ) {
            if (Helper.isLog()) {
                t.printStackTrace()
                Log.e("Error Message", t.message.toString())
            }
            call.cancel()
        }
    }

    override fun postJourney(storeId: String){
        // Nothing waits on this result: no dialog is shown and the view is not notified.
        getApiClient().putJourney(Prefs.getString("token", ""), storeId).enqueue(PostJourneyCallback())
    }

    /**
     * Called from PostHistoryCallback and PostReactionCallback when isFinish is true; it sends the
     * same two ids as postHistory, but to the finish endpoint, and shows no progress dialog.
     */
    fun postHistoryFinish(jurnalId: String, jurnalDetailId: String){
        val jsonRESULTS = JSONObject()
        jsonRESULTS.put("journalId", jurnalId)
        jsonRESULTS.put("journalDetailId", jurnalDetailId)

        val gsonObject = JsonParser().parse(jsonRESULTS.toString()) as JsonObject
        val apiService = ApiUrl.getApi2(context!!)
        val call = apiService.postJournalFinish(Prefs.getString("token", ""), gsonObject)
        call.enqueue(PostHistoryFinishCallback(jsonRESULTS))
    }
}
