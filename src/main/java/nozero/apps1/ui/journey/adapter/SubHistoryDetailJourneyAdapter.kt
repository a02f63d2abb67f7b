/*
 * Shows the activity points of one journey day: each row marks an entry as done or failed with an
 * icon, titles it with the content type text and shows the activity title underneath only when
 * that title is non-empty.
 */
package nozero.apps1.ui.journey.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_detail_journey_history_point.view.*

import nozero.apps1.R
import nozero.apps1.data.model.journey.JourneyProgress

class SubHistoryDetailJourneyAdapter(
        private val mModelList: List<JourneyProgress.DataDetails>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val modelView = LayoutInflater.from(parent.context).inflate(R.layout.item_detail_journey_history_point, parent, false)
        return ModelHolder(modelView)
    }

    override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
        (h as ModelHolder).bind(mModelList[position])
    }

    override fun getItemCount(): Int {
        return mModelList.size
    }

    // Binding the ModelView Layout
    inner class ModelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(data: JourneyProgress.DataDetails) {
            // Both branches set the icon because a recycled row would otherwise keep the previous
            // entry's icon.
            if (data.done) {
                itemView.img_done.setImageDrawable(itemView.resources.getDrawable(R.drawable.custom_activ_radiobutton))

            }else{
                itemView.img_done.setImageDrawable(itemView.resources.getDrawable(R.drawable.ic_fail))
            }
            itemView.tv_title.text = data.actdetail.content.typeText
            itemView.tv_desc.text = data.actdetail.title
            // Visibility is set in both cases for the same recycling reason; an empty title
            // collapses the line with GONE instead of leaving a blank gap.
            if (itemView.tv_desc.text.toString().isEmpty())
                itemView.tv_desc.visibility = View.GONE
            else
                itemView.tv_desc.visibility = View.VISIBLE

        }
    }
}
