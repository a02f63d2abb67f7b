/*
 * Help screen with a back button and four help topics, all wired in onMain. Each topic logs a
 * Firebase event and then opens WebViewActivity on a fixed page given in the url extra.
 */
package nozero.apps1.ui.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.ui.payment.WebViewActivity
import nozero.apps1.utils.Helper

class BantuanActivity : BaseActivity(), View.OnClickListener {

    override fun getLayout(): Int {
        return R.layout.activity_bantuan
    }

    /**
     * The click listeners are attached before the view event is logged, and the event is logged
     * again each time onMain runs.
     */
    override fun onMain(savedInstanceState: Bundle?) {
        setOnClick()

        Helper.logFirebaseEvent(applicationContext, "view_bantuan", "View Bantuan")

    }


    private fun setOnClick() {
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_faq).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_meditasi).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_konseling).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_bayar).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.btn_back ->{
                // Back goes through the normal back handling instead of calling finish directly.
                onBackPressed()
            }
            R.id.btn_faq -> {
                Helper.logFirebaseEvent(applicationContext, "read_faq", "Read FAQ")
                val faqIntent = Intent(this, WebViewActivity::class.java)
                faqIntent.putExtra("url", "https://app.example/faq")
                // The FAQ, counseling and payment pages pass chat = 1, while the meditation help
                // page passes a title and no chat extra.
                faqIntent.putExtra("chat", 1)
                startActivity(faqIntent)
            }
            R.id.btn_meditasi ->{
                Helper.logFirebaseEvent(applicationContext, "read_bantuan_meditasi", "Read Bantuan Meditasi")
                val faqIntent = Intent(this, WebViewActivity::class.java)
                faqIntent.putExtra("url", "https://youtu.be/a2lcSy_ZbJw")
                faqIntent.putExtra("title", "Bantuan")
                startActivity(faqIntent)

            }
            R.id.btn_konseling ->{
                // Counseling is the only topic also sent to Amplitude, tagged with source
                // menu_bantuan, and this happens before the Firebase log.
                Helper.sendAmplitude(applicationContext, "view_panduan_konseling", "source", "menu_bantuan")
                Helper.logFirebaseEvent(applicationContext, "read_panduan_konseling", "Read Panduan Konseling")
                val faqIntent = Intent(this, WebViewActivity::class.java)
                faqIntent.putExtra("url", "https://help.app.example/konseling.html")
                faqIntent.putExtra("chat", 1)
                startActivity(faqIntent)
            }
            // The payment help follows the same pattern as the FAQ: one Firebase event, then a
            // WebViewActivity with a url and chat = 1.
            R.id.btn_bayar ->{
                Helper.logFirebaseEvent(applicationContext, "read_bantuan_pembayaran", "Read Bantuan Pembayaran")
                val faqIntent = Intent(this, WebViewActivity::class.java)
                faqIntent.putExtra("url", "https://help.app.example/pembayaran.html")
                faqIntent.putExtra("chat", 1)
                startActivity(faqIntent)
            }
        }
    }
}
