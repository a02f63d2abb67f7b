/*
 * Closing screen of a journal: onMain reads the parcelled "journal" extra, fills the title, page
 * count, banner and closing text from it, and logs one analytics event. Both ways out end in
 * onBackPressed, which sets RESULT_OK with a flag chosen by whether the "journey" extra is
 * present. The review path reaches it only after ReviewJournalActivity returns RESULT_OK for
 * request 1.
 */
package nozero.apps1.ui.journal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.pixplicity.easyprefs.library.Prefs
import java.util.Locale
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.journal.JournalIndex
import nozero.apps1.ui.review.ReviewJournalActivity
import nozero.apps1.utils.Helper

/**
 * Shown after the last page of a journal is saved. Leaving returns "wantJourney" when the journal
 * was opened from a journey ("journey" extra) and "wantJournal" otherwise; the review button opens
 * the journal review first.
 */
class FinishJournalActivity : BaseActivity(), View.OnClickListener {

    /**
     * Stays null when no "journal" extra is passed; every read below goes through ?..
     */
    private var selectedJournal: JournalIndex.DataResult? = null

    override fun getLayout(): Int = R.layout.activity_finish_journal

    override fun onMain(savedInstanceState: Bundle?) {
        selectedJournal = intent.extras?.getParcelable("journal")

        findViewById<TextView>(R.id.tv_title).text = selectedJournal?.title
        findViewById<TextView>(R.id.tv_page).text = "Journal \u2022 ${selectedJournal?.totalPages} Halaman"
        Glide.with(applicationContext).load(selectedJournal?.bannerLink)
            .into(findViewById<ImageView>(R.id.iv_journal))
        // Members get the wording with "kamu", others the one with "Anda"; the message is
        // otherwise the same.
        findViewById<TextView>(R.id.tv_desc).text = if (Prefs.getBoolean("is_member", false))
            "Kamu telah menyelesaikan journal ini. Catatanmu tersimpan di Catatan Journal."
        else "Anda telah menyelesaikan journal ini. Catatan Anda tersimpan di Catatan Journal."

        findViewById<Button>(R.id.btn_next).setOnClickListener(this)
        findViewById<Button>(R.id.btn_review).setOnClickListener(this)

        // The event key is the name lowercased with spaces turned into underscores, e.g. title
        // "Self Love" gives "finish_journal_self_love".
        val eventName = "Finish Journal ${selectedJournal?.title}"
        Helper.logFirebaseEvent(applicationContext, eventName.lowercase(Locale.getDefault()).replace(" ", "_"), eventName)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_next -> onBackPressed()
            R.id.btn_review -> {
                val intent = Intent(this, ReviewJournalActivity::class.java)
                intent.putExtra("title", selectedJournal?.title)
                intent.putExtra("cover", selectedJournal?.bannerLink)
                intent.putExtra("total_pages", "${selectedJournal?.totalPages}")
                // Tells the review screen whether the journal came from a journey, using the same
                // test as onBackPressed.
                intent.putExtra("source", if (getIntent().hasExtra("journey")) "journey" else "journal")
                startActivityForResult(intent, 1)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A review that ends with RESULT_OK closes this screen too, carrying the same wantJourney
        // or wantJournal result back.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) onBackPressed()
    }

    override fun onBackPressed() {
        val result = Intent()
        if (intent.hasExtra("journey")) result.putExtra("wantJourney", true)
        else result.putExtra("wantJournal", true)
        setResult(Activity.RESULT_OK, result)
        finish()
    }
}
