/*
 * Shows recent meditation classes as rows from item_recent_meditation, one per entry of
 * mModelList, in list order. Each bind fills the title, duration text and image. It then shows
 * either a session progress bar or the duration text, and sets the new badge and the premium lock.
 * Tapping mainLayout passes the item, its row view and the adapter's tipe string to the Onclick
 * callback.
 */
package nozero.apps1.ui.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.item_recent_meditation.view.*

import nozero.apps1.R
import nozero.apps1.data.model.meditation.MeditationRecent
import nozero.apps1.utils.GlobalVar

class RecentAdapter(private val mModelList: List<MeditationRecent.DataRecent>, val onclick: Onclick, val tipe: String):RecyclerView.Adapter<RecentAdapter.ViewHolder>(){
    var onclickListener: Onclick?
    init {
        onclickListener = onclick
    }
    interface Onclick{
        fun OnClick(recent: MeditationRecent.DataRecent, view: View, tipe: String)
    }

    inner class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        fun bind(item: MeditationRecent.DataRecent){

            itemView.tv_title.text = item.meditasiClass.title
            itemView.tv_detail.text= item.meditasiClass.minutes
            Glide.with(itemView.context).load(item.meditasiClass.link).into(itemView.iv_meditation)

            // Progress is shown only when sessionTotal parses to a positive number, which also
            // keeps the division below from dividing by zero; the counts are strings, so a
            // non-numeric value makes toInt() throw.
            if(item.meditasiClass.sessionTotal.toInt() > 0){
                itemView.ln_progress.visibility = View.VISIBLE
                // Integer percentage, truncated: sessionDone "3" of sessionTotal "4" gives 300/4 =
                // 75, and "1" of "3" gives 33.
                itemView.pb_mediasi.progress = (item.meditasiClass.sessionDone.toInt() * 100)/item.meditasiClass.sessionTotal.toInt()
                itemView.tv_pb.text = item.meditasiClass.sessionDone +"/"+ item.meditasiClass.sessionTotal
                itemView.tv_detail.visibility = View.GONE

            }else{
                itemView.ln_progress.visibility = View.GONE
                itemView.tv_detail.visibility = View.VISIBLE
            }
            // The listener is set again on every bind, so a recycled row always reports its
            // current item.
            itemView.mainLayout.setOnClickListener {
                onclick.OnClick(item,itemView, tipe)
            }
            if(item.meditasiClass.newClass){
                itemView.newView.visibility = View.VISIBLE
            }else{
                itemView.newView.visibility = View.GONE
            }

            // Premium classes stay locked for non-premium users
            itemView.lock_view.visibility = View.GONE
            if(item.meditasiClass.premium != null){
                if (item.meditasiClass.premium && !GlobalVar.getInstance().isPremium()){
                    itemView.lock_view.visibility = View.VISIBLE
                }
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_recent_meditation, parent, false))
    }

    override fun getItemCount(): Int {
        return mModelList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(mModelList[position])
    }
}
