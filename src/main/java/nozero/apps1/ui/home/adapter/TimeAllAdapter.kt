/*
 * Binds meditation entries into item_regular_meditation rows showing the class title, its length
 * in minutes and a Glide-loaded image. Taps on the row's ln_meditation view go back through the
 * Onclick passed to the constructor, together with the whole row view. Every bind resets the
 * progress, "new" and lock indicators, since recycled rows would otherwise show the previous
 * item's state.
 */
package nozero.apps1.ui.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.item_regular_meditation.view.*
import nozero.apps1.R
import nozero.apps1.data.model.meditation.MeditationTime
import nozero.apps1.data.model.meditation.MeditationTime.DataRecent
import nozero.apps1.utils.GlobalVar

class TimeAllAdapter(private val mModelList: List<MeditationTime.DataRecent>, val onclick: Onclick) :
    RecyclerView.Adapter<TimeAllAdapter.ViewHolder>() {
        var onclickListener: Onclick? =onclick
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_regular_meditation, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mModelList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mModelList[position]
        holder.bind(data)
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        fun bind(obj: DataRecent) {
            // The progress bar is never shown in these rows.
            itemView.ln_progress.visibility =View.GONE
            itemView.tv_title.text = obj.`class`.title
            // For example, a class of 15 minutes is displayed as "Meditasi • 15".
            itemView.tv_detail.text = "Meditasi \u2022 "+obj.`class`.minutes
            Glide.with(itemView.context).load(obj.`class`.link).into(itemView.iv_meditation)
            // Only the ln_meditation area reacts to taps. The callback still receives itemView,
            // not the tapped child view.
            itemView.ln_meditation.setOnClickListener {
                onclick.OnClick(obj,itemView)
            }
            // Setting visibility in both branches keeps a reused row from showing a stale "new"
            // badge.
            if(obj.`class`.new){
                itemView.newView.visibility =View.VISIBLE
            }else{
                itemView.newView.visibility =View.GONE
            }

            // The lock is reset to hidden, then shown only for a premium class when GlobalVar says
            // the current user is not premium.
            itemView.lock_view.visibility =View.GONE
            obj.`class`.isPremium
            if(obj.`class`.isPremium &&!GlobalVar.getInstance().isPremium()){
                itemView.lock_view.visibility =View.VISIBLE
            }
        }
    }

    /**
     * Callback supplied by the caller to handle a tapped entry along with its row view.
     */
    interface Onclick {
        fun OnClick(
            data: DataRecent,
            view: View
        )
    }
}
