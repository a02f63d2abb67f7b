/*
 * Binds the schedules list of one ListCounselorResponse.Data to item_counselor rows, one row per
 * schedule. onCreateViewHolder inflates a row, and onBindViewHolder passes the schedule at that
 * index, with the index itself, to ViewHolder.bind. bind fills in the photo, the name, an
 * expertise summary, status styling and the divider. Taps on the row and on the choose button both
 * go to the OnClick listener with the schedule and its position. getItemCount and bind read
 * items.schedules through !!, so schedules must be non-null whenever the list is shown.
 */
package nozero.apps1.ui.counseling.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.item_counselor.view.*

import nozero.apps1.R
import nozero.apps1.data.model.counseling.ListCounselorResponse

class CounselorAdapter(private val items: ListCounselorResponse.Data, mOnClick: OnClick) :
    RecyclerView.Adapter<CounselorAdapter.ViewHolder>() {
    /**
     * This is a public nullable var, so it can be swapped or cleared after construction; when it
     * is null, taps do nothing.
     */
    var onClick: OnClick? = mOnClick

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bind(item: ListCounselorResponse.Data.Schedule, position: Int) {
            // Listeners are set again on every bind, so a reused row reports the schedule and
            // position it currently shows.
            itemView.setOnClickListener {
                onClick?.onClickDetail(itemView, item, position)
            }
            itemView.btn_choose_counselor.setOnClickListener {
                onClick?.onClickChoose(itemView, item, position)
            }

            Glide.with(itemView.context)
                .load(item.counselor?.link)
                .into(itemView.iv_counselor)

            itemView.tv_name_counselor.text = item.counselor?.name
            // A null or empty category list shows "-", one category shows its name, and two are
            // joined with ", ". Three or more show the first two plus the count of the rest, so
            // five categories give "A, B, +3 lainnya".
            if (item.counselor?.counselingCategory.isNullOrEmpty()) {
                itemView.tv_expertise.text = "-"
            } else {
                if (item.counselor?.counselingCategory?.size == 1) {
                    itemView.tv_expertise.text = item.counselor?.counselingCategory!![0].name
                } else if (item.counselor?.counselingCategory?.size == 2) {
                    itemView.tv_expertise.text = item.counselor?.counselingCategory!![0].name + ", " +
                            item.counselor?.counselingCategory!![1].name
                } else {
                    itemView.tv_expertise.text = item.counselor?.counselingCategory!![0].name + ", " +
                            item.counselor?.counselingCategory!![1].name + ", +" +
                            (item.counselor?.counselingCategory!!.size - 2) + " lainnya"
                }
            }

            // mutate() stops the color change from reaching other views that share this drawable's
            // state. The cast throws if iv_status's background is not a GradientDrawable.
            val background = (itemView.iv_status.background as GradientDrawable).mutate() as GradientDrawable
            // Any status other than these three leaves the dot, text and button as a reused row
            // last had them.
            when (item.status) {
                "offline" -> {
                    background.setColor(Color.parseColor("#AFAFAF"))
                    itemView.tv_status.text = "Offline"
                    itemView.tv_status.setTextColor(Color.parseColor("#AFAFAF"))
                    itemView.btn_choose_counselor.background = itemView.resources.getDrawable(R.drawable.button_card_gray)
                }
                "online" -> {
                    background.setColor(Color.parseColor("#5FDB6B"))
                    itemView.tv_status.text = "Online"
                    itemView.tv_status.setTextColor(Color.parseColor("#5FDB6B"))
                    itemView.btn_choose_counselor.background = itemView.resources.getDrawable(R.drawable.button_gradient_yellow_orange)
                }
                "onsession" -> {
                    background.setColor(Color.parseColor("#F5A623"))
                    itemView.tv_status.text = "On Session"
                    itemView.tv_status.setTextColor(Color.parseColor("#F5A623"))
                    itemView.btn_choose_counselor.background = itemView.resources.getDrawable(R.drawable.button_card_gray)
                }
            }

            // The last row hides its divider. Both branches set visibility because rows are
            // recycled.
            if (position == items.schedules!!.size!! - 1){
                itemView.divider.visibility = View.INVISIBLE
            } else {
                itemView.divider.visibility = View.VISIBLE
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_counselor, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.schedules?.size!!
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items.schedules!![position], position)
    }

    /**
     * Both callbacks get the row view, the schedule and its adapter position.
     */
    interface OnClick {
        fun onClickDetail(v: View, data: ListCounselorResponse.Data.Schedule, position: Int)
        fun onClickChoose(v: View, data: ListCounselorResponse.Data.Schedule, position: Int)
    }
}
