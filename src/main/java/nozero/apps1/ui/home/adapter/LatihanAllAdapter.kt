/*
 * Binds MeditationLatihan.MeditationRows into rows inflated from item_regular_meditation, one row
 * per list entry. onBindViewHolder passes the entry at the given position to ViewHolder.bind. bind
 * fills the title, a "Meditasi •" line with the minutes, and the Glide-loaded image, then sets the
 * "new" badge and the lock overlay. Taps are caught on ln_meditation, not on mainLayout, and
 * forwarded to the constructor's Onclick with the entry and the item view. Here newMeditasi is
 * read as a plain Boolean, so it is never null-checked.
 */
package nozero.apps1.ui.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import nozero.apps1.R
import nozero.apps1.data.model.meditation.MeditationLatihan
import nozero.apps1.utils.GlobalVar

class LatihanAllAdapter(
    private val mModelList: List<MeditationLatihan.MeditationRows>,
    val onclick: Onclick
) :
    RecyclerView.Adapter<LatihanAllAdapter.ViewHolder>() {

    var onclickListener: Onclick? = onclick

    /**
     * Uses item_regular_meditation, so the ids looked up in bind, including ln_meditation, must
     * exist in that layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_regular_meditation, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mModelList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemLatihan = mModelList[position]
        holder.bind(itemLatihan)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Rewrites every view on each call, because the holder may still show another entry's
         * data.
         */
        fun bind(item: MeditationLatihan.MeditationRows) {

            itemView.findViewById<TextView>(R.id.tv_title).text = item.title
            itemView.findViewById<TextView>(R.id.tv_detail).text = "Meditasi \u2022 "+item.minutes
            Glide.with(itemView.context).load(item.link).into(itemView.findViewById<ShapeableImageView>(R.id.iv_meditation))
            itemView.findViewById<LinearLayout>(R.id.ln_progress).visibility = View.GONE

            itemView.findViewById<LinearLayout>(R.id.ln_meditation)
                .setOnClickListener {
                    onclick.OnClick(item, itemView)
                }

            // Both branches set the visibility, so a recycled row never keeps the previous entry's
            // badge state.
            if(item.newMeditasi){
                itemView.findViewById<Button>(R.id.newView).visibility =
                    View.VISIBLE
            }else{
                itemView.findViewById<Button>(R.id.newView).visibility =
                    View.GONE
            }

            // Hidden by default; shown only for a premium entry when
            // GlobalVar.getInstance().isPremium() returns false.
            itemView.findViewById<RelativeLayout>(R.id.lock_view).visibility =
                View.GONE
            if(item.premium != null){
                if(item.premium && !GlobalVar.getInstance().isPremium()){
                    itemView.findViewById<RelativeLayout>(R.id.lock_view).visibility =
                        View.VISIBLE
                }
            }
        }
    }

    interface Onclick {
        fun OnClick(latihan: MeditationLatihan.MeditationRows, view: View)
    }
}
