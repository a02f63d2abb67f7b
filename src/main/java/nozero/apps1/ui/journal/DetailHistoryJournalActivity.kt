/*
 * Shows one journal history entry from its intent extras: the date, id and parcelable journal give
 * the status bar colour, a formatted timestamp, the banner image and the title, while
 * DetailHistoryJournalPresenter loads reactions and performs deletion. The presenter reports back
 * through the Contract.View methods: setupHistory fills the reaction list, and
 * successDeleteHistory returns RESULT_OK with "isDeleted" to the caller and finishes. Edit opens
 * EditHistoryJournalActivity with the same three extras under request code 1. When that activity
 * returns RESULT_OK with "isEdited", the reactions are requested again.
 */
package nozero.apps1.ui.journal

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.facebook.shimmer.ShimmerFrameLayout
import com.pixplicity.easyprefs.library.Prefs

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import kotlinx.android.synthetic.main.activity_detail_history_journal.*

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.journal.JournalHistory
import nozero.apps1.data.model.journal.JournalIndex
import nozero.apps1.ui.journal.adapter.ReactionAdapter
import nozero.apps1.utils.Helper

class DetailHistoryJournalActivity : BaseActivity(), View.OnClickListener,
    DetailHistoryJournalContract.View {
    /**
     * Created in onMain; onClick and onActivityResult call it, so they depend on onMain having
     * already run.
     */
    private lateinit var journalPresenter: DetailHistoryJournalPresenter
    /**
     * When the "journalId" extra is absent this stays null, and every presenter request is
     * skipped.
     */
    private var journalId: String? = null
    private var journalDate: String? = null
    private var selectedJournal: JournalIndex.DataResult? = null

    override fun getLayout(): Int {
        return R.layout.activity_detail_history_journal
    }

    override fun onMain(savedInstanceState: Bundle?) {
        journalId = intent.extras?.getString("journalId")
        journalDate = intent.extras?.getString("date")
        selectedJournal = intent.extras?.getParcelable("journal")

        Helper.setStatusBar(this@DetailHistoryJournalActivity, Color.parseColor(selectedJournal?.color))
        // The trailing Z is quoted as a literal, so the pattern does not read it as a zone;
        // setting UTC makes the parsed digits count as UTC time before Helper formats them.
        val dateUTC = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        dateUTC.timeZone = TimeZone.getTimeZone("UTC")
        // journalDate is parsed twice, once for the date part and once for the hour part.
        val dateFromUTC = Helper.getFullDateFromDate2(dateUTC.parse(journalDate))
        val hourFromUTC = Helper.getHourFromDate(dateUTC.parse(journalDate))
        tv_date.text = "Ditulis pada $dateFromUTC pukul $hourFromUTC"

        // Loads the banner as a raw Bitmap into a CustomTarget and sets it on iv_journal by hand;
        // DiskCacheStrategy.NONE keeps the image out of Glide's disk cache.
        Glide.with(applicationContext)
            .asBitmap()
            .load(selectedJournal?.bannerLink)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // On OutOfMemoryError the bitmap is dropped and iv_journal keeps its previous
                    // content.
                    try {
                        iv_journal.setImageBitmap(resource)
                    } catch (e: OutOfMemoryError) {
                        // images too large to display are skipped
                    }
                }

                // Nothing happens when Glide clears the load, so iv_journal keeps the last bitmap
                // it was given.
                override fun onLoadCleared(placeholder: Drawable?) {

                }
            })
        tv_title.text = selectedJournal?.title

        setOnClick()
        // The activity is passed as both view and activity: the presenter sends screen callbacks
        // to it as the view and shows its dialogs through it as the activity.
        journalPresenter = DetailHistoryJournalPresenter(applicationContext, this, this)
        if (journalId != null) {
            journalPresenter.getHistoryReaction(journalId!!)
        }
        // Only spaces are replaced, so a title "Hari Baik" gives the event id
        // "history_jurnal_hari_baik"; a null title leaves "history_jurnal_".
        val eventName = "History Jurnal ${tv_title.text}"
        Helper.logFirebaseEvent(applicationContext, eventName.toLowerCase(Locale.getDefault()).replace(" ", "_"), eventName)
    }

    private fun setOnClick() {
        btn_back.setOnClickListener(this@DetailHistoryJournalActivity)
        btn_delete.setOnClickListener(this@DetailHistoryJournalActivity)
        btn_edit.setOnClickListener(this@DetailHistoryJournalActivity)
    }

    /**
     * Handles the three buttons registered in setOnClick.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> {
                onBackPressed()
            }

            R.id.btn_delete -> {
                // The dialog cannot be cancelled, so only Yes or No close it; the transparent
                // window background lets the custom layout's own shape show.
                val dialog = Dialog(this@DetailHistoryJournalActivity)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setCancelable(false)
                dialog.setContentView(R.layout.custom_dialog_yes_no_horizontal)
                dialog.window!!.setBackgroundDrawable(
                    ColorDrawable(
                        Color.TRANSPARENT)
                )

                val title: TextView = dialog.findViewById(R.id.tv_title)
                val desc: TextView = dialog.findViewById(R.id.tv_desc)
                val btnYes: Button = dialog.findViewById(R.id.btn_yes)
                val btnNo: Button = dialog.findViewById(R.id.btn_no)

                title.text = "Ingin menghapus journal ini?"
                // The "is_member" pref, read with a default of false, chooses between two wordings
                // of the description.
                if (Prefs.getBoolean("is_member", false))
                    desc.text = "Setelah journal terhapus, kamu tidak dapat mengakses journal ini lagi"
                else
                    desc.text = "Setelah journal terhapus, Anda tidak dapat mengakses journal ini lagi"
                btnYes.text = "Ya, Hapus"
                btnNo.text = "Batalkan"

                // The dialog closes right after the request is queued; the outcome arrives later
                // through successDeleteHistory or the presenter's error dialogs.
                btnYes.setOnClickListener {
                    if (journalId != null) {
                        journalPresenter.deleteHistory(journalId!!)
                    }
                    dialog.dismiss()
                }
                btnNo.setOnClickListener {
                    dialog.dismiss()
                }

                dialog.show()
            }

            R.id.btn_edit -> {
                val intent = Intent(this@DetailHistoryJournalActivity, EditHistoryJournalActivity::class.java)
                intent.putExtra("date", journalDate)
                intent.putExtra("journalId", journalId)
                intent.putExtra("journal", selectedJournal)
                // Request code 1 must match the check in onActivityResult, or the reload after an
                // edit does not happen.
                startActivityForResult(intent, 1)
            }
        }
    }

    override fun showProgressDialog(show: Boolean) {
        if (show)
            showDialog()
        else
            hideDialog()
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    /**
     * The shimmer placeholder is hidden first. A fresh adapter replaces the old one on each call,
     * which is how a reload after editing refreshes the list; null details set a null adapter and
     * leave the list empty.
     */
    override fun setupHistory(data: JournalHistory.Data) {
        shimmer_reaction.visibility = View.GONE

        val adapter = data.details?.let { ReactionAdapter(it) }
        Helper.setRecycleViewVertical(recycle_reaction, applicationContext)
        recycle_reaction.adapter = adapter
        adapter?.notifyDataSetChanged()
    }

    /**
     * Hands "isDeleted" back to the activity that started this screen, then closes it.
     */
    override fun successDeleteHistory() {
        val intent = Intent()
        intent.putExtra("isDeleted", true)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A reload needs all of these: request 1, RESULT_OK, non-null extras and an "isEdited"
        // key. Only the key's presence is checked, never its value.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data == null || data.extras == null)
                return
            if (data.hasExtra("isEdited")) {
                if (journalId != null) {
                    journalPresenter.getHistoryReaction(journalId!!)
                }
            }
        }
    }
}
