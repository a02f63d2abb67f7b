/*
 * Shows an assessment result that arrives entirely through intent extras: an image, the result
 * class, a colored highlighted phrase built from that class, and an HTML description. It also logs
 * view events. The "waiting" and "zero" extras are read into two fields in onMain, and the click
 * and back handlers use them later. The recommendation button and the leave dialog both open
 * RecommendationAssessmentActivity with request code 1. onActivityResult passes that screen's
 * "wantUlang" or "wantHome" answer back to this screen's caller.
 */
package nozero.apps1.ui.assessment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import java.util.Locale
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.utils.Helper

class ResultAssessmentActivity : BaseActivity(), View.OnClickListener {

    /**
     * Only the presence of the "waiting" extra is checked, not its value. When it is true, back
     * presses show the leave dialog instead of closing the screen.
     */
    private var isFromWaiting: Boolean = false
    /**
     * When set, a "zero" flag is added to every launch of the recommendation screen, from both the
     * button and the dialog.
     */
    private var isScoreZero = false

    override fun getLayout(): Int {
        return R.layout.activity_assessment_result
    }

    override fun onMain(savedInstanceState: Bundle?) {
        isFromWaiting = intent.hasExtra("waiting")
        if (!isFromWaiting) {
            // Without the waiting flag this screen was not opened from the processing screen, so
            // the back button is relabelled to point to the history page.
            findViewById<Button>(R.id.btn_back).text = "Kembali ke Halaman Riwayat"
        }
        Helper.setStatusBar(this, resources.getColor(R.color.colorPrimary))

        // A missing extra still sends an event, because toString on a null String? yields the text
        // "null".
        Helper.sendAmplitude(this, "view_test_score", "source", intent.getStringExtra("source_result").toString() )
        Helper.sendAmplitude(this, "view_hasil_test", "score_class", intent.getStringExtra("result").toString() )

        setOnClick()

        Glide.with(applicationContext).load(intent.getStringExtra("image")).into(findViewById<ImageView>(R.id.img_result))
        val result = intent.getStringExtra("result")
        var first = "Kesehatan Mentalmu \n"
        // Chooses the highlighted second part from the result class. "Baik" and "Cukup Baik" also
        // switch the first line and produce "kondisi" plus the lowercased class, so "Cukup Baik"
        // gives "kondisi cukup baik" and "Baik" gives "kondisi baik!". "Buruk" gives "membutuhkan
        // penanganan profesional", "Biasa" gives "membutuhkan pemeriksaan profesional", and any
        // other value, including null, falls to the else text.
        val second = when (result) {
            "Baik" -> {
                first = "Kesehatan Mentalmu dalam \n"
                "kondisi ${result.lowercase(Locale.getDefault())}${if (result == "Baik") "!" else ""}"
            }
            "Cukup Baik" -> {
                first = "Kesehatan Mentalmu dalam \n"
                "kondisi ${result.lowercase(Locale.getDefault())}${if (result == "Baik") "!" else ""}"
            }
            "Buruk" -> "membutuhkan ${if (result == "Biasa") "pemeriksaan" else "penanganan"} profesional"
            "Biasa" -> "membutuhkan ${if (result == "Biasa") "pemeriksaan" else "penanganan"} profesional"
            else -> "membutuhkan penanganan segera dari profesional"
        }
        // The span only restyles the phrase: bold, not underlined, colored from the "color" extra.
        // Color.parseColor throws if that extra is not a color string it can parse.
        val clickableSpan = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.typeface = Typeface.DEFAULT_BOLD
                ds.color = Color.parseColor(intent.getStringExtra("color"))
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {

            }
        }
        val string = SpannableString("${first}${second}")
        // The span starts at the first occurrence of second, which falls right after first because
        // no first text contains any second text.
        string.setSpan(
            clickableSpan,
            string.indexOf(second.toString()),
            string.indexOf(second.toString()) + second.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tv_desc).text = string
        // The description extra is treated as HTML markup, not plain text.
        findViewById<TextView>(R.id.tv_result).text = Html.fromHtml(intent.getStringExtra("desc"))

        isScoreZero = intent.hasExtra("zero")
    }

    private fun setOnClick() {
        findViewById<Button>(R.id.btn_back).setOnClickListener(this)
        findViewById<Button>(R.id.btn_rekomendasi).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> {
                // The back button goes through onBackPressed, so in the waiting flow it shows the
                // same dialog as the system back key.
                onBackPressed()
            }
            R.id.btn_rekomendasi -> {
                Helper.sendAmplitude(this, "click_lihat_rekomendasi")

                // Request code 1 is the one onActivityResult matches to relay the recommendation
                // screen's answer.
                val intent = Intent(this, RecommendationAssessmentActivity::class.java)
                intent.putExtra("summary", this.intent.getStringExtra("summary"))
                intent.putExtra("result", this.intent.getStringExtra("result"))
                if (isScoreZero) {
                    intent.putExtra("zero", true)
                }
                startActivityForResult(intent, 1)
            }
        }
    }

    override fun onBackPressed() {
        if (isFromWaiting) {
            // The dialog is not cancelable, so back presses and outside touches do nothing; the
            // user must pick one of its two buttons.
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.custom_dialog)
            val window = dialog.window
            // The transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val img: ImageView = dialog.findViewById(R.id.iv_dialog)
            img.visibility = View.GONE
            val btnNext: Button = dialog.findViewById(R.id.btn_next)
            val btnBackHome: Button = dialog.findViewById(R.id.btn_cancel)
            val tvDesc: TextView = dialog.findViewById(R.id.tv_detail)
            val tvTitle: TextView = dialog.findViewById(R.id.tv_title)
            tvTitle.visibility = View.VISIBLE
            btnNext.text = "Lihat Rekomendasi"
            btnBackHome.text = "Kembali ke Halaman Konseling"

            tvTitle.text = "Yakin ingin keluar dari halaman hasil tes ini?"
            tvDesc.text =
                Helper.toSpanned("Kamu tetap bisa melihat hasil tes ini kapanpun melalui menu riwayat, namun kamu akan melewatkan rekomendasi layanan yang sudah Kalmora siapkan untukmu")
            btnNext.background = resources.getDrawable(R.drawable.button_gradient_yellow_orange)
            btnNext.setTextColor(resources.getColor(R.color.colorWhite))
            btnBackHome.background = resources.getDrawable(R.drawable.rounded_orange)
            btnBackHome.setTextColor(resources.getColor(R.color.colorAccentLight))
            // Does the same launch as the recommendation button, after closing the dialog.
            btnNext.setOnClickListener {
                dialog.dismiss()
                val intent = Intent(this, RecommendationAssessmentActivity::class.java)
                intent.putExtra("summary", this.intent.getStringExtra("summary"))
                intent.putExtra("result", this.intent.getStringExtra("result"))
                if (isScoreZero) {
                    intent.putExtra("zero", true)
                }
                startActivityForResult(intent, 1)
            }
            btnBackHome.setOnClickListener {
                dialog.dismiss()
                Helper.sendAmplitude(this, "click_kembali_ke_halaman_konseling")

                // The waiting screen checks for "wantHome" on request code 1, so this result is
                // passed on further up.
                val intent2 = Intent()
                intent2.putExtra("wantHome", true)
                this.setResult(RESULT_OK, intent2)
                finish()
            }
            dialog.show()
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both flags become a RESULT_OK with the same extra, and this screen closes. If both are
        // present, the later setResult for "wantHome" is the one delivered.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (data.extras != null) {
                    if (data.hasExtra("wantUlang")) {
                        val intent = Intent()
                        intent.putExtra("wantUlang", true)
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                    if (data.hasExtra("wantHome")) {
                        val intent = Intent()
                        intent.putExtra("wantHome", true)
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                }
            }
        }
    }

}
