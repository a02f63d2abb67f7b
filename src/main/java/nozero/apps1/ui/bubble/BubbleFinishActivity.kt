/*
 * Shows the finishing screen of Bubble Breath and logs a Firebase page event. When launched with
 * both "source" and "detik" extras, it also sends an Amplitude "done_bubble" event. The continue
 * button and the back key both end the screen with RESULT_OK. The result carries "wantJourney" if
 * the launching intent had a "journey" extra and "wantHome" otherwise, so the caller decides where
 * to go next.
 */
package nozero.apps1.ui.bubble

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.pixplicity.easyprefs.library.Prefs

import java.util.Locale

import kotlinx.android.synthetic.main.activity_bubble_finish.*

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.utils.Helper

class BubbleFinishActivity : BaseActivity(), View.OnClickListener{
    override fun getLayout(): Int = R.layout.activity_bubble_finish

    override fun onMain(savedInstanceState: Bundle?) {
        Helper.setStatusBar(this, resources.getColor(R.color.bubble_bar))

        btn_lanjutkan.setOnClickListener(this)

        Helper.logFirebaseEvent(
            applicationContext,
            "page_bubble_selesai".lowercase(Locale.getDefault()).replace(" ", "_"),
            "Page Bubble Selesai"
        )

        if (intent.hasExtra("source") && intent.hasExtra("detik")){
            // Bundle.getString returns null for a key holding a non-String value, so the !! throws
            // if either extra was put as another type.
            sendEvent("done_bubble", intent.extras!!.getString("source")!!, intent.extras!!.getString("detik")!!)
        }

        initUI()
    }

    private fun initUI() {
        // The wording is chosen from the "is_member" preference, which defaults to false when it
        // is unset.
        if (Prefs.getBoolean("is_member", false)){
            tv_selamat.text = "Bubble Breath kamu sudah selesai.\nSampai berjumpa lagi!"
            tv_desc_selamat.text = "Bubble Breath akan membantumu untuk lebih tenang sebelum Meditasi, atau saat kamu butuh untuk menenangkan diri"
        }else{
            tv_selamat.text = "Bubble Breath Anda sudah selesai.\nSampai berjumpa lagi!"
            tv_desc_selamat.text = "Bubble Breath akan membantu Anda untuk lebih tenang sebelum Meditasi, atau saat Anda butuh untuk menenangkan diri"
        }
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.btn_lanjutkan -> onBackPressed()
        }
    }

    /**
     * Overridden so the system back key also returns a result instead of finishing without one.
     */
    override fun onBackPressed() {
        if (intent.hasExtra("journey")){
            val intent = Intent()
            intent.putExtra("wantJourney", true)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }else {
            val intent = Intent()
            intent.putExtra("wantHome", true)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * props and values are parallel lists: "detik" pairs with the seconds text and "source" with
     * the source. When the screen was opened with a "journey" extra, the source gets the suffix
     * "_journey", so "home" is sent as "home_journey".
     */
    fun sendEvent(event : String, source: String, detik: String) {
        val props: MutableList<String> = mutableListOf()
        props.add("detik")
        props.add("source")
        val values: MutableList<String> = mutableListOf()
        values.add("$detik")
        if (intent.hasExtra("journey")){
            values.add("${source}_journey")
        }else{
            values.add(source)
        }
        Helper.sendAmplitude(applicationContext, event, props, values)
    }

}
