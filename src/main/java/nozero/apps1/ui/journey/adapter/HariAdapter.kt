/*
 * Binds one day bubble per date: each row shows its one-based index and formatted date, and is
 * either greyed out and untappable or coloured, tappable and filled with a progress bar. The bar
 * counts done entries from progressList for that row's date, and selectedDate picks the
 * highlighted row. Both are plain fields read only while binding, so changes to them show after
 * the rows are rebound.
 */
package nozero.apps1.ui.journey.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.Date
import java.util.LinkedHashMap

import kotlinx.android.synthetic.main.item_journey_hari.view.*

import nozero.apps1.R
import nozero.apps1.data.model.journey.JourneyProgress
import nozero.apps1.ui.journey.JourneyFragment
import nozero.apps1.utils.Helper

/**
 * Shows one bubble per date in `items`, compared against `today`. The fragment passed as mOnClick
 * implements OnClickHari and receives the taps.
 */
class HariAdapter(
    private val items: List<Date>,
    val mContext: Context?,
    mOnClick: JourneyFragment,
    val today: Date
) : RecyclerView.Adapter<HariAdapter.ViewHolder>() {
    /**
     * Adapter position of the highlighted bubble, compared with the row position in bind; nothing
     * here changes it, so whoever sets it must also refresh the rows for the highlight to move.
     */
    var selectedDate = 0
    /**
     * A row finds its entries only when a key equals Helper.getFullDateFromDate3 of the row's
     * date; while this is null every tappable bar stays empty.
     */
    var progressList: LinkedHashMap<String, List<JourneyProgress.DataDetails>>? = null
    private var context: Context? = mContext
    var onClick: OnClickHari? = mOnClick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_journey_hari, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Taken from the freshly inflated layout so bind can put the original bubble back after a
         * recycled holder showed the selected drawable.
         */
        private val defaultBubble = itemView.img_bubble.drawable
        fun bind(item: Date) {
            // Counts from one, so position 0 shows 1. The next lines reset text, colour, progress
            // and drawable because a recycled holder keeps whatever the previous date set.
            itemView.tv_center.text = "" + (position + 1)
            itemView.tv_tgl.text = Helper.getFullDateFromDate5(item)
            itemView.tv_tgl.setTextColor(itemView.resources.getColor(R.color.grayaf))
            itemView.pb_bubble.progress = 0
            itemView.img_bubble.setImageDrawable(defaultBubble)

            if (Helper.isLog()) Log.e("tag", "=========== noted: date date " + item + "========" + today + "=========" + Helper.isAfterDate(item, today))

            // A positive comparison result greys the row out and removes its click listener, so
            // that date cannot be tapped; a result of zero relabels the date as "Hari ini" below.
            if (Helper.isAfterDate(item, today)>0) {
                itemView.ln_button.setOnClickListener(null)
                itemView.tv_center.setTextColor(itemView.resources.getColor(R.color.grayaf))
                itemView.pb_bubble.backgroundTintList = ContextCompat.getColorStateList(
                    itemView.context,
                    R.color.colorGray7
                )
                itemView.img_bubble.imageTintList = ContextCompat.getColorStateList(
                    itemView.context,
                    R.color.graycard
                )
            } else {
                // Clearing the grey tint matters for holders recycled from a greyed-out row.
                itemView.pb_bubble.backgroundTintList = null
                itemView.img_bubble.imageTintList = null
                if (Helper.isAfterDate(item, today)==0) {
                    itemView.tv_tgl.text = "Hari ini"
                }
                itemView.img_bubble.imageTintList = ContextCompat.getColorStateList(
                    itemView.context,
                    R.color.hariJourney
                )
                itemView.tv_center.setTextColor(itemView.resources.getColor(R.color.colorPrimary))

                // The selected row overrides the colours just set and swaps in the filled bubble
                // drawable without tint.
                if (selectedDate == position) {
                    itemView.tv_center.setTextColor(itemView.resources.getColor(R.color.colorWhite))
                    itemView.tv_tgl.setTextColor(itemView.resources.getColor(R.color.textColor))
                    itemView.img_bubble.imageTintList = null
                    itemView.img_bubble.setImageDrawable(itemView.resources.getDrawable(R.drawable.circle_hari_inside))
                }

                // total ends up as the entry count for the row's date.
                var done = 0
                var total = 0
                itemView.pb_bubble.max = 100
                itemView.pb_bubble.progress = 0

                if (progressList!=null) {
                    for ((key, value) in progressList!!) {
                        if (key == Helper.getFullDateFromDate3(item)) {
                            for (i in value) {
                                if (Helper.isLog()) Log.e("tag", "========= noted: progresslist key value " + item + "====" + i.done)
                                if (i.done) done+=1
                            }
                            total = value.size
                        }
                    }
                    // For example, three entries with two done give max 3 and progress 2; with no
                    // matching key both stay 0 and the bar is empty.
                    itemView.pb_bubble.max = total
                    itemView.pb_bubble.progress = done
                }

                // The listener reads the holder's position when tapped, not when bound.
                itemView.ln_button.setOnClickListener {
                    onClick?.OnClickHari(itemView, item, position)
                }
            }
        }
    }

    interface OnClickHari {
        fun OnClickHari(v: View, data:Date, position:Int)
    }
}
