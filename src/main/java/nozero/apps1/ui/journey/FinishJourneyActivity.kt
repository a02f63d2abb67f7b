package nozero.apps1.ui.journey

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.pixplicity.easyprefs.library.Prefs

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.ui.review.ReviewMeditationActivity
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

class FinishJourneyActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set only in the 40-or-more branch of onMain, and decides whether btn_next opens
     * SuratJourneyActivity or just goes back.
     */
    private var isSurat: Boolean = false
    /**
     * Percentage of completed activities, forwarded as the "rate" extra truncated to an Int.
     */
    var progress = 0.0

    override fun getLayout(): Int {
        return R.layout.activity_finish_journey
    }

    override fun onMain(savedInstanceState: Bundle?) {
        setOnClick()

        val done = intent.getIntExtra("done", 0)
        val todo = intent.getIntExtra("todo", 0)
        val res1 = if (todo > 0) done.toDouble() / todo else 0.0
        progress = if (todo > 0) 100 * res1 else 0.0
        if (Helper.isLog()) Log.e("tag", "============ noted: progress done/todo $progress=======${(if (todo > 0) done / todo else 0).toDouble()}======${res1 * 100}======${if (todo > 0) done / todo * 100 else 0}")

        // The threshold is inclusive. Example: 3 of 5 (60.0) takes this branch, while 1 of 5
        // (20.0) takes the retry branch.
        if (progress >= 40) {
            findViewById<ImageView>(R.id.img_finish).setImageDrawable(resources.getDrawable(R.drawable.ic_journey_finish2))
            findViewById<Button>(R.id.btn_next).text = "Baca Surat"
            // With the review button hidden here, btn_review_journey can only be pressed from the
            // retry layout.
            findViewById<Button>(R.id.btn_review_journey).visibility = View.GONE
            isSurat = true
            // Greets with the first space-separated word of the decrypted "user" value, and the !!
            // throws if that value is null.
            findViewById<TextView>(R.id.tv_selamat).text = "Selamat, ${Helper.getDecrypt("user")!!.split(" ")[0]}!"
            findViewById<TextView>(R.id.tv_detail).text =
                Html.fromHtml("Kamu telah menyelesaikan <b>$done dari $todo kegiatan</b> dalam Journey ini. Tenang saja, sisa perjalanan yang baik masih menunggu eksplorasimu!")
        } else {
            findViewById<ImageView>(R.id.img_finish).setImageDrawable(resources.getDrawable(R.drawable.ic_journey_finish))
            findViewById<TextView>(R.id.tv_selamat).text = "Coba kembali yuk, ${Helper.getDecrypt("user")!!.split(" ")[0]}!"
            findViewById<TextView>(R.id.tv_detail).text =
                Html.fromHtml("Sayang sekali, kamu belum melengkapi journeymu saat waktunya habis. Tidak masalah, kamu bisa mengulang journey ini kembali dengan menekan tombol \"Ulang Journey\". Semangat mencoba kembali ya!")
        }

        // Runs after either layout is filled, so both outcomes clear the ongoing journey, its
        // detail and both counters.
        GlobalVar.getInstance().setOngoingJourney(null)
        GlobalVar.getInstance().journeyDetail = null
        GlobalVar.getInstance().setDone(0)
        GlobalVar.getInstance().setTodo(0)
        // Set on every visit, whichever branch was taken.
        Prefs.putBoolean("is_show_rating", true)
    }

    private fun setOnClick() {
        findViewById<ImageButton>(R.id.btn_close).setOnClickListener(this)
        findViewById<Button>(R.id.btn_next).setOnClickListener(this)
        findViewById<Button>(R.id.btn_review_journey).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        val id = v.id
        if(id == R.id.btn_close){
            onBackPressed()
        }
        else if(id == R.id.btn_next){
            if (isSurat) {
                val intent = Intent(applicationContext, SuratJourneyActivity::class.java)
                // The !! on extras throws if the launching intent carried none, and the same holds
                // for the other forwarded extras.
                intent.putExtra("journey", getIntent().extras!!.getString("journey"))
                intent.putExtra("rate", progress.toInt())
                intent.putExtra("title", getIntent().extras!!.getString("title"))
                intent.putExtra("link", getIntent().extras!!.getString("link"))
                // Request code 1 is shared with the review screen, so onActivityResult treats
                // results from both the same way.
                startActivityForResult(intent, 1)
            } else {
                onBackPressed()
            }
        }
        else if(id == R.id.btn_review_journey){
            val yourIntent = Intent(applicationContext, ReviewMeditationActivity::class.java)
            yourIntent.putExtra("journey", true)
            yourIntent.putExtra("cover", getIntent().extras!!.getString("link"))
            yourIntent.putExtra("title", getIntent().extras!!.getString("title"))
            // The screen's "journey" string is sent as "id_program" here, while "journey" itself
            // is set to the boolean true.
            yourIntent.putExtra("id_program", getIntent().extras!!.getString("journey"))
            startActivityForResult(yourIntent, 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, including a cancel or a result with no extras, leaves this screen
        // open.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && data.extras != null) {
            // Only the key's presence is checked, not its value. The caller always receives true,
            // and this screen then finishes.
            if (data.hasExtra("wantJourney")) {
                val intent = Intent()
                intent.putExtra("wantJourney", true)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }
}
