/*
 * Each chip shows a short weekday and a "dd MMM" date in the Indonesian locale. The selected day
 * is found by comparing yyyy-MM-dd keys in the device time zone. The selected chip is disabled, so
 * only the other chips report a tap with their date and position. setSelectedDate only stores the
 * date, so the owner rebinds afterwards. The class is open so the reschedule strip can reuse the
 * binding unchanged.
 */
package nozero.apps1.ui.counseling.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.item_filter_day_counseling.view.*

import nozero.apps1.R

/**
 * A horizontal strip of day chips for the psychologist schedule screens; the chip of the selected day is highlighted and a tap on another day reports it.
 * Days are compared by calendar date, so the time of day does not matter.
 */
open class FilterDayPsychologistAdapter(private val items: List<Date>, mOnClick: OnClick) :
    RecyclerView.Adapter<FilterDayPsychologistAdapter.ViewHolder>() {
    /**
     * Null means no chip is highlighted.
     */
    private var selectedDate: Date? = null
    var onClick: OnClick? = mOnClick
    /**
     * One key formatter is reused for every comparison. Locale.US keeps the digits Western
     * whatever the device locale is.
     */
    private val dayKey = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    fun setSelectedDate(date: Date) {
        selectedDate = date
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Date, position: Int) {
            // The listener is attached to every chip, but a disabled view delivers no click, so
            // the selected chip stays silent.
            itemView.setOnClickListener {
                onClick?.onClickChoose(itemView, item, position)
            }
            // These formatters are built on each bind and give Indonesian day and month names.
            val dayFormat = SimpleDateFormat("E", Locale("in", "ID"))
            val dateFormat = SimpleDateFormat("dd MMM", Locale("in", "ID"))
            itemView.tv_day.text = dayFormat.format(item)
            itemView.tv_date.text = dateFormat.format(item)

            // A selected date of 09:00 and an item at 17:30 on the same date both give the same
            // key, such as 2024-05-03, so the chip is highlighted.
            if (selectedDate != null && dayKey.format(item) == dayKey.format(selectedDate!!)) {
                itemView.isEnabled = false
                itemView.view_filter_day.setBackgroundColor(itemView.resources.getColor(R.color.colorPrimary))
                itemView.tv_day.setTextColor(itemView.resources.getColor(R.color.colorWhite))
                itemView.tv_date.setTextColor(itemView.resources.getColor(R.color.colorWhite))
            } else {
                itemView.isEnabled = true
                // Selected chips get a flat colour that replaces the border drawable, so this
                // branch must restore the drawable on recycled chips.
                itemView.view_filter_day.background = itemView.resources.getDrawable(R.drawable.rounded_border_grey)
                itemView.tv_day.setTextColor(itemView.resources.getColor(R.color.textColor))
                itemView.tv_date.setTextColor(itemView.resources.getColor(R.color.textColor))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_filter_day_counseling, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], position)
    }

    interface OnClick {
        fun onClickChoose(v: View, date: Date, position: Int)
    }
}
