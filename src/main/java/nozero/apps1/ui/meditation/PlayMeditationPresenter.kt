/*
 * Drives the meditation player screen: it reports session begin and end to the server, loads
 * session data and background sounds for the view, and sends chosen sounds and journey progress.
 * Each request is an asynchronous Retrofit call that carries the token stored in Prefs. Results
 * reach the view through PlayMeditationContract.View callbacks. When an end report fails, the
 * result is kept as a Finish row in AppDatabase. After a later end report in postEnd2 gets a 200,
 * lemparMeditasi gathers all stored rows for the user, postSync uploads them in one batch, and
 * setSync deletes them once the server replies 200. Database work runs on the AppExecutors disk
 * executor, and each write is started on its own new thread.
 */
package nozero.apps1.ui.meditation

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.model.Backsound
import nozero.apps1.data.model.meditation.ClassMeditation
import nozero.apps1.sqlite.AppDatabase
import nozero.apps1.sqlite.AppExecutors
import nozero.apps1.sqlite.Finish
import nozero.apps1.utils.Helper.Companion.getDecrypt
import nozero.apps1.utils.Helper.Companion.isLog

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * postBegin, postEnd and postEnd2 pass context with !! to ApiUrl.getApi2, so they need the
 * presenter to be built with a non-null context.
 */
class PlayMeditationPresenter(mContext: Context?, mView: PlayMeditationContract.View, mActivity: Activity): BasePresenter(),
    PlayMeditationContract.UserActionListener {

    private var context: Context? = null
    internal var view: PlayMeditationContract.View? = null
    private var activity: Activity? = null

    init {
        context = mContext
        view = mView
        activity = mActivity
        // initClientInterface runs only when a context is given; the other API calls go through
        // getApiClient() from BasePresenter.
        if (context != null) initClientInterface(context as Context)
    }

    /**
     * This Gson instance maps the backsound list and class replies onto Backsound and
     * ClassMeditation.
     */
    private val gson = Gson()

    /**
     * Sends sessionId and classId as the begin body. The reply is ignored and a failure is only
     * logged, so nothing is retried or stored locally.
     */
    override fun postBegin(sessionId: Int, classId: Int) {

        val json = JSONObject()
        json.put("sessionId", sessionId)
        json.put("classId", classId)

        // The API methods take a Gson JsonObject, so the org.json body is serialized and parsed
        // back into one.
        val gsonObj = JsonParser().parse(json.toString()) as JsonObject

        val mApiService = ApiUrl.getApi2(context!!)
        val token = Prefs.getString("token", "")
        mApiService.meditationBegin(token, gsonObj).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            }
        })
    }

    /**
     * Sends sessionId, classId, status, duration and the device time zone ID. On a network failure
     * or a non-success reply, the same values go to saveBack to be kept locally. A 200 reply only
     * logs the body, and a successful code other than 200 neither logs nor saves.
     */
    override fun postEnd(sessionId: Int, classId: Int, status: String, duration: Int) {

        val json = JSONObject()
        json.put("sessionId", sessionId)
        json.put("classId", classId)
        json.put("status", status)
        json.put("duration", duration)
        json.put("timezone", TimeZone.getDefault().id)

        val gsonObj = JsonParser().parse(json.toString()) as JsonObject

        val mApiService = ApiUrl.getApi2(context!!)
        val token = Prefs.getString("token", "")
        mApiService.meditationEnd(token, gsonObj).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
                saveBack(sessionId, classId, status, duration)
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    when {
                        response.code() == 200 -> {
                            if (isLog()) {
                                Log.e("====== jsonObject", response.body()?.string().toString())
                            }
                        }
                    }
                }
                else{
                    saveBack(sessionId, classId, status, duration)
                }
            }

        })

    }

    /**
     * Stores one unsent end result as a Finish row, using the user ID from getDecrypt and the
     * current local time formatted as yyyy-MM-dd HH:mm:ss. The row is built on the disk executor
     * and inserted on a further new thread, so the method returns before the insert happens.
     * Unlike setAppConfig, it does not mark the session as history.
     */
    fun saveBack(sessionId: Int, classId: Int, status: String, duration: Int) {
        val mDb = AppDatabase.getInstance(context)
        AppExecutors.getInstance().diskIO().execute {

            val finish = Finish(userId = getDecrypt("user_id"),
                classId = classId,
                sessionId = sessionId,
                status = status,
                duration = duration,
                createdAt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale("in", "ID")).format(Date())
            )

            val thread = Thread(Runnable {
                mDb.finishDao().insertFinish(finish)
                if (isLog()) {
                    Log.e(
                        "tag",
                        "======== noted: saveback " + finish.id + "====" + finish.classId + "===" + finish.createdAt + "====" + finish.status
                    )
                }
            })
            thread.start()

        }
    }

    /**
     * Sends storeId to the journey endpoint; the reply is ignored and a failure is only logged.
     */
    override fun postJourney(storeId: String) {
        val apiClient = getApiClient()
        val token = Prefs.getString("token", "")
        apiClient.putJourney(token, storeId).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            }
        })
    }

    /**
     * Loads in two stages: first the list of backsounds, then one detail request per item to fill
     * in its audioLink. The list reaches the view only through the counting in the detail
     * callbacks. If the list request fails, returns something other than 200, or cannot be parsed,
     * setupBacksound is never called.
     */
    override fun getBacksound() {
        val apiClient = getApiClient()
        val token = Prefs.getString("token", "")
        val callback = apiClient.getBacksoundAll(token)

        callback.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val jsonObject: JSONObject
                if (response.isSuccessful) {
                    when {
                        response.code() == 200 -> {
                            try {
                                jsonObject = JSONObject(response.body()?.string().toString())
                                val backsound = gson.fromJson(jsonObject.toString(), Backsound::class.java)

                                // With an empty list, no detail request is made and setupBacksound
                                // is not called.
                                val listData = backsound.data
                                // Counts finished detail requests so the list is shown once all are done
                                var next = 0

                                // All detail requests are sent at once, so their replies can
                                // arrive in any order. Each callback captures its own data item,
                                // so a reply writes only that item's audioLink.
                                listData.forEach { data ->
                                    val apiClient = getApiClient()
                                    val token = Prefs.getString("token", "")

                                    val callback2 = apiClient.getBacksoundDetail(token, data.id.toString())
                                    callback2.enqueue(object : Callback<ResponseBody> {
                                        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                                            // A failed request still counts toward the total;
                                            // otherwise the list would never reach the view.
                                            next++
                                            if (isLog()) {
                                                t.printStackTrace()
                                                Log.e("tag", "==== error " + Unit)
                                            }
                                            callback2.cancel()

                                            // Example with three items where the second request
                                            // fails: next goes 1, 2, 3 across the three callbacks
                                            // in whatever order they arrive, and the list is shown
                                            // on the third. The failed item keeps whatever
                                            // audioLink the list reply gave it.
                                            if (next == listData.size){
                                                view?.setupBacksound(listData)
                                            }
                                        }

                                        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                                            val jsonObject: JSONObject
                                            // next is raised before the status check, so
                                            // non-success replies and parse errors also count
                                            // toward the total.
                                            next++
                                            if (response.isSuccessful) {
                                                when {
                                                    response.code() == 200 -> {
                                                        try {
                                                            jsonObject = JSONObject(response.body()?.string().toString())
                                                            // Only data.audioLink is read from the detail reply.
                                                            // A missing key throws, is caught below, and leaves
                                                            // the item unchanged.
                                                            data.audioLink = jsonObject.getJSONObject("data").getString("audioLink")

                                                            if (isLog()) Log.e("tag", "==== audioLink " + data.audioLink)
                                                        } catch (e: Exception){
                                                            if (isLog()) {
                                                                e.printStackTrace()
                                                                Log.e("tag", "==== error " + Unit)
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            if (next == listData.size){
                                                view?.setupBacksound(listData)
                                            }
                                        }
                                    })
                                }

                            } catch (e: Exception) {
                                if (isLog()) {
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }
                            }

                        }
                    }
                }
            }
        })


    }


    /**
     * Builds multipart text parts keyed by slot, and a null id leaves its slot out rather than
     * shifting the others. For example, idOne = 5, idTwo = null and idTre = 7 give the parts
     * sounds[0]=5 and sounds[2]=7. The reply is ignored.
     */
    override fun postSound(idOne: Int?, idTwo: Int?, idTre: Int?) {

        val requestData: MutableMap<String, RequestBody> = HashMap()

        if (idOne != null) requestData["sounds[0]"] = ("" + idOne).toRequestBody("text/plain".toMediaTypeOrNull())
        if (idTwo != null) requestData["sounds[1]"] = ("" + idTwo).toRequestBody("text/plain".toMediaTypeOrNull())
        if (idTre != null) requestData["sounds[2]"] = ("" + idTre).toRequestBody("text/plain".toMediaTypeOrNull())


        val apiClient = getApiClient()
        val token = Prefs.getString("token", "")
        apiClient.postBacksound(token, requestData).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            }
        })

    }

    /**
     * Unlike postEnd, this end report sends no classId and calls showFinishMeditation once any
     * reply or failure arrives. On a 200 it hands off to lemparMeditasi, which marks the session
     * as history and uploads stored results. On a failure or a non-success reply, it stores this
     * result through setAppConfig. A successful code other than 200 does neither.
     */
    override fun postEnd2(sessionId: Int, classId: Int, status: String, duration: Int) {
        val json = JSONObject()
        json.put("sessionId", sessionId)
        json.put("status", status)
        json.put("duration", duration)
        json.put("timezone", TimeZone.getDefault().id)


        val gsonObj = JsonParser().parse(json.toString()) as JsonObject

        val mApiService = ApiUrl.getApi2(context!!)
        val token = Prefs.getString("token", "")

        mApiService.meditationEnd(token, gsonObj).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()

                // setAppConfig reads classId from this object, so it must be added here. The
                // request body was already built from json, so this key does not reach the server.
                json.put("classId", classId)
                setAppConfig(json)

                if (this@PlayMeditationPresenter.view != null) this@PlayMeditationPresenter.view!!.showFinishMeditation()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    when {
                        response.code() == 200 -> {
                            lemparMeditasi(sessionId)
                        }
                    }
                }
                else{

                    json.put("classId", classId)
                    setAppConfig(json)
                }

                if (view != null) view!!.showFinishMeditation()
            }

        })

    }

    /**
     * Stores an unsent end result from the JSON built in postEnd2. That JSON must hold classId,
     * sessionId, status and duration, or getInt or getString throws on the executor thread. The
     * method also marks the matching local session as history. The session is looked up on the
     * disk executor, then the insert and update run together on a new thread; a missing session
     * only skips the update.
     */
    fun setAppConfig(gson: JSONObject) {

        val mDb = AppDatabase.getInstance(context)
        AppExecutors.getInstance().diskIO().execute {

            val finish = Finish(userId = getDecrypt("user_id"),
                classId = gson.getInt("classId"),
                sessionId = gson.getInt("sessionId"),
                status = gson.getString("status"),
                duration = gson.getInt("duration"),
                createdAt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale("in", "ID")).format(Date()))

            val session = mDb.sessionDao().loadSessionById(gson.getInt(("sessionId")))

            val thread = Thread(Runnable {
                mDb.finishDao().insertFinish(finish)

                if (session != null) {
                    session.isHistory = true
                    mDb.sessionDao().updateSession(session)
                }

                if (isLog()) {
                    Log.e(
                        "tag",
                        "======== noted: setappconfig " + finish.id + "====" + finish.classId + "===" + finish.createdAt
                                + "====" + session?.id + "====" + session?.isHistory
                    )
                }
            })
            thread.start()
        }

    }

    /**
     * Runs after a 200 end reply. It marks the session as history on a separate thread, then,
     * still on the disk executor, reads every stored Finish row for the current user and uploads
     * them in one sync request. The read does not wait for the history update, and with no stored
     * rows nothing is sent.
     */
    fun lemparMeditasi(idSession: Int) {

        val mDb = AppDatabase.getInstance(context)
        AppExecutors.getInstance().diskIO().execute {

            val session = mDb.sessionDao().loadSessionById(idSession)

            if (session != null) {

                val thread = Thread(Runnable {
                    session.isHistory = true
                    mDb.sessionDao().updateSession(session)

                    if (isLog()) {
                        Log.e(
                            "tag",
                            "======== noted: setappconfig " + session.id + "====" + session.isHistory
                        )
                    }
                })
                thread.start()
            }

            val listFinish = mDb.finishDao().loadFinishByUserId(getDecrypt("user_id"))

            if (listFinish.size > 0) {

                val json = JSONObject()
                json.put("timezone", TimeZone.getDefault().id)

                // Each stored row becomes one array element. Two rows give a body of the time zone
                // plus meditationData holding two objects, each with classId, sessionId, status,
                // duration and createdAt in the stored string format.
                val array = JSONArray()
                listFinish.forEach { data ->
                    val jsonData = JSONObject()
                    jsonData.put("classId", data.classId)
                    jsonData.put("sessionId", data.sessionId)
                    jsonData.put("status", data.status)
                    jsonData.put("duration", data.duration)
                    jsonData.put("createdAt", data.createdAt)

                    array.put(jsonData)
                }

                json.put("meditationData", array)


                val gsonObj = JsonParser().parse(json.toString()) as JsonObject

                postSync(gsonObj, listFinish)
            }
        }
    }

    /**
     * Uploads the batch. On a failure or any non-200 reply, the rows stay in the database and are
     * sent again the next time lemparMeditasi runs.
     */
    fun postSync(gsonObj: JsonObject, listFinish: List<Finish>) {

        val apiClient = getApiClient()
        val token = Prefs.getString("token", "")
        apiClient.postMeditationSync(token, gsonObj).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    when {
                        response.code() == 200 -> {
                            setSync(listFinish)
                        }
                    }
                }
            }

        })

    }

    /**
     * Called only after a 200 sync reply. Only the rows that were sent are deleted, so a row
     * stored in between stays for the next sync.
     */
    fun setSync(listFinish: List<Finish>) {
        // Each row is deleted on its own new thread, so deletions can finish in any order and
        // after the method returns.
        val mDb = AppDatabase.getInstance(context)
        AppExecutors.getInstance().diskIO().execute {

            for (data in listFinish) {
                val thread = Thread(Runnable {
                    mDb.finishDao().delete(data)

                    if (isLog()) {
                        Log.e(
                            "tag",
                            "======== noted: finish delete " + data.userId
                        )
                    }
                })
                thread.start()
            }
        }
    }

    /**
     * Loads the class by idClass and passes the first element of its data list to setupSesi. A
     * network failure, non-success reply, unparseable body, null data or empty list all end in
     * koneksiService, because the indexing happens inside the try.
     */
    override fun getDataSesi(idClass: Int) {
        val apiClient = getApiClient()
        val token = Prefs.getString("token", "")
        val callback = apiClient.getMeditationClass(token, idClass.toString())

        callback.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
                if (view != null) view!!.koneksiService()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val jsonObject: JSONObject
                if (response.isSuccessful) {
                    when {
                        response.code() == 200 -> {
                            try {
                                jsonObject = JSONObject(response.body()?.string().toString())
                                val meditationClass = gson.fromJson(jsonObject.toString(), ClassMeditation::class.java)
                                if (view != null) view!!.setupSesi(meditationClass.data!![0])
                            } catch (e: Exception) {
                                if (isLog()) {
                                    e.printStackTrace()
                                    Log.e("Error Message", e.toString())
                                }

                                if (view != null) view!!.koneksiService()
                            }

                        }
                    }
                }
                else{
                    if (view != null) view!!.koneksiService()
                }
            }
        })
    }
}
