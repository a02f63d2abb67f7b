/*
 * Shows recommended classes from a list of OnboardingMeditation, reading each entry's class2. It
 * reuses the item_recent_meditation row layout but always hides the progress bar. isSleep picks
 * the prefix of the detail line. The new badge and the lock start hidden on each bind and are
 * shown only when their flags are true. A tap passes the item, its row view and the current source
 * string to the Onclick callback.
 */
package nozero.apps1.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.item_recent_meditation.view.*

import nozero.apps1.R
import nozero.apps1.data.model.OnboardingMeditation
import nozero.apps1.utils.GlobalVar

class RekomAdapter(
    private val items: List<OnboardingMeditation>,
    private val isSleep: Boolean,
    val mContext: Context?,
    val onclick: Onclick): RecyclerView.Adapter<RekomAdapter.ViewHolder>() {
    var onclickListener: Onclick?
    var source = ""
    private var context: Context?
    init {
        onclickListener = onclick
        context = mContext
    }

    interface Onclick{
        fun OnClick(rekom: OnboardingMeditation, view: View, source:String)
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        fun bind(item: OnboardingMeditation){
            itemView.tv_title.text= item.class2!!.title
            // For minutes "10" the detail reads "Lelap • 10" when isSleep is true, otherwise
            // "Meditasi • 10".
            if(isSleep){
                itemView.tv_detail.text = "Lelap • ${item.class2!!.minutes}"
            }else{
                itemView.tv_detail.text= "Meditasi • ${item.class2!!.minutes}"
            }
            Glide.with(itemView.context).load(item.class2!!.link).into(itemView.iv_meditation)
            itemView.ln_progress.visibility = View.GONE

            itemView.mainLayout.setOnClickListener {
                onclick.OnClick(item,itemView,source)
            }
            // Both markers are cleared first so a recycled row never keeps the badge or lock of a
            // previous item.
            itemView.newView.visibility = View.GONE
            itemView.lock_view.visibility = View.GONE
            if (item.class2 !=null) {
                if (item.class2!!.new !=null) {
                    if(item.class2!!.new!!){
                        itemView.newView.visibility = View.VISIBLE
                    }
                }
                // Premium classes stay locked for non-premium users
                if (item.class2!!.isPremium !=null && item.class2!!.isPremium!!&& !GlobalVar.getInstance().isPremium()) {
                    itemView.lock_view.visibility = View.VISIBLE
                }
            }


        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_recent_meditation,
                parent,false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }
}
