/*
 * Shows recent meditation classes as rows from item_regular_meditation, one per entry of
 * mModelList. Each bind sets the title, duration and image, then either a session progress bar or
 * the duration text, the new badge and the premium lock. Tapping ln_meditation passes the item,
 * its row view and tipe to the Onclick callback. The whole bind runs inside a try block, so a
 * failing entry does not stop the list from drawing.
 */
package nozero.apps1.ui.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.item_regular_meditation.view.*

import nozero.apps1.R
import nozero.apps1.data.model.meditation.MeditationRecent
import nozero.apps1.utils.GlobalVar

class RecentAllAdapter(private val mModelList: List<MeditationRecent.DataRecent>, val onclick: Onclick, val tipe: String):
    RecyclerView.Adapter<RecentAllAdapter.ViewHolder>(){
    var onclickListener: Onclick?
    init {
        onclickListener = onclick
    }
    interface Onclick{
        fun OnClick(recent: MeditationRecent.DataRecent, view: View, tipe: String)
    }

    inner class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        fun bind(item: MeditationRecent.DataRecent){
            // Any exception, such as a non-numeric session count, is printed and dropped; the row
            // keeps whatever was set before the failure.
            try{
                itemView.tv_title.text = item.meditasiClass.title
                itemView.tv_detail.text= item.meditasiClass.minutes
                if (itemView.context !=null) {

                    Glide.with(itemView.context).load(item.meditasiClass.link).into(itemView.iv_meditation)
                }

                // Progress is shown only for a positive session total, which also rules out a zero
                // divisor below.
                if(item.meditasiClass.sessionTotal.toInt() > 0){
                    itemView.ln_progress.visibility = View.VISIBLE
                    // Truncated integer percentage: "2" done of "5" gives 200/5 = 40, and the
                    // label reads "2/5".
                    itemView.pb_mediasi.progress = (item.meditasiClass.sessionDone.toInt() * 100)/item.meditasiClass.sessionTotal.toInt()
                    itemView.tv_pb.text = item.meditasiClass.sessionDone +"/"+ item.meditasiClass.sessionTotal
                    itemView.tv_detail.visibility = View.GONE
                }else{
                    itemView.ln_progress.visibility = View.GONE
                    itemView.tv_detail.visibility = View.VISIBLE
                }
                itemView.ln_meditation.setOnClickListener {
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
            }catch (e: Exception){
                e.printStackTrace()
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_regular_meditation, parent, false))
    }

    override fun getItemCount(): Int {
        return mModelList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(mModelList[position])
    }
}
