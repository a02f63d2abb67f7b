/*
 * Shows a two-column grid of journal entries that RecentJournalAllPresenter fetches and this
 * activity filters before display. onMain builds the presenter and starts the fetch. The presenter
 * later calls back into the View methods to toggle the progress dialog and to pass the list to
 * setupRecentJournal, which refills recentJournalAllList and rebuilds the adapter. Tapping a grid
 * item opens DetailJournalActivity with that entry.
 */
package nozero.apps1.ui.journal

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pixplicity.easyprefs.library.Prefs
import kotlinx.android.synthetic.main.activity_recent_journal_all.*
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.journal.JournalIndex
import nozero.apps1.ui.journal.adapter.RecentJournalAllAdapter
import nozero.apps1.utils.Helper

class RecentJournalAllActivity : BaseActivity(), View.OnClickListener, RecentJournalAllContract.View,
    RecentJournalAllAdapter.Onclick {

    private lateinit var recentJournalAllPresenter: RecentJournalAllPresenter
    private lateinit var recentJournalAllAdapter: RecentJournalAllAdapter

    /**
     * Backing list for the adapter; setupRecentJournal clears and refills it on every delivery, so
     * results from repeated fetches never pile up.
     */
    private var recentJournalAllList: MutableList<JournalIndex.DataResult>? = arrayListOf()

    override fun getLayout(): Int {
        return R.layout.activity_recent_journal_all
    }

    override fun onMain(savedInstanceState: Bundle?) {
        Helper.setStatusBar(this@RecentJournalAllActivity, resources.getColor(R.color.colorWhite))

        setOnClick()

        // The activity is passed as both view and activity. The request is only enqueued here, so
        // initUI runs before any result arrives.
        recentJournalAllPresenter = RecentJournalAllPresenter(applicationContext, this, this@RecentJournalAllActivity)
        recentJournalAllPresenter.getRecentJournal()

        initUI()
    }

    private fun initUI() {
        if (Prefs.getBoolean("is_member", false)) {
            tv_title.text = "Lanjutkan Journalmu"
        } else {
            tv_title.text = "Lanjutkan Journal"
        }
    }

    private fun setOnClick() {
        btn_back.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> onBackPressed()
        }
    }

    override fun showProgressDialog(show: Boolean) {
        // Errors from showing or hiding the dialog are caught and only printed, so they never
        // interrupt the screen.
        try {
            if (show) {
                showDialog()
            } else {
                hideDialog()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun setupRecentJournal(data: MutableList<JournalIndex.DataResult>) {

        recentJournalAllList?.clear()

        if (data.isNotEmpty()) {

            // Entries are visited in ascending totalHistory order. One is kept only when
            // totalHistory is above zero, is not an exact multiple of totalPages, and status is
            // "p". With totalPages 10, a totalHistory of 3 or 13 is kept, while 0 or 10 is
            // dropped.
            for (journal in data.sortedBy { it.totalHistory }) {
                if ((journal.totalHistory ?: 0) > 0) {
                    if ((journal.totalHistory ?: 0) % journal.totalPages!! > 0) {
                        if (journal.status == "p")
                            recentJournalAllList?.add(journal)
                    }
                }
            }

        }

        // A new adapter and grid layout manager are set up on every delivery, both over the same
        // list instance.
        recentJournalAllAdapter = RecentJournalAllAdapter(recentJournalAllList!!, this)
        rv_recent_journal.layoutManager = GridLayoutManager(rv_recent_journal.context, 2, RecyclerView.VERTICAL, false)
        rv_recent_journal.itemAnimator = DefaultItemAnimator()
        rv_recent_journal.isNestedScrollingEnabled = false
        rv_recent_journal.adapter = recentJournalAllAdapter
        recentJournalAllAdapter.notifyDataSetChanged()
    }

    override fun OnClick(recent: JournalIndex.DataResult, view: View) {
        startActivityForResult(Intent(this@RecentJournalAllActivity, DetailJournalActivity::class.java).putExtra("journal", recent), 1)
    }

}
