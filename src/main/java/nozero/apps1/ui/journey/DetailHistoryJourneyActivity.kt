/*
 * Shows the list of activities of one past journey program. onMain wires the back button, creates
 * a HistoryJourneyPresenter that receives this activity as its view, reads the required "journey"
 * string extra and asks the presenter for that journey's detail. The presenter answers through the
 * contract callbacks: setupDetail fills the recycler, and showProgressDialog and
 * showInternetDialog map to the dialogs in BaseActivity.
 */
package nozero.apps1.ui.journey

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.journey.JourneyHistory
import nozero.apps1.data.model.journey.JourneyHistory3
import nozero.apps1.ui.journey.adapter.DetailHistoryAdapter
import nozero.apps1.utils.Helper

class DetailHistoryJourneyActivity : BaseActivity(), View.OnClickListener, HistoryJourneyContract.View {

    private lateinit var historyJourneyPresenter: HistoryJourneyPresenter
    private lateinit var historyAdapter: DetailHistoryAdapter

    override fun getLayout(): Int {
        return R.layout.activity_list
    }

    override fun onMain(savedInstanceState: Bundle?) {
        setOnClick()
        findViewById<TextView>(R.id.tv_title).text = "Detail Riwayat Program"

        historyJourneyPresenter = HistoryJourneyPresenter(applicationContext, this, this)

        val bundle = intent.extras
        // Both !! operators throw NullPointerException if the intent has no extras or no "journey"
        // key, so this screen needs that string extra to open.
        val journey = bundle!!.getString("journey")!!

        // The list appears only after the presenter calls setupDetail. Until then the recycler has
        // no adapter.
        historyJourneyPresenter.getHistoryDetail(journey)

    }

    private fun setOnClick() {
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when {
            v.id == R.id.btn_back -> {
                onBackPressed()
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

    override fun setupHistory(list: List<JourneyHistory.DataResult>) {
    }

    override fun setupDetail(list: List<JourneyHistory3.DataActs>) {
        // A new adapter is built on every call and replaces the old one. The lateinit field is
        // first set here, so nothing may read it before the first setupDetail.
        historyAdapter = DetailHistoryAdapter(list, this)
        Helper.setRecycleViewVertical(
            findViewById<RecyclerView>(R.id.recycle_list),
            applicationContext
        )

        // The layout helper runs before the adapter is attached, so the first bind already uses
        // that layout.
        findViewById<RecyclerView>(R.id.recycle_list).adapter = historyAdapter
        historyAdapter.notifyDataSetChanged()
    }
}
