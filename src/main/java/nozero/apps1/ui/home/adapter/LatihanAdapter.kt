/*
 * Binds a list of MeditationLatihan2.MeditationRows into rows inflated from
 * item_recent_meditation, one row per list entry in list order. onBindViewHolder looks up the
 * entry at the given position and passes it to ViewHolder.bind. bind fills the title, a "Meditasi
 * •" detail line with the minutes, and the image, then decides whether the "new" badge and the
 * lock overlay are shown. A tap on mainLayout is sent to the constructor's Onclick together with
 * the row and its item view. Because row views are recycled, bind resets both badges to GONE
 * before deciding whether to show them.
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
import nozero.apps1.data.model.meditation.MeditationLatihan2
import nozero.apps1.utils.GlobalVar

class LatihanAdapter(
    private val mModelList: List<MeditationLatihan2.MeditationRows>,
    val onclick: Onclick
) :
    RecyclerView.Adapter<LatihanAdapter.ViewHolder>() {

    var onclickListener: Onclick? = onclick

    /**
     * Every row uses the same layout whatever viewType is; attachToRoot is false so the
     * RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recent_meditation, parent, false)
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
         * Sets every view in the row on each call, so a recycled row keeps nothing from the entry
         * it showed before.
         */
        fun bind(item: MeditationLatihan2.MeditationRows) {

            itemView.findViewById<TextView>(R.id.tv_title).text = item.title
            itemView.findViewById<TextView>(R.id.tv_detail).text = "Meditasi \u2022 "+item.minutes
            Glide.with(itemView.context).load(item.link).into(itemView.findViewById<ShapeableImageView>(R.id.iv_meditation))
            itemView.findViewById<LinearLayout>(R.id.ln_progress).visibility = View.GONE

            itemView.findViewById<LinearLayout>(R.id.mainLayout)
                .setOnClickListener {
                    onclick.OnClick(item, itemView)
                }

            // newView is hidden first, so it ends up visible only when newMeditasi is exactly
            // true; a null value leaves it hidden.
            itemView.findViewById<Button>(R.id.newView).visibility =
                View.GONE
            if(item.newMeditasi != null){
                if(item.newMeditasi!!){
                    itemView.findViewById<Button>(R.id.newView).visibility =
                        View.VISIBLE
                }
            }

            itemView.findViewById<RelativeLayout>(R.id.lock_view).visibility =
                View.GONE
            // A null premium counts as unlocked; for example premium true while GlobalVar reports
            // false from isPremium() shows lock_view.
            if(item.premium != null){
                if(item.premium!! && !GlobalVar.getInstance().isPremium()){
                    itemView.findViewById<RelativeLayout>(R.id.lock_view).visibility =
                        View.VISIBLE
                }
            }
        }
    }

    interface Onclick {
        fun OnClick(latihan: MeditationLatihan2.MeditationRows, view: View)
    }
}
