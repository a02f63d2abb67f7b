/*
 * Lays out one psychologist's hour slots as tappable chips and reports a chosen slot together with
 * the whole schedule. In bind, each row's look comes from three inputs: the slot's own isSelected
 * flag, the schedule-wide isAvailable flag, and the slot's status and isHourPassed. Selection
 * state lives in the Hour objects, so to move the highlight the caller changes isSelected and then
 * refreshes the adapter.
 */
package nozero.apps1.ui.counseling.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import nozero.apps1.R
import nozero.apps1.data.model.counseling.CounselingPlusPsychologistSetScheduleResponse

class CounselingPsychologistSetScheduleAdapter(
    private val items: CounselingPlusPsychologistSetScheduleResponse.Data.PsychologSchedule,
    mOnClick: OnClick
) :
    RecyclerView.Adapter<CounselingPsychologistSetScheduleAdapter.ViewHolder>() {

    var onClick: OnClick? = mOnClick

    interface OnClick {
        fun onClickChoose(
            v: View,
            data: CounselingPlusPsychologistSetScheduleResponse.Data.PsychologSchedule.Hour,
            dataParent: CounselingPlusPsychologistSetScheduleResponse.Data.PsychologSchedule
        )
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            item: CounselingPlusPsychologistSetScheduleResponse.Data.PsychologSchedule.Hour,
            isAvailable: Boolean?
        ) {
            with(itemView) {
                // A selected slot is drawn highlighted whatever its status, so selection takes
                // priority over availability styling.
                if (item.isSelected) {
                    findViewById<TextView>(R.id.tv_time).setTextColor(
                        resources.getColor(R.color.colorWhite)
                    )

                    findViewById<ConstraintLayout>(R.id.layout_time).background =
                        resources.getDrawable(R.drawable.rounded_blue_primary)

                } else {
                    // isAvailable is nullable, and null is handled like false, which draws every
                    // slot disabled.
                    if (isAvailable == true) {
                        // Only a slot whose status is exactly "available" and whose hour has not
                        // passed gets the normal bordered look; for example, an "available" slot
                        // with isHourPassed true is drawn disabled.
                        if (item.status == "available" && !item.isHourPassed) {
                            findViewById<TextView>(R.id.tv_time).setTextColor(
                                resources.getColor(R.color.textColor)
                            )

                            findViewById<ConstraintLayout>(R.id.layout_time).background =
                                resources.getDrawable(R.drawable.rounded_border_grey)
                        } else {
                            findViewById<TextView>(R.id.tv_time).setTextColor(
                                resources.getColor(R.color.colorWhite)
                            )

                            findViewById<ConstraintLayout>(R.id.layout_time).background =
                                resources.getDrawable(R.drawable.rounded_disable)
                        }

                    } else {
                        findViewById<TextView>(R.id.tv_time).setTextColor(
                            resources.getColor(R.color.colorWhite)
                        )

                        findViewById<ConstraintLayout>(R.id.layout_time).background =
                            resources.getDrawable(R.drawable.rounded_disable)
                    }

                }

                // Drops the last three characters of the hour string, so a value such as
                // "14:30:00" shows as "14:30"; a string shorter than three characters becomes
                // empty.
                findViewById<TextView>(R.id.tv_time).text =
                    item.hour.dropLast(3)

                // A tap is reported only when the schedule is available, the slot status is
                // "available" and the hour has not passed, and other taps are ignored; isSelected
                // is not checked, so a selected slot can be chosen again.
                setOnClickListener {
                    if (isAvailable == true) {
                        if (item.status == "available") {
                            if (!item.isHourPassed) {
                                onClick?.onClickChoose(it, item, items)
                            }
                        }
                    }


                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_psychologist_counseling_plus_reschedule,
                parent,
                false
            )
        )
    }

    /**
     * Every row receives the same isAvailable value from the parent schedule.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items.hours[position], items.isAvailable)

    }

    /**
     * The row count equals the number of hour slots in the schedule.
     */
    override fun getItemCount(): Int {
        return items.hours.size
    }

}
