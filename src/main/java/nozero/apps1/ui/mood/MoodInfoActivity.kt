/*
 * Shows a three-page introduction to the mood tracker with back, previous and next buttons. A
 * single selectedIndex picks the page. Each click changes it and calls setTopik, which restyles
 * the two arrow buttons, clamps the index into range and then fills the image, title, HTML
 * description and page indicator from parallel arrays. The text comes from one of two sets, chosen
 * by the stored is_member flag each time a page is drawn.
 */
package nozero.apps1.ui.mood

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.pixplicity.easyprefs.library.Prefs

import nozero.apps1.R
import nozero.apps1.base.BaseActivity

class MoodInfoActivity : BaseActivity(), View.OnClickListener {

    override fun getLayout(): Int {
        return R.layout.activity_mood_info
    }

    /**
     * setTopik runs once here, so page 0 and its button styles are shown before any click.
     */
    override fun onMain(savedInstanceState: Bundle?) {
        setTopik()
        setOnClick()
    }

    private fun setOnClick() {
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.btn_before).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.btn_after).setOnClickListener(this)
    }

    /**
     * Previous and next change the index without bounds checks. setTopik brings it back into range
     * afterwards.
     */
    override fun onClick(v: View) {
        val id = v.id

        if (id == R.id.btn_back) {
            this@MoodInfoActivity.onBackPressed()
        } else if (id == R.id.btn_before) {
            selectedIndex -= 1
            setTopik()
        } else if (id == R.id.btn_after) {
            selectedIndex += 1
            setTopik()
        }
    }

    /**
     * Index shared by all five arrays below, so they must keep the same length. setTopik keeps it
     * between 0 and imageMood.size - 1.
     */
    private var selectedIndex = 0
    private val imageMood = intArrayOf(R.drawable.ic_about_mood_tracker_1, R.drawable.ic_about_mood_tracker_2, R.drawable.ic_about_mood_tracker_3)
    private val imageMoodIndicator = intArrayOf(R.drawable.ic_indicator_info_mood_1, R.drawable.ic_indicator_info_mood_2, R.drawable.ic_indicator_info_mood_3)

    private val judulMoodPsychologist = arrayOf(
        "Kenali Diri dengan 3 Langkah Ini!",
        "Rekomendasi Meditasi Setiap Hari",
        "Coba Mood Tracker Sekarang!"
    )
    private val judulMoodClient = arrayOf(
        "Kenali Dirimu dengan 3 Langkah Ini!",
        "Rekomendasi Meditasi Setiap Hari",
        "Coba Mood Tracker Sekarang!"
    )

    private val descMoodPsychologist = arrayOf(
        "Ikuti 3 langkah sederhana ini untuk menggunakan <i>Mood Tracker</i>:<br><br>1. Pilih <i>mood</i> yang menggambarkan kondisi Anda<br>2. Pilih emosi yang sedang Anda rasakan<br>3. Pilih faktor penyebab dari emosi Anda",
        "Setelah melakukan proses <i>check-in</i> tersebut, Anda akan mendapatkan rekomendasi meditasi sesuai dengan kondisi Anda pada hari itu.",
        "<i>Mood Tracker</i> dari Serenix akan membantu Anda untuk mengenali setiap perasaan yang sering Anda rasakan dalam tampilan grafik setiap bulannya.<br><br>Dengan mengetahui perasaan Anda secara berkala, Anda dapat lebih memahami dan berdamai dengan diri sendiri. Coba <i>Mood Tracker</i> sekarang!"
    )
    /**
     * The descriptions hold <i> and <br> markup, so they are passed through Html.fromHtml rather
     * than set as plain text.
     */
    private val descMoodClient = arrayOf(
        "Ikuti 3 langkah sederhana ini untuk menggunakan <i>Mood Tracker</i>:<br><br>1. Pilih <i>mood</i> yang menggambarkan kondisimu<br>2. Pilih emosi yang sedang kamu rasakan<br>3. Pilih faktor penyebab dari emosi kamu",
        "Setelah melakukan proses <i>check-in</i> tersebut, kamu akan mendapatkan rekomendasi meditasi sesuai dengan kondisimu pada hari itu.",
        "<i>Mood Tracker</i> dari Serenix akan membantumu untuk mengenali setiap perasaan yang sering kamu rasakan dalam tampilan grafik setiap bulannya.<br><br>Dengan mengetahui perasaanmu secara berkala, kamu dapat lebih memahami dan berdamai dengan dirimu sendiri. Coba <i>Mood Tracker</i> sekarang, yuk!"
    )

    private fun setTopik() {

        // Button styling is chosen before the clamp below. Clicking previous on page 0 makes the
        // index -1, which matches no branch, so the page-0 styles stay. The clamp then restores 0
        // and the same page is redrawn.
        when (selectedIndex) {
            0 -> {
                // On the first page the previous button gets the disabled background, while next
                // keeps the filled style.
                findViewById<RelativeLayout>(R.id.btn_before).background = ContextCompat.getDrawable(this, R.drawable.bg_button_disable)
                findViewById<ImageView>(R.id.iv_before).setColorFilter(ContextCompat.getColor(this, R.color.colorWhite))
                findViewById<RelativeLayout>(R.id.btn_after).background = ContextCompat.getDrawable(this, R.drawable.bg_button_secondary)
                findViewById<ImageView>(R.id.iv_after).setColorFilter(ContextCompat.getColor(this, R.color.colorWhite))
            }
            1 -> {
                // On the middle page, previous turns to an outlined style with a tinted arrow, so
                // both directions look available.
                findViewById<RelativeLayout>(R.id.btn_before).background = ContextCompat.getDrawable(this, R.drawable.bg_button_secondary_outline)
                findViewById<ImageView>(R.id.iv_before).setColorFilter(ContextCompat.getColor(this, R.color.secondary_main))
                findViewById<RelativeLayout>(R.id.btn_after).background = ContextCompat.getDrawable(this, R.drawable.bg_button_secondary)
                findViewById<ImageView>(R.id.iv_after).setColorFilter(ContextCompat.getColor(this, R.color.colorWhite))
            }
            2 -> {
                findViewById<RelativeLayout>(R.id.btn_before).background = ContextCompat.getDrawable(this, R.drawable.bg_button_secondary)
                findViewById<ImageView>(R.id.iv_before).setColorFilter(ContextCompat.getColor(this, R.color.colorWhite))
                // On the last page next gets the disabled background. A further click raises the
                // index to 3, which the clamp cuts back to 2.
                findViewById<RelativeLayout>(R.id.btn_after).background = ContextCompat.getDrawable(this, R.drawable.bg_button_disable)
                findViewById<ImageView>(R.id.iv_after).setColorFilter(ContextCompat.getColor(this, R.color.colorWhite))
            }
        }

        // Without these two checks, the array reads below would throw
        // ArrayIndexOutOfBoundsException after a click past either end.
        if (selectedIndex < 0) selectedIndex = 0
        if (selectedIndex > imageMood.size - 1) selectedIndex = imageMood.size - 1

        findViewById<ImageView>(R.id.imgTopik).setImageResource(imageMood[selectedIndex])
        // The is_member flag defaults to false, so without a stored value the psychologist titles
        // are shown.
        findViewById<TextView>(R.id.tv_title).text = if (Prefs.getBoolean("is_member", false)) judulMoodClient[selectedIndex] else judulMoodPsychologist[selectedIndex]

        // The flag argument of fromHtml exists only from API 24 (N). Older devices use the
        // one-argument form, which reads the markup in the same legacy way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<TextView>(R.id.tv_desc).text = Html.fromHtml(if (Prefs.getBoolean("is_member", false)) descMoodClient[selectedIndex] else descMoodPsychologist[selectedIndex], android.text.Html.FROM_HTML_MODE_LEGACY)
        } else {
            findViewById<TextView>(R.id.tv_desc).text = Html.fromHtml(if (Prefs.getBoolean("is_member", false)) descMoodClient[selectedIndex] else descMoodPsychologist[selectedIndex])
        }

        // The indicator image marks which of the three pages is showing, using the same clamped
        // index.
        findViewById<ImageView>(R.id.indicator_info_mood).setImageDrawable(
            this.resources.getDrawable(
                imageMoodIndicator[selectedIndex]
            )
        )

    }
}
