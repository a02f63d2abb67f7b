/*
 * Lists the user's finished journeys, grouped by their update dates. onMain builds the presenter
 * and at once asks it for the history. The presenter answers through setupHistory, which hides the
 * loading shimmer, collects the distinct dates of items marked "done", and hands both the dates
 * and the full list to the adapter. An empty list, or one with no done items, shows the no-data
 * view instead. Both buttons only go back.
 */
package nozero.apps1.ui.journey

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.journey.JourneyHistory
import nozero.apps1.data.model.journey.JourneyHistory3
import nozero.apps1.ui.journey.adapter.HistoryJourneyAdapter
import nozero.apps1.utils.Helper

class HistoryJourneyActivity : BaseActivity(), View.OnClickListener, HistoryJourneyContract.View {

    /**
     * Set in onMain before the first request, so every presenter callback finds it initialised.
     */
    private lateinit var historyJourneyPresenter: HistoryJourneyPresenter
    /**
     * Only assigned when at least one done date exists, so it stays uninitialised on the no-data
     * paths.
     */
    private lateinit var historyJourneyAdapter: HistoryJourneyAdapter

    override fun getLayout(): Int {
        return R.layout.activity_history_journey
    }

    override fun onMain(savedInstanceState: Bundle?) {
        setOnClick()
        // This activity is passed both as the view that receives results and as the Activity that
        // the presenter's dialogs need.
        historyJourneyPresenter = HistoryJourneyPresenter(applicationContext, this, this)
        historyJourneyPresenter.getHistoryIndex()
    }

    private fun setOnClick() {
        findViewById<Button>(R.id.btn_start).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btn_back).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        val id = v.id
        if(id == R.id.btn_start){
            onBackPressed()
        }
        else if(id == R.id.btn_back){
            onBackPressed()
        }
    }

    override fun showProgressDialog(show: Boolean) {
        if (show) {
            showDialog()
        } else {
            hideDialog()
        }
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun setupHistory(list: List<JourneyHistory.DataResult>) {
        // Hidden on every path, before deciding between the list and the no-data view.
        findViewById<LinearLayout>(R.id.shimmer_journey_history).visibility = View.GONE

        if (Helper.isLog()) Log.e("tag", "========== noted: data data $list")
        if (list.isNotEmpty()) {
            findViewById<RelativeLayout>(R.id.rv_no_data).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recycle_history).visibility = View.VISIBLE

            // Distinct update dates of finished journeys
            val list2: MutableList<String> = ArrayList()
            for (i in list.indices) {
                val mapped = list[i]
                val dateUpdated = Helper.formatDate(mapped.updatedAt)
                // Matching is on the formatted date string, so done items from the same formatted
                // day collapse into one entry, kept in first-seen order. Example: three done items
                // on two days give two entries, and a "pending" item adds none.
                if (!list2.contains(dateUpdated) && mapped.progressStatus == "done") {
                    list2.add(dateUpdated)
                }
            }
            // A non-empty response with no done items still ends in the no-data view.
            if (list2.size == 0) {
                findViewById<RelativeLayout>(R.id.rv_no_data).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recycle_history).visibility = View.GONE
            } else {
                // The adapter gets the whole response list, including items that are not done,
                // next to the date list.
                historyJourneyAdapter = HistoryJourneyAdapter(list2, list, this)
                Helper.setRecycleViewVertical(findViewById<RecyclerView>(R.id.recycle_history), applicationContext)
                findViewById<RecyclerView>(R.id.recycle_history).adapter = historyJourneyAdapter
                historyJourneyAdapter.notifyDataSetChanged()
            }

        }
        else {
            findViewById<RelativeLayout>(R.id.rv_no_data).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recycle_history).visibility = View.GONE
        }
    }

    /**
     * Intentionally a no-op, so detail results delivered to this view are discarded.
     */
    override fun setupDetail(list: List<JourneyHistory3.DataActs>) {

    }
}
