/*
 * Shows a journey letter (surat) addressed to the user, lets them share it as an image or open the
 * review screen, and reports back to its caller. onMain creates the presenter, which loads the
 * letter and fills the screen through setupJourneySurat. Back, next, and a review that asks for it
 * all finish with RESULT_OK and a "wantJourney" extra, so the caller can tell the user left this
 * flow that way. Sharing swaps btn_share for iv_surat, and onResume swaps them back.
 */
package nozero.apps1.ui.journey

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.view.View
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.Random
import kotlinx.android.synthetic.main.activity_journey_surat.*
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.journey.JourneySurat
import nozero.apps1.ui.review.ReviewMeditationActivity
import nozero.apps1.utils.Helper

class SuratJourneyActivity : BaseActivity(), View.OnClickListener, SuratJourneyContract.View {

    private lateinit var suratPresenter: SuratJourneyPresenter

    override fun getLayout(): Int {
        return R.layout.activity_journey_surat
    }

    override fun onMain(savedInstanceState: Bundle?) {
        Helper.setStatusBar(this@SuratJourneyActivity, resources.getColor(R.color.colorPrimary))
        suratPresenter = SuratJourneyPresenter(applicationContext, this, this)
        // Requires the "journey" extra; getInt gives 0 when "rate" is absent.
        suratPresenter.getJourneySurat(intent.extras!!.getString("journey")!!, intent.extras!!.getInt("rate"))

        setOnClick()

        // Greets by the first space-separated word of the decrypted user name, so a stored name "A
        // B" shows "Kepada A,".
        tv_selamat.text = "Kepada ${Helper.getDecrypt("user")!!.split(" ")[0]},"

        // The topic name is the title lowercased with spaces turned into underscores, so "Self
        // Love" becomes "self_love".
        Helper.sendAmplitude(applicationContext, "view_baca_surat", "topic_name", intent.extras!!.getString("title")!!.lowercase(Locale.getDefault()).replace(" ", "_"))
    }

    private fun setOnClick() {
        btn_share.setOnClickListener(this)
        btn_next.setOnClickListener(this)
        btn_review_journey.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_share -> {
                Helper.sendAmplitude(applicationContext, "click_share_surat",
                    "topic_name", intent.extras!!.getString("title")!!.lowercase(Locale.getDefault()).replace(" ", "_"))
                // The button is hidden and iv_surat shown just before the capture. onResume
                // restores both once the share screen is left.
                btn_share.visibility = View.GONE
                iv_surat.visibility = View.VISIBLE
                shareImageUri()

            }
            R.id.btn_next -> onBackPressed()
            R.id.btn_review_journey -> {
                val intent = Intent(applicationContext, ReviewMeditationActivity::class.java)
                intent.putExtra("journey", true)
                intent.putExtra("cover", this.intent.extras!!.getString("link"))
                intent.putExtra("title", this.intent.extras!!.getString("title"))
                intent.putExtra("id_program", this.intent.extras!!.getString("journey"))
                // Request code 1 is the value onActivityResult checks before forwarding the review
                // result.
                startActivityForResult(intent, 1)
            }
        }
    }

    /**
     * super is not called, so the back key always ends the screen with the "wantJourney" result
     * instead of a plain cancel.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("wantJourney", true)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a review that returns OK with "wantJourney" closes this screen as well,
                // passing the flag on. Any other result leaves it open.
                if (data != null && data.extras != null && data.hasExtra("wantJourney")) {
                    val intent = Intent()
                    intent.putExtra("wantJourney", true)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    override fun showProgressDialog(show: Boolean) {
        if (show) showDialog() else hideDialog()
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun setupJourneySurat(data: JourneySurat.DataResult) {
        tv_pesan.text = data.message
        tv_name.text = data.journey.creator
        tv_desc.text = data.journey.creatorRole
        Glide.with(applicationContext).load(data.journey.creatorImageLink).into(img_pp)

    }

    private fun shareImageUri() {

        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())

        val ln_main = findViewById<View>(R.id.ln_message) as LinearLayout
        ln_main.isDrawingCacheEnabled = true
        ln_main.buildDrawingCache()
        // The bitmap comes from the drawing cache of ln_message, so only that layout, as currently
        // drawn, is shared.
        val bitmap = ln_main.drawingCache
        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val pathofBmp = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).toString()
        val dir = File(pathofBmp)
        dir.mkdirs()
        // The name is IMG_ plus the current time in milliseconds, for example IMG_1700000000000.png.
        // If that file already exists it is not rewritten, and the older image is shared.
        val fileName = "IMG_" + System.currentTimeMillis() + ".png"
        val f = File(dir, fileName)
        // A failed write shows a toast and returns before any share intent is sent.
        if (!f.exists()) {
            try {
                FileOutputStream(f).use { fos ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                    fos.flush()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Helper.showToast(applicationContext, "File tidak ditemukan")
                return
            }
        }
        try {
            val share = Intent(Intent.ACTION_SEND)
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f))
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            share.type = "image/*"
            // Starting the share intent can throw, for instance when no app handles images. That
            // case gets the same toast.
            startActivity(share)
        } catch (e: Exception) {
            e.printStackTrace()
            Helper.showToast(applicationContext, "File tidak ditemukan")
        }
    }

    override fun onResume() {
        super.onResume()
        btn_share.visibility = View.VISIBLE
        iv_surat.visibility = View.GONE
    }


}
