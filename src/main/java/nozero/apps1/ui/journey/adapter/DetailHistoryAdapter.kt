/*
 * Shows one row per history day with a header made of the day number and the formatted createdAt
 * date. Each row also shows a done/total checklist count and a nested vertical list of that day's
 * details, bound by a new SubHistoryDetailJourneyAdapter.
 */
package nozero.apps1.ui.journey.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import nozero.apps1.R
import nozero.apps1.data.model.journey.JourneyHistory3
import nozero.apps1.utils.Helper

class DetailHistoryAdapter(
    private val mModelList: List<JourneyHistory3.DataActs>,
    val activity: Activity
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This one field is replaced on every bind, so it holds only the adapter of the most recently
     * bound row.
     */
    private lateinit var subHistoryDetailJourneyAdapter: SubHistoryDetailJourneyAdapter

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_detail_journey_history, parent, false)
        return ModelHolder(view)
    }

    override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
        val holder = h as ModelHolder
        holder.bind(mModelList[position])
    }

    inner class ModelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: JourneyHistory3.DataActs) {
            itemView.findViewById<TextView>(R.id.tv_hari).text =
                "Hari ke-${position + 1} | ${Helper.getBuyDate3(item.createdAt)}"

            // The count covers only details with done true; 2 done out of 5 details shows "2/5".
            var countChecklis = 0
            item.details.forEach { details ->
                if (details.done) {
                    countChecklis++
                }
            }
            itemView.findViewById<TextView>(R.id.tv_centang).text = "$countChecklis/${item.details.size}"

            subHistoryDetailJourneyAdapter = SubHistoryDetailJourneyAdapter(item.details)
            // The layout manager and a new sub-adapter are set on every bind, so a recycled row
            // shows only the current item's details.
            Helper.setRecycleViewVertical(itemView.findViewById<RecyclerView>(R.id.rv_activity), itemView.context)
            itemView.findViewById<RecyclerView>(R.id.rv_activity).adapter = subHistoryDetailJourneyAdapter
            subHistoryDetailJourneyAdapter.notifyDataSetChanged()

        }


    }

    override fun getItemCount(): Int {
        return mModelList.size
    }

}
