/*
 * Groups finished journey history entries under date headers: each header row filters dataList to
 * entries whose formatted updatedAt equals the header text and whose progressStatus is "done",
 * then shows them in a nested SubHistoryJourneyAdapter. Taps on nested items come back to this
 * adapter, which logs an analytics event and opens the detail screen.
 */
package nozero.apps1.ui.journey.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList
import java.util.Locale

import kotlinx.android.synthetic.main.item_journal_date.view.*

import nozero.apps1.R
import nozero.apps1.data.model.journey.JourneyHistory
import nozero.apps1.ui.journey.DetailHistoryJourneyActivity
import nozero.apps1.utils.Helper

class HistoryJourneyAdapter(
    private val mModelList: List<String>,
    val dataList: List<JourneyHistory.DataResult>,
    val activity: Activity,

) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SubHistoryJourneyAdapter.OnClick {

    /**
     * Reassigned on every bind, so it holds only the adapter of the most recently bound row.
     */
    private lateinit var subHistoryJourneyAdapter: SubHistoryJourneyAdapter

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val modelView = LayoutInflater.from(parent.context).inflate(R.layout.item_journal_date, parent, false)
        return ModelHolder(modelView)
    }

    override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
        (h as ModelHolder).bind(mModelList[position])
    }

    override fun getItemCount(): Int {
        return mModelList.size
    }


    override fun onClickJourney(v: View, data: JourneyHistory.DataResult, position: Int) {
        // The event value is the lowercased title with spaces replaced by underscores, e.g.
        // "Morning Walk" becomes "morning_walk".
        Helper.sendAmplitude(activity,"view_history_journey", "topic_name", data.journey.title.toLowerCase(Locale.getDefault()).replace(" ","_"))
        val intent = Intent(activity, DetailHistoryJourneyActivity::class.java)
        intent.putExtra("journey", data.id)
        // The detail activity gets request code 1 and the history entry id under the "journey"
        // extra.
        activity.startActivityForResult(intent, 1)
    }

    inner class ModelHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun bind(time: String){
            itemView.tv_date.text = time
            val list = ArrayList<JourneyHistory.DataResult>()

            // Every bind scans the whole dataList, so a header with no matching done entry shows
            // an empty nested list.
            for (i in dataList) {
                var date = Helper.formatDate(i.updatedAt);
                if (time == date &&  i.progressStatus == "done") list.add(i)
            }
            subHistoryJourneyAdapter = SubHistoryJourneyAdapter(list, this@HistoryJourneyAdapter)
            Helper.setRecycleViewVertical(itemView.recycle_sub_history, itemView.context)
            itemView.recycle_sub_history.adapter = subHistoryJourneyAdapter
            subHistoryJourneyAdapter.notifyDataSetChanged()
        }
    }
}
