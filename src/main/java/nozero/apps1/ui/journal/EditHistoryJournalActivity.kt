/*
 * Loads the reactions already recorded for a finished journal and lets the user edit them in a
 * list. Changes are sent back through EditHistoryJournalPresenter. onMain creates the presenter
 * first, then asks it for the history by journalId. The presenter answers through the contract's
 * View methods: setupHistory fills editReactionList and successEditHistory closes the screen. The
 * adapter receives that same list object, which the save button later validates and sends, so the
 * list is shared state between display and submission.
 */
package nozero.apps1.ui.journal

import android.annotation.SuppressLint
import android.app.Activity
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
import java.text.SimpleDateFormat
import java.util.TimeZone
import kotlinx.android.synthetic.main.activity_edit_history_journal.*
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.journal.JournalEditReaction
import nozero.apps1.data.model.journal.JournalFinishReaction
import nozero.apps1.data.model.journal.JournalIndex
import nozero.apps1.ui.journal.adapter.EditReactionAdapter
import nozero.apps1.utils.Helper

class EditHistoryJournalActivity : BaseActivity(), View.OnClickListener, EditHistoryJournalContract.View {

    private lateinit var editHistoryJournalPresenter: EditHistoryJournalPresenter
    private lateinit var editReactionAdapter: EditReactionAdapter

    private var selectedJournal: JournalIndex.DataResult? = null
    private var journalId: String? = null
    /**
     * Single list instance shared with EditReactionAdapter. setupHistory clears and refills it
     * instead of replacing it, so the adapter's reference stays valid.
     */
    private val editReactionList = arrayListOf<JournalFinishReaction.Data.Detail>()

    override fun getLayout(): Int = R.layout.activity_edit_history_journal

    @SuppressLint("SetTextI18n")
    override fun onMain(savedInstanceState: Bundle?) {
        editHistoryJournalPresenter = EditHistoryJournalPresenter(this, this, this)
        journalId = intent.extras?.getString("journalId")
        selectedJournal = intent.extras?.getParcelable("journal")

        // The history is only requested when a journalId extra exists. Otherwise the list stays
        // empty and the shimmer is never hidden.
        journalId?.let { editHistoryJournalPresenter.getHistoryFinishReaction(it) }

        Helper.setStatusBar(this, Color.parseColor(selectedJournal?.color))

        // Reads the "date" extra as a timestamp with milliseconds and literal T and Z markers,
        // interpreted in UTC. It is parsed twice below, once for the full date and once for the
        // hour.
        @SuppressLint("SimpleDateFormat") val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")

        tv_date.text = "Ditulis pada ${Helper.getFullDateFromDate2(dateFormat.parse(intent.extras?.getString("date")))} pukul ${Helper.getHourFromDate(dateFormat.parse(intent.extras?.getString("date")))}"
        tv_title.text = selectedJournal?.title

        Glide.with(applicationContext).asBitmap()
                .load(selectedJournal?.bannerLink)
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

        setOnClick()
    }


    private fun setOnClick() {
        btn_back.setOnClickListener(this)
        btn_save.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> onBackPressed()
            R.id.btn_save -> {
                // Save is allowed only if every detail has a non-empty reactions list and every
                // reaction text is non-null and non-blank. One failing entry blocks the whole
                // submission.
                var isReadyToSend = true
                editReactionList.forEach {
                    if (!it.reactions.isNullOrEmpty()) {
                        it.reactions.forEach { reaction ->
                            if (reaction.reaction == null || reaction.reaction == "")
                                isReadyToSend = false
                        }
                    } else
                        isReadyToSend = false
                }

                if (isReadyToSend)
                    editHistoryJournalPresenter.editHistoryReaction(editReactionList)
                else
                    Helper.showToast(applicationContext, "Lengkapi data yang akan di edit")
            }
        }
    }

    /**
     * Maps the presenter's loading state onto the base activity's dialog helpers.
     */
    override fun showProgressDialog(show: Boolean) = if (show) showDialog() else hideDialog()
    override fun showInternetDialog() = showConnectionFailedDialog()

    override fun setupHistory(data: JournalFinishReaction.Data) {
        shimmer_reaction.visibility = View.GONE
        editReactionList.clear()
        // The save button is restyled and enabled only when details exist. The adapter needs the
        // response's userId, which is asserted non-null.
        when {
            !data.details.isNullOrEmpty() -> {
                btn_save.setBackgroundResource(R.drawable.bg_button_secondary)
                btn_save.isEnabled = true
                editReactionList.addAll(data.details)

                editReactionAdapter = EditReactionAdapter(editReactionList, data.userId!!)
                Helper.setRecycleViewVertical(recycle_reaction, this)
                recycle_reaction.adapter = editReactionAdapter
                editReactionAdapter.notifyDataSetChanged()
            }
            else -> recycle_reaction.visibility = View.GONE
        }
    }

    /**
     * Reports "isEdited" with RESULT_OK so the caller can refresh, then closes.
     */
    override fun successEditHistory(data: JournalEditReaction) {
        val intent = Intent()
        intent.putExtra("isEdited", true)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
