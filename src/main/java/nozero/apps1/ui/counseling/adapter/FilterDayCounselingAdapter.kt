/*
 * Shows one date chip for each date string in items, in list order. bind sets each chip's margins
 * by position and labels it: a fixed pair of words for the zero date, otherwise the short day name
 * and "dd MMM" date in the in-ID locale. It also highlights the chip whose string equals
 * selectedDate. Taps send the raw string to OnClick.onClickChoose. Nothing in the adapter writes
 * selectedDate, so the caller sets it and must rebind the rows for the highlight to move.
 */
package nozero.apps1.ui.counseling.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.synthetic.main.item_filter_day_counseling.view.*

import nozero.apps1.R
import nozero.apps1.utils.Helper

class FilterDayCounselingAdapter(private val items: List<String>, mOnClick: OnClick) :
    RecyclerView.Adapter<FilterDayCounselingAdapter.ViewHolder>() {
    /**
     * bind compares this with each item using string equality, not by parsing dates.
     */
    var selectedDate = ""
    var onClick: OnClick? = mOnClick

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bind(item: String, position: Int) {
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // The first chip gets no margins, the last gets a small left and a normal right
            // margin, and the rest get only a small left margin. A single-item list takes the
            // first branch, so its chip has no margins.
            if (position == 0) {
                params.setMargins(
                    0,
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
            // The click listener passes the unparsed string, so the caller receives the same
            // format it supplied.
            itemView.setOnClickListener {
                onClick?.onClickChoose(itemView, item, position)
            }

            // A zero date stands for a session that has not been scheduled yet
            if (item == "0000-00-00") {
                itemView.tv_day.text = "Menunggu"
                itemView.tv_date.text = "Dijadwalkan"
            } else {
                // The formatters are created on every bind, and the item is parsed twice through
                // Helper.getDateServer3, once for each label.
                val dayFormat = SimpleDateFormat("E", Locale("in", "ID"))
                val dateFormat = SimpleDateFormat("dd MMM", Locale("in", "ID"))
                itemView.tv_day.text = dayFormat.format(Helper.getDateServer3(item))
                itemView.tv_date.text = dateFormat.format(Helper.getDateServer3(item))
            }

            // The selected chip is disabled, so tapping it again does not fire onClickChoose. It
            // gets a solid primary-color background and white text.
            if (item == selectedDate) {
                itemView.isEnabled = false
                itemView.view_filter_day.setBackgroundColor(itemView.resources.getColor(R.color.colorPrimary))
                itemView.tv_day.setTextColor(itemView.resources.getColor(R.color.colorWhite))
                itemView.tv_date.setTextColor(itemView.resources.getColor(R.color.colorWhite))
            } else {
                // Every property changed in the selected branch is reset here, because a recycled
                // row may have been the selected one.
                itemView.isEnabled = true
                itemView.view_filter_day.background = itemView.resources.getDrawable(R.drawable.rounded_border_grey)
                itemView.tv_day.setTextColor(itemView.resources.getColor(R.color.textColor))
                itemView.tv_date.setTextColor(itemView.resources.getColor(R.color.textColor))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_filter_day_counseling, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], position)
    }

    interface OnClick {
        fun onClickChoose(v: View, selectedDate: String, position: Int)
    }
}
