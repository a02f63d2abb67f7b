/*
 * Shows one chip for each Date in items, labelled with the short day name and the two-digit day of
 * month in the in-ID locale. bind sets margins by position and then styles each chip in one of
 * three ways. The chip equal to selectedDate is disabled and highlighted. Chips for which
 * Helper.isAfterDate(dateNow, item) is negative are greyed out and disabled. All other chips are
 * enabled with normal text. Taps pass the Date and its position to OnClick.onClickChoose.
 * selectedDate and dateNow are public vars the caller sets before the rows are bound.
 */
package nozero.apps1.ui.counseling.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.item_filter_day_history.view.*

import nozero.apps1.R
import nozero.apps1.utils.Helper

class FilterDayHistoryAdapter(private val items: ArrayList<Date>, mOnClick: OnClick) :
    RecyclerView.Adapter<FilterDayHistoryAdapter.ViewHolder>() {
    /**
     * The default is the instant the adapter is built. Date equality compares milliseconds, so
     * only an item with exactly the same time matches, not any item on the same day.
     */
    var selectedDate = Date()
    /**
     * This is the reference date passed first to Helper.isAfterDate when choosing which chips to
     * grey out.
     */
    var dateNow = Date()
    var onClick: OnClick? = mOnClick

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Date, position: Int) {
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Unlike the string-based day filter, the first chip here gets a normal left margin. A
            // single item takes this branch only.
            if (position == 0) {
                params.setMargins(
                    itemView.resources.getDimension(R.dimen.margin_normal).toInt(),
                    0,
                    0,
                    0
                )
            } else if (position == items.size - 1) {
                params.setMargins(
                    itemView.resources.getDimension(R.dimen.margin_very_small).toInt(),
                    0,
                    itemView.resources.getDimension(R.dimen.margin_normal).toInt(),
                    0
                )
            } else {
                params.setMargins(
                    itemView.resources.getDimension(R.dimen.margin_very_small).toInt(),
                    0,
                    0,
                    0
                )
            }

            itemView.ln_filter.layoutParams = params
            // The listener is set even on disabled chips, but a disabled view does not call its
            // click listener, so only enabled chips report taps.
            itemView.setOnClickListener {
                onClick?.onClickChoose(itemView, item, position)
            }

            val dayFormat = SimpleDateFormat("E", Locale("in", "ID"))
            val dateFormat = SimpleDateFormat("dd", Locale("in", "ID"))
            itemView.tv_day.text = dayFormat.format(item)
            itemView.tv_date.text = dateFormat.format(item)

            // The selected check comes first, so a selected date is highlighted even when it would
            // also meet the greyed-out condition.
            if (item == selectedDate) {
                itemView.isEnabled = false
                itemView.view_filter_day.background = itemView.resources.getDrawable(R.drawable.gradient_yellow_orange)
                itemView.tv_day.setTextColor(itemView.resources.getColor(R.color.colorWhite))
                itemView.tv_date.setTextColor(itemView.resources.getColor(R.color.colorWhite))
            } else if (Helper.isAfterDate(dateNow, item) < 0) {
                itemView.isEnabled = false
                // The background is cleared explicitly because a recycled row may still carry the
                // gradient from being selected.
                itemView.view_filter_day.background = null
                itemView.tv_day.setTextColor(itemView.resources.getColor(R.color.grayaf))
                itemView.tv_date.setTextColor(itemView.resources.getColor(R.color.grayaf))
            } else {
                // Enabled chips are the only ones that can be tapped to change the selection.
                itemView.isEnabled = true
                itemView.view_filter_day.background = null
                itemView.tv_day.setTextColor(itemView.resources.getColor(R.color.textColor))
                itemView.tv_date.setTextColor(itemView.resources.getColor(R.color.textColor))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_filter_day_history, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], position)
    }

    interface OnClick {
        fun onClickChoose(v: View, selectedDate: Date, position: Int)
    }
}
