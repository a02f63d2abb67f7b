package nozero.apps1.ui.counseling

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import com.pixplicity.easyprefs.library.Prefs

import de.hdodenhof.circleimageview.CircleImageView

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shown by ThankYouService once the server reports an instant counseling purchase paid: names the
 * counselor ("counselorName", "counselorImage") and leads to the counseling tab, which opens the
 * session's chat room ("qisqusRoomId"). Like the thank-you page, it tells the server the page was
 * seen ("idPayment").
 */
class TransitionCounselingInstantActivity : BaseActivity() {

    override fun getLayout(): Int = R.layout.activity_transition_counseling_instant

    override fun onMain(savedInstanceState: Bundle?) {
        val counselorName = intent.getStringExtra("counselorName") ?: ""
        Glide.with(this).load(intent.getStringExtra("counselorImage"))
            .placeholder(R.mipmap.heroimage_rilieved)
            .into(findViewById<CircleImageView>(R.id.iv_counselor))
        findViewById<TextView>(R.id.tv_desc).text =
            "Kamu akan terhubung dengan $counselorName. Sesi konseling instan dimulai sekarang."
        findViewById<Button>(R.id.btn_next).setOnClickListener { goCounseling() }

        Helper.sendAmplitude(this, "view_transition_instant")
        updateThankPage(intent.getIntExtra("idPayment", 0))
    }

    private fun updateThankPage(idPayment: Int) {
        val body = JsonObject()
        body.addProperty("paymentId", idPayment)
        ApiUrl.getApi(this).updateThankPage(Prefs.getString("token", ""), body)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (Helper.isLog()) Log.e("tag", "======== noted: thank page update ${response.code()}")
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    if (Helper.isLog()) t.printStackTrace()
                    call.cancel()
                }
            })
    }

    override fun onBackPressed() {
        goCounseling()
    }

    /** Main screen on the counseling tab; CounselingFragment reads the room id as a Long. */
    private fun goCounseling() {
        val mainIntent = Intent(this, MainActivity::class.java)
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        mainIntent.putExtra("qisqusRoomId", intent.getStringExtra("qisqusRoomId")?.toLongOrNull() ?: 0L)
        startActivity(mainIntent)
        finish()
    }
}
