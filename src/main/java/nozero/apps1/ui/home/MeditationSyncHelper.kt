package nozero.apps1.ui.home

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.utils.Helper
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The home screen's `helper`: posts the meditations finished offline and reports the outcome as
 * LiveData, so the caller can observe it on the UI thread.
 */
class MeditationSyncHelper(private val context: Context) {

    class SyncResult(val success: Boolean)

    /** Sends {timezone, meditationData: [...]} to the sync endpoint; success is a 200 reply. */
    fun postMeditationSync(body: JSONObject): LiveData<SyncResult> {
        val result = MutableLiveData<SyncResult>()
        val json = JsonParser.parseString(body.toString()).asJsonObject
        ApiUrl.getApi(context).postMeditationSync(Prefs.getString("token", ""), json)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    result.postValue(SyncResult(response.isSuccessful && response.code() == 200))
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    result.postValue(SyncResult(false))
                    call.cancel()
                }
            })
        return result
    }

    fun showLog(message: String) {
        if (Helper.isLog()) Log.e("tag", "============ noted: $message")
    }
}
