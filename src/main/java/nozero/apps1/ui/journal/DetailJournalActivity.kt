/*
 * Shows the details of a journal passed in as the "journal" extra: its banner, text, and progress
 * on pages written. It then opens PageJournalActivity to start or continue the journal. onMain
 * must run setOnClick and read the extra before the click handlers can use selectedJournal.
 * Results from the page screen, and the back button, are passed up to the caller as "wantJournal"
 * or "wantJourney" flags with RESULT_OK.
 */
package nozero.apps1.ui.journal

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import kotlinx.android.synthetic.main.activity_detail_journal.*
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.journal.JournalIndex
import nozero.apps1.utils.Helper
import java.util.Locale

@Suppress("DEPRECATION")
class DetailJournalActivity : BaseActivity(), View.OnClickListener {

    /**
     * Parcelable journal read from the intent in onMain; onClick and onActivityResult depend on it
     * being set there.
     */
    private var selectedJournal: JournalIndex.DataResult? = null

    override fun getLayout(): Int = R.layout.activity_detail_journal

    @SuppressLint("SetTextI18n")
    override fun onMain(savedInstanceState: Bundle?) {
        setOnClick()
        selectedJournal = intent.extras?.getParcelable("journal")
        // Uses the journal's own colour string when present, otherwise the app's primary colour,
        // to tint the status bar.
        val color = if (selectedJournal?.color != null) Color.parseColor(selectedJournal?.color)
        else resources.getColor(R.color.colorPrimary)

        Helper.setStatusBar(this, color)

        // Loads the banner as a raw Bitmap without disk caching and sets it on iv_journal only
        // once loading finishes.
        Glide.with(applicationContext)
                .asBitmap().load(selectedJournal?.bannerLink)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        try {
                            iv_journal.setImageBitmap(resource)
                        } catch (e: OutOfMemoryError) {
                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                })

        tv_title.text = selectedJournal?.title
        tv_page.text = "Journal \u2022 ${selectedJournal?.totalPages} Halaman"
        tv_goal.text = selectedJournal?.goal
        tv_motivation.text = selectedJournal?.motivation

        btn_mulai.text = "Mulai Journal"
        // Progress shows only for a partly finished round of pages. For example, totalHistory 3
        // and totalPages 5 give "3/5", a bar at 60 and "Lanjutkan Journal (3/5)". With
        // totalHistory 5, 5 % 5 is 0, so the row stays hidden and the button keeps "Mulai
        // Journal".
        if (selectedJournal?.totalHistory != null && selectedJournal!!.totalHistory!! > 0
                && selectedJournal?.totalHistory!! % selectedJournal?.totalPages!! > 0) {
            ln_progress.visibility = View.VISIBLE
            tv_pb.text = "${selectedJournal?.totalHistory}/${selectedJournal?.totalPages}"
            pb_journal.progress = selectedJournal?.totalHistory!! * 100 / selectedJournal?.totalPages!!
            btn_mulai.text = "Lanjutkan Journal (${selectedJournal?.totalHistory!! % selectedJournal?.totalPages!!
                    }/${selectedJournal!!.totalPages})"
        }

        // The analytics key is the event name lowercased with spaces turned into underscores, e.g.
        // title "Daily Gratitude" gives "detail_journal_daily_gratitude".
        val eventName = "Detail Journal ${selectedJournal!!.title}"
        Helper.logFirebaseEvent(applicationContext, eventName.toLowerCase(Locale.getDefault()).replace(" ", "_"), eventName)
    }

    private fun setOnClick() {
        btn_back.setOnClickListener(this)
        btn_mulai.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> onBackPressed()
            R.id.btn_mulai -> {
                // Opens the page screen only when the journal has at least one detail entry.
                // Optional store, journey and source extras are copied through only when the
                // incoming intent has them.
                if (selectedJournal?.details?.size!! > 0) {
                    val intent = Intent(applicationContext, PageJournalActivity::class.java)
                    intent.putExtra("journal", selectedJournal)
                    if (getIntent().hasExtra("store"))
                        intent.putExtra("store", getIntent().extras!!.getString("store"))
                    if (getIntent().hasExtra("journey_day"))
                        intent.putExtra("journey_day", getIntent().extras!!.getInt("journey_day"))
                    if (getIntent().hasExtra("journey_name"))
                        intent.putExtra("journey_name", getIntent().extras!!.getString("journey_name"))
                    if (getIntent().hasExtra("source"))
                        intent.putExtra("source", getIntent().getStringExtra("source"))
                    // Request code 1 is the value onActivityResult checks to recognise this
                    // screen's result.
                    startActivityForResult(intent, 1)
                } else
                    Helper.showToast(applicationContext, "Gagal melanjutkan journal")
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Relays the page screen's outcome to this activity's caller. "wantJourney" also adds
        // "wantShowDone".
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.extras != null) {
            if (data.hasExtra("wantJournal")) {
                val intent = Intent()
                intent.putExtra("wantJournal", true)
                setResult(RESULT_OK, intent)
                finish()
            }
            if (data.hasExtra("wantJourney")) {
                val intent = Intent()
                intent.putExtra("wantJourney", true)
                intent.putExtra("wantShowDone", true)
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * Back always reports RESULT_OK with "wantJournal", so the caller handles it like a request to
     * return to the journal list.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("wantJournal", true)
        setResult(RESULT_OK, intent)
        finish()
    }

}
