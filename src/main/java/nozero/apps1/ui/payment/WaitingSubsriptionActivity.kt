/*
 * Shows a pending subscription payment, passed in as a JSON extra together with the chosen payment
 * method, and counts down five minutes. The user can copy the order name or the total amount.
 * Leaving the screen by the back button, the back view or the timer ending always goes through
 * onBackPressed. That method cancels the timer and returns RESULT_OK with wantHome set to true.
 */
package nozero.apps1.ui.payment

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide

import java.util.Locale
import java.util.concurrent.TimeUnit

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.payment.PricingMethod
import nozero.apps1.utils.Helper

import org.json.JSONObject

class WaitingSubsriptionActivity : BaseActivity(), View.OnClickListener {
    private var pendingPayment: JSONObject? = null
    /**
     * The raw amount from the payment JSON. The formatted price is for display only, while this
     * integer is what gets copied.
     */
    private var grandTotal = 0
    private var timer: CountDownTimer? = null
    private var method: PricingMethod.DataMethod? = null

    override fun getLayout(): Int {
        return R.layout.activity_waiting_subs
    }

    override fun onMain(savedInstanceState: Bundle?) {
        pendingPayment = JSONObject(intent.getStringExtra("payment").toString())
        method = intent.getParcelableExtra("method")

        Glide.with(applicationContext).load(method!!.logoLink).into(findViewById<ImageView>(R.id.img_method))

        findViewById<TextView>(R.id.tv_method).text = method!!.name
        findViewById<TextView>(R.id.tv_pesanan).text = pendingPayment!!.getString("name")

        grandTotal = pendingPayment!!.getInt("amount")
        findViewById<TextView>(R.id.tv_harga).text = Helper.getFormatPrice(grandTotal)

        // 300000 ms in total, ticking once per second. The total is under one hour, so the hours
        // field always shows "00".
        timer = object : CountDownTimer(5 * 60 * 1000.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                try {
                    findViewById<TextView>(R.id.tv_jam).text = String.format(Locale.getDefault(), "%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished))
                    // Minutes and seconds are the remainders after removing the larger units. For
                    // example, 185000 ms gives 0 hours, 3 − 0 = 3 minutes and 185 − 180 = 5
                    // seconds, shown as "00", "03" and "05".
                    findViewById<TextView>(R.id.tv_menit).text = String.format(Locale.getDefault(), "%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)))
                    findViewById<TextView>(R.id.tv_detik).text = String.format(Locale.getDefault(), "%02d", (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))))
                } catch (ignored: Exception) {
                }
            }

            override fun onFinish() {
                try {
                    // A timeout is handled the same way as a manual back press, so the caller gets
                    // the same result in both cases.
                    onBackPressed()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }.start()

        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<Button>(R.id.btn_salin_pesanan).setOnClickListener(this)
        findViewById<Button>(R.id.btn_salin_total).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> onBackPressed()
            R.id.btn_salin_pesanan -> Helper.copyToClipboard(findViewById<TextView>(R.id.tv_pesanan).text.toString(), applicationContext)
            // Copies the plain number, for example "150000", not the formatted text shown in
            // tv_harga.
            R.id.btn_salin_total -> Helper.copyToClipboard(grandTotal.toString(), applicationContext)
        }
    }

    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("wantHome", true)
        setResult(RESULT_OK, intent)
        // The timer is cancelled before finish so it cannot tick against the finishing activity or
        // call onFinish again.
        timer?.cancel()
        finish()
    }
}
