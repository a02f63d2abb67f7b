/*
 * Lists DownloadMeditation.DataResult entries in rows inflated from item_recent_meditation, one
 * row per entry. onBindViewHolder hands the entry at the given position to ViewHolder.bind. Every
 * displayed value comes from the entry's nested classMeditasi object rather than from the entry
 * itself. Taps on mainLayout are forwarded to the constructor's Onclick with the whole DataResult,
 * not just classMeditasi, plus the item view. When Helper.isLog() is true, bind also logs the
 * categoryDownload value for each row it binds.
 */
package nozero.apps1.ui.home.adapter

import android.util.Log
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
import nozero.apps1.data.model.meditation.DownloadMeditation
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

class OfflineAdapter(private val mModelList: List<DownloadMeditation.DataResult>, val onclick: Onclick) :
    RecyclerView.Adapter<OfflineAdapter.ViewHolder>() {

    var onclickListener: Onclick? = onclick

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
         * Sets every view on each call, so a recycled row carries nothing over from the entry it
         * showed before.
         */
        fun bind(item: DownloadMeditation.DataResult) {

            itemView.findViewById<TextView>(R.id.tv_title).text = item.classMeditasi.title
            // Shows minutes exactly as stored, without the "Meditasi •" prefix that the other
            // meditation rows add.
            itemView.findViewById<TextView>(R.id.tv_detail).text = item.classMeditasi.minutes
            Glide.with(itemView.context).load(item.classMeditasi.link).into(itemView.findViewById<ShapeableImageView>(R.id.iv_meditation))
            itemView.findViewById<LinearLayout>(R.id.ln_progress).visibility = View.GONE

            itemView.findViewById<LinearLayout>(R.id.mainLayout)
                .setOnClickListener {
                    onclick.OnClick(item, itemView)
                }

            // Reset first; shown only when classMeditasi.newMeditasi is non-null and true.
            itemView.findViewById<Button>(R.id.newView).visibility =
                View.GONE
            if(item.classMeditasi.newMeditasi != null){
                if(item.classMeditasi.newMeditasi!!){
                    itemView.findViewById<Button>(R.id.newView).visibility =
                        View.VISIBLE
                }
            }

            // Lock overlay appears only when classMeditasi.isPremium is true and
            // GlobalVar.getInstance().isPremium() is false; a null flag leaves it hidden.
            itemView.findViewById<RelativeLayout>(R.id.lock_view).visibility =
                View.GONE
            if(item.classMeditasi.isPremium != null){
                if(item.classMeditasi.isPremium!! && !GlobalVar.getInstance().isPremium()){
                    itemView.findViewById<RelativeLayout>(R.id.lock_view).visibility =
                        View.VISIBLE
                }
            }

            // Runs only when Helper.isLog() is true. The color line is written only after
            // categoryDownload passes the null check, so the !! on it cannot throw.
            if(Helper.isLog()){
                Log.e("tag", "======= noted: getCategoryDownload "+item.classMeditasi.categoryDownload )
                if(item.classMeditasi.categoryDownload != null){
                    Log.e("tag", "======= noted: getCategoryDownload color "+item.classMeditasi.categoryDownload!!.color )
                }
            }

        }
    }

    /**
     * Receives the full downloaded entry so the caller can use fields beyond classMeditasi.
     */
    interface Onclick {
        fun OnClick(data: DownloadMeditation.DataResult, view: View)
    }
}
