package nozero.apps1.ui.home

import android.util.Log
import nozero.apps1.utils.Helper
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback of the home screen's GoPay balance request. Home shows no balance, so the reply is
 * only read and logged; the payment screens ask for it again when they need it.
 */
class GopayBalanceCallback : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful && response.code() == 200) {
            try {
                val data = JSONObject(response.body()?.string().toString()).optJSONObject("data")
                if (Helper.isLog()) Log.e("tag", "========= noted: gopay balance $data")
            } catch (e: Exception) {
                if (Helper.isLog()) e.printStackTrace()
            }
        } else if (Helper.isLog()) {
            Log.e("Error Code", response.code().toString())
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        if (Helper.isLog()) Log.e("Error Message", "" + t.message)
        call.cancel()
    }
}
