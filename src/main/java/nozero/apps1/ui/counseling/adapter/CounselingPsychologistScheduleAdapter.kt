/*
 * Lays out the hour slots of one schedule and decides which of them can be picked. Each slot is
 * drawn as selected, open or disabled from its isSelected flag, its status, whether its hour has
 * passed and the schedule's isAvailable. Taps on open slots go to OnClick together with the slot's
 * schedule. hoursAvailable is read directly, so it must be set before the grid lays out, as the
 * psychologist adapter's bind does.
 */
package nozero.apps1.ui.counseling.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_psychologist_counseling_plus_schedule.view.*

import nozero.apps1.R
import nozero.apps1.data.model.counseling.CounselingPsychologistResponse

/**
 * items is one schedule; the slots come from its hoursAvailable.
 */
class CounselingPsychologistScheduleAdapter(private val items: CounselingPsychologistResponse.Data.DataSchedule, mOnClick: OnClick): RecyclerView.Adapter<CounselingPsychologistScheduleAdapter.ViewHolder>() {

    var onClick: OnClick? = mOnClick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_psychologist_counseling_plus_schedule, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items.hoursAvailable!![position], items.isAvailable)
    }

    /**
     * Throws if hoursAvailable is null.
     */
    override fun getItemCount(): Int = items.hoursAvailable!!.size

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bind(item: CounselingPsychologistResponse.Data.DataSchedule.Hour, isAvailable: Boolean?){
            // Selection is checked first, so a selected slot shows the blue style whatever its
            // status.
            if(item.isSelected){
                itemView.tv_time.setTextColor(itemView.resources.getColor(R.color.colorWhite))
                itemView.layout_time.background = itemView?.resources?.getDrawable(R.drawable.rounded_blue_primary)
            } else if(isAvailable == true) {
                if ((item.status == "available") && item?.isHourPassed == false) {
                    itemView.tv_time.setTextColor(itemView.resources.getColor(R.color.textColor))
                    itemView.layout_time.background = itemView?.resources?.getDrawable(R.drawable.rounded_border_grey)
                } else {
                    itemView.tv_time.setTextColor(itemView.resources.getColor(R.color.colorWhite))
                    itemView.layout_time.background = itemView?.resources?.getDrawable(R.drawable.rounded_disable)
                }
            } else {
                itemView.tv_time.setTextColor(itemView.resources.getColor(R.color.colorWhite))
                itemView.layout_time.background = itemView?.resources?.getDrawable(R.drawable.rounded_disable)
            }
            // Drops the last three characters, e.g. "09:00:00" shows as "09:00".
            itemView.tv_time.text = item.hour?.dropLast(3)
            itemView.setOnClickListener {
                // Uses the same test as the open style, so disabled slots ignore taps, while a
                // selected slot that is still open fires again.
                if(isAvailable == true) {
                    if ((item.status == "available") && item?.isHourPassed == false) {
                        onClick?.let { click ->
                            click.onClickChoose(itemView, item, items)
                        }
                    }
                }
            }
        }

    }

    interface OnClick{
        fun onClickChoose(v: View, data: CounselingPsychologistResponse.Data.DataSchedule.Hour, dataParent: CounselingPsychologistResponse.Data.DataSchedule)
    }

}
