/*
 * Shows meditation items as cards with a title, a label prefix ("Lelap" when isSleep, else
 * "Meditasi") joined to the minutes, a Glide-loaded thumbnail, a new badge and a lock overlay. The
 * lock appears only for premium items while the global premium check is false. Card clicks call
 * the constructor's onclick with the item, the view and the adapter's source string.
 */
package nozero.apps1.ui.mood.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.item_recent_meditation.view.*

import nozero.apps1.R
import nozero.apps1.data.model.view.Meditation
import nozero.apps1.utils.GlobalVar

class RekomMoodAdapter(
    private val items: MutableList<Meditation>,
    private val isSleep: Boolean,
    val mContext: Context?,
    val onclick: Onclick
): RecyclerView.Adapter<RekomMoodAdapter.ViewHolder>() {

    private var context: Context?

    var onclickListener: Onclick?
    var source = ""
        init {
            this.context = mContext
            this.onclickListener = onclick
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_recent_meditation, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }
    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        fun bind(item: Meditation){
            itemView.tv_title.text = item.title
            if (isSleep){
                itemView.tv_detail.text = "Lelap \u2022 " + item.minutes
            } else {
                itemView.tv_detail.text = "Meditasi \u2022 " + item.minutes
            }

            Glide.with(itemView.context).load(item.link).into(itemView.iv_meditation)
            // The progress row from the shared layout is always hidden here.
            itemView.ln_progress.visibility = View.GONE
            // The lambda reads source when clicked, so a source assigned after binding still
            // reaches later clicks.
            itemView.mainLayout.setOnClickListener { onclick.OnClick(item, itemView,source) }

            itemView.newView.visibility = View.GONE
            // A null new flag is treated like false and leaves the badge hidden.
            if (item.new!=null){
                if (item.new!!){
                    itemView.newView.visibility = View.VISIBLE
                }
            }

            // Reset before the checks because recycled views may still show the lock; null
            // isPremium counts as free, and the global status is read only at bind time, so a
            // change shows after rebinding.
            itemView.lock_view.visibility = View.GONE
            if (item.isPremium!=null){
                if (item.isPremium!!){
                    if (!GlobalVar.getInstance().isPremium()){
                        itemView.lock_view.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
    interface Onclick {
        fun OnClick(rekom: Meditation, view: View,source:String)
    }
}
