/*
 * onMain reads the purchase extras, fills in the name, the description lines and the formatted
 * price, and sends the thank-page update. The type list is kept in a field because goMain later
 * picks the home tab from it. Both buttons and back leave through finish, and back leads home
 * rather than to the previous screen.
 */
package nozero.apps1.ui.home

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.gson.JsonObject
import com.pixplicity.easyprefs.library.Prefs
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.setting.LanggananActivity
import nozero.apps1.utils.Helper
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shown by ThankYouService once the server reports a finished payment: what was bought
 * ("type", "name", "totalSession", "expiredDays", "price"). It tells the server the page was
 * seen (thank-page/update with "idPayment") so the check does not report the payment again.
 */
class ThankYouActivity : BaseActivity(), View.OnClickListener {

    /**
     * The list is empty until onMain. It stays empty when the extra is absent, and goMain then
     * adds no tab extra.
     */
    private var types = ArrayList<String>()

    override fun getLayout(): Int {
        return R.layout.activity_thank_you
    }

    override fun onMain(savedInstanceState: Bundle?) {
        @Suppress("UNCHECKED_CAST")
        types = (intent.getSerializableExtra("type") as? ArrayList<String>) ?: ArrayList()
        val expiredDays = intent.getIntExtra("expiredDays", 0)
        val totalSession = intent.getIntExtra("totalSession", 0)

        findViewById<TextView>(R.id.tv_name).text = intent.getStringExtra("name") ?: ""
        val desc = ArrayList<String>()
        // With types ["meditasi","konseling"], 30 days and 4 sessions, this builds "Meditasi
        // premium aktif selama 30 hari" and "4 sesi konseling". With zero days and zero sessions
        // the description is empty.
        if (types.contains("meditasi") && expiredDays > 0) desc.add("Meditasi premium aktif selama $expiredDays hari")
        if (totalSession > 0) desc.add("$totalSession sesi konseling")
        findViewById<TextView>(R.id.tv_desc).text = desc.joinToString("\n")
        // A missing price reads as 0.0 and is still formatted.
        findViewById<TextView>(R.id.tv_price).text = Helper.getFormatPrice(intent.getDoubleExtra("price", 0.0))

        findViewById<Button>(R.id.btn_next).setOnClickListener(this)
        findViewById<Button>(R.id.btn_paket).setOnClickListener(this)

        // A missing idPayment reads as 0, and that 0 is still sent.
        updateThankPage(intent.getIntExtra("idPayment", 0))
    }

    private fun updateThankPage(idPayment: Int) {
        val body = JsonObject()
        body.addProperty("paymentId", idPayment)
        ApiUrl.getApi(this).updateThankPage(Prefs.getString("token", ""), body)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // The reply is only logged, and a failed update is not sent again.
                    if (Helper.isLog()) Log.e("tag", "======== noted: thank page update ${response.code()}")
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    if (Helper.isLog()) t.printStackTrace()
                    call.cancel()
                }
            })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_next -> goMain()
            R.id.btn_paket -> {
                // The "thank" flag tells the subscription screen it was opened from here. This
                // screen finishes, so back will not return to it.
                val intent = Intent(this, LanggananActivity::class.java)
                intent.putExtra("thank", true)
                startActivity(intent)
                finish()
            }
        }
    }

    override fun onBackPressed() {
        goMain()
    }

    /** Home, on the tab of what was bought: meditation, or counseling for anything else. */
    private fun goMain() {
        val mainIntent = Intent(this, MainActivity::class.java)
        // These flags clear the task, so MainActivity starts fresh with nothing behind it.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // ["meditasi"] opens the meditation tab, ["meditasi","konseling"] opens counseling, and an
        // empty list adds no extra.
        if (types.isNotEmpty() && types.all { it == "meditasi" }) {
            mainIntent.putExtra("meditasiId", "0")
            mainIntent.putExtra("categoryId", "0")
        } else if (types.isNotEmpty()) {
            mainIntent.putExtra("konseling", "konseling")
        }
        startActivity(mainIntent)
        finish()
    }
}
