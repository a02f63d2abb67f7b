/*
 * Screen with three horizontal lists, filled by RecommendationAllPresenter: mood recommendations,
 * sleep recommendations and mood journals. It returns the user's pick to the calling activity as a
 * result. onMain must create the presenter and run initUI before the three requests, because the
 * view callbacks write into the lists and adapters that initUI creates. The sleep and journal
 * sections are hidden unless their callback receives a non-empty list. Tapping an item puts
 * identifying extras into a RESULT_OK intent and finishes, so the caller opens the content.
 */
package nozero.apps1.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pixplicity.easyprefs.library.Prefs

import java.util.Locale

import kotlinx.android.synthetic.main.activity_recommendation_all.*

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.journal.JournalIndex
import nozero.apps1.data.model.view.Meditation
import nozero.apps1.ui.home.adapter.JournalAdapter
import nozero.apps1.ui.mood.adapter.RekomMoodAdapter
import nozero.apps1.utils.Helper

class RecommendationAllActivity : BaseActivity(), RecommendationAllContract.View, RekomMoodAdapter.Onclick, JournalAdapter.Onclick, View.OnClickListener {
    private lateinit var recommendationAllPresenter: RecommendationAllPresenter;
    private lateinit var rekomAdapter: RekomMoodAdapter
    private lateinit var lelapAdapter: RekomMoodAdapter
    private lateinit var rekomList: ArrayList<Meditation>
    private lateinit var lelapList: ArrayList<Meditation>
    private lateinit var journalList: ArrayList<JournalIndex.DataResult>
    private lateinit var journalAdapter: JournalAdapter
    private lateinit var journalLayoutManager: LinearLayoutManager
    private lateinit var lelapLayoutManager: LinearLayoutManager
    private lateinit var horizontalLayoutManagaer2: LinearLayoutManager

    override fun getLayout(): Int {
        return R.layout.activity_recommendation_all
    }

    override fun onMain(savedInstanceState: Bundle?) {
        // This activity is passed as context, view and activity alike.
        recommendationAllPresenter = RecommendationAllPresenter(this, this, this);
        initUI();
        setOnClick();
        // false asks for mood recommendations and true for sleep ones, matching the sleep flag of
        // setupRekomMood.
        recommendationAllPresenter.getDataMood(false);
        recommendationAllPresenter.getDataMood(true);
        recommendationAllPresenter.getDataJournal();
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed();
            }
        }
    }

    private fun setOnClick() {
        btn_back.setOnClickListener(this);
    }

    private fun initUI() {
        // The title depends on the stored is_member flag, which is treated as false when it is
        // absent.
        tv_title.text = if (Prefs.getBoolean("is_member", false)) "Rekomendasi Untukmu" else "Rekomendasi Untuk Anda"
        rekomList = ArrayList();
        lelapList = ArrayList();
        journalList = ArrayList();
        // The two RekomMoodAdapter instances differ in their boolean argument (false here, true
        // for sleep), and their source values tell the two lists apart.
        rekomAdapter = RekomMoodAdapter(rekomList, false, this, this)
        rekomAdapter.source = "rekomendasi_mood"
        Helper.setRecycleViewHorizontal2(recycle_rekom, this);
        recycle_rekom.adapter = rekomAdapter
        // Kept in a field because getLastVisibleItemPosition2 queries it for the scroll listener.
        // It is assigned after the helper call, so it is the manager the list ends up using.
        horizontalLayoutManagaer2 = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recycle_rekom.layoutManager = horizontalLayoutManagaer2
        lelapAdapter = RekomMoodAdapter(lelapList, true, this, this)
        lelapAdapter.source = "rekomendasi_lelap"
        Helper.setRecycleViewHorizontal2(recycle_lelap, this);
        recycle_lelap.adapter = lelapAdapter
        lelapLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recycle_lelap.layoutManager = lelapLayoutManager;
        journalAdapter = JournalAdapter(journalList, this, this);
        Helper.setRecycleViewHorizontal2(recycle_journal, this);
        recycle_journal.adapter = journalAdapter;
        journalLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recycle_journal.layoutManager = journalLayoutManager;
    }

    /**
     * Any exception from showing or hiding the dialog is caught and printed rather than propagated
     * to the caller.
     */
    override fun showProgressDialog(show: Boolean) {
        try {
            if (show) {
                showDialog();
            } else {
                hideDialog();
            }
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog();

    }

    /**
     * With sleep true, the sleep section is hidden first and shown again only for non-empty data.
     * An empty list returns without touching either list, so earlier items remain. Non-empty data
     * replaces the list contents rather than appending.
     */
    override fun setupRekomMood(data: List<Meditation>, sleep: Boolean) {
        if (sleep) ln_lelap.visibility = View.GONE
        if (data.isNotEmpty()) {
            if (!sleep) {
                if (data.isNotEmpty()) {
                    layout_rekom.visibility = View.VISIBLE;
                } else {
                    layout_rekom.visibility = View.GONE;
                }
                rekomList.clear();
                rekomList.addAll(data);
                if (Helper.isLog()) {
                    Log.e("tag", "========== noted: rekom size " + rekomList.size);
                }
                rekomAdapter.notifyDataSetChanged();
                // The scroll listener is attached only when more than two mood items arrive; for
                // example, three items attach it and two do not.
                if (rekomList.size > 2) {
                    setRecyclerViewScrollListener2();
                }
            } else {
                if (data.isNotEmpty()) {
                    ln_lelap.visibility = View.VISIBLE;
                } else {
                    ln_lelap.visibility = View.GONE;
                }
                lelapList.clear();
                lelapList.addAll(data);
                if (Helper.isLog()) {
                    Log.e("tag", "========== noted: lelap size " + lelapList.size);
                }
                lelapAdapter.notifyDataSetChanged();
            }
        }
    }

    private lateinit var scrollListener2: RecyclerView.OnScrollListener;

    /**
     * Returns the index of the last visible mood item, or RecyclerView.NO_POSITION (-1) when no
     * item is visible.
     */
    private fun getLastVisibleItemPosition2(): Int {
        return horizontalLayoutManagaer2.findLastVisibleItemPosition()
    }

    // Logs analytics events on the first scroll of the recommendation list and when its end is reached
    private fun setRecyclerViewScrollListener2() {
        // The listener captures isScroll, so the begin event fires once per listener, on its first
        // scroll-state change.
        var isScroll = false
        scrollListener2 = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val totalItemCount = recyclerView.layoutManager?.itemCount
                // The end is reached when the last visible index plus one equals the item count,
                // for example index 4 of 5 items. The listener then removes itself, so the end
                // event fires at most once per listener.
                if (totalItemCount == getLastVisibleItemPosition2() + 1) {
                    Helper.logFirebaseEvent(this@RecommendationAllActivity, "end_scroll_pilihan_terbaik", "End Scroll Pilihan Terbaik")
                    if (recycle_rekom != null) recycle_rekom.removeOnScrollListener(scrollListener2)
                }
                if (isScroll.not()) {
                    Helper.logFirebaseEvent(this@RecommendationAllActivity, "begin_scroll_pilihan_terbaik", "Begin Scroll Pilihan Terbaik")
                    isScroll = true
                }
            }
        }
        recycle_rekom.addOnScrollListener(scrollListener2)
    }

    /**
     * Journal items are appended rather than replaced, so repeated calls make the list grow. An
     * empty list keeps the section hidden.
     */
    override fun setupMoodJournal(list: List<JournalIndex.DataResult>) {
        ln_journal.visibility = View.GONE;
        if (list.isNotEmpty()) {
            ln_journal.visibility = View.VISIBLE;
            list.forEach { journalList.add(it) };
            journalAdapter.notifyDataSetChanged();
        } else {
            ln_journal.visibility = View.GONE;
        }
    }

    /**
     * Returns the chosen journal to the caller as wantJournal together with its category and id,
     * then closes the screen.
     */
    override fun OnClick(rekom: JournalIndex.DataResult, view: View) {
        val intent = Intent();
        intent.putExtra("wantJournal", true);
        intent.putExtra("categoryId", rekom.categoryId);
        intent.putExtra("id", rekom.id);
        setResult(Activity.RESULT_OK, intent)
        finish();
    }

    /**
     * The event name is the text lowercased in the default locale with spaces replaced by
     * underscores. For example, the title "Calm Mind" gives "rekomendasi_mood_calm_mind". The ids
     * are sent as strings by concatenating them with an empty string.
     */
    override fun OnClick(rekom: Meditation, view: View, source: String) {
        Helper.logFirebaseEvent(this, "Rekomendasi Mood ${rekom.title}".lowercase(Locale.getDefault()).replace(" ", "_"), "Rekomendasi Mood ${rekom.title}");
        val intent = Intent();
        intent.putExtra("wantMood", true);
        intent.putExtra("meditasiId", "" + rekom.id);
        intent.putExtra("categoryId", "" + rekom.categoryId);
        intent.putExtra("source", source);
        setResult(Activity.RESULT_OK, intent)
        finish();
    }
}
