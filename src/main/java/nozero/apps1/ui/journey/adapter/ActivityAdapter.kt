/*
 * Binds each activity detail into a row that shows a gradient card, an icon loaded by Glide, a
 * title, a type text and a check indicator. Two public fields decide the check state, and both are
 * read at bind time, so they must be set before binding or followed by a refresh. timeActivity
 * picks the fail icon or the gray radio button by comparing its date with today's date. Any
 * progressList entry that matches the row and is done then switches the row to the primary-tinted
 * radio button. Row clicks are forwarded to onClick with the item.
 */
package nozero.apps1.ui.journey.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.util.Calendar
import java.util.Date

import nozero.apps1.R
import nozero.apps1.data.model.journey.JourneyActivity
import nozero.apps1.data.model.journey.JourneyProgress
import nozero.apps1.utils.Helper

class ActivityAdapter(private val mModelList: List<JourneyActivity.DataResult.Detail>, mOnClick: OnClick) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * When this is null or falls on a different day than today, every row starts with the fail
     * icon.
     */
    var timeActivity: Date? = null
    /**
     * An entry marks a row as done when its activityDetailId equals the row item's id and its done
     * flag is true.
     */
    var progressList: List<JourneyProgress.DataDetails>? = null
    var onClick: OnClick? = mOnClick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_journey_activity, parent, false)
        return ModelHolder(view)
    }

    override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
        val holder = h as ModelHolder
        holder.bind(mModelList[position])
    }

    inner class ModelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: JourneyActivity.DataResult.Detail) {
            // Both color and color2 must be strings that Color.parseColor accepts, such as
            // "#FF8800", or bind throws.
            itemView.findViewById<LinearLayout>(R.id.ln_activity).setBackgroundDrawable(GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(Color.parseColor(item.color), Color.parseColor(item.color2))
            ).apply {
                cornerRadius = 20f
            })

            Glide.with(itemView.context)
                .load(item.content?.iconLink)
                .into(itemView.findViewById<ImageView>(R.id.iv_activity))

            itemView.findViewById<TextView>(R.id.tv_title).text = item.content?.typeText
            itemView.findViewById<TextView>(R.id.tv_activity).text = item.title ?: ""

            var bcheck = false
            if (timeActivity != null) {
                val timeNow = Calendar.getInstance().time
                // The dates are compared as strings formatted by the same helper, so only a
                // matching formatted day counts; a timeActivity from yesterday gives the fail
                // icon.
                if (Helper.getFullDateFromDate3(timeNow) == Helper.getFullDateFromDate3(timeActivity!!)) {
                    bcheck = true
                }
            }
            if (!bcheck) {
                itemView.findViewById<ImageView>(R.id.img_check).setImageDrawable(itemView.resources.getDrawable(R.drawable.ic_fail))
            } else {
                itemView.findViewById<ImageView>(R.id.img_check).setImageDrawable(itemView.resources.getDrawable(R.drawable.custom_activ_radiobutton))
            }
            // The gray tint is set on every bind, which resets a recycled row before the progress
            // check recolors it.
            itemView.findViewById<ImageView>(R.id.img_check).imageTintList =
                ContextCompat.getColorStateList(itemView.context, R.color.colorGray)

            // A done entry overrides the date result, so a row can show the primary radio button
            // even when timeActivity is not today; repeated matches only reapply the same state.
            progressList?.let {
                it.forEach { pro ->
                    if (pro.activityDetailId == item.id && pro.done) {
                        itemView.findViewById<ImageView>(R.id.img_check).setImageDrawable(itemView.resources.getDrawable(R.drawable.custom_activ_radiobutton))
                        itemView.findViewById<ImageView>(R.id.img_check).imageTintList =
                            ContextCompat.getColorStateList(itemView.context, R.color.colorPrimary)
                    }
                }
            }

            itemView.setOnClickListener {
                // position here is the holder's own property, read when the click happens.
                onClick?.onClickJourney(this.itemView, item, position)
            }
        }
    }

    override fun getItemCount(): Int {
        return mModelList.size
    }

    interface OnClick {
        fun onClickJourney(v: View, data: JourneyActivity.DataResult.Detail, position: Int)
    }

}
