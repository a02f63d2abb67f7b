/*
 * Binds a list of MindfullCard.DataResult to item_mindful cells, each showing either the collected
 * card or a placeholder. Only cards that are collected and have a front image get a click
 * listener, which passes the item and its view to the Onclick given to the constructor.
 */
package nozero.apps1.ui.profil.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import nozero.apps1.R
import nozero.apps1.data.model.finishmeditation.MindfullCard

class CardAllAdapter(private val mModelList: List<MindfullCard.DataResult>,val onclick: Onclick) : RecyclerView.Adapter<CardAllAdapter.ViewHolder>() {

    var onclickListener: Onclick? = onclick

    interface Onclick {
        fun OnClick(latihan: MindfullCard.DataResult, view: View)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_mindful, parent, false)
        return ViewHolder(v)
    }
    override fun getItemCount(): Int {
        return mModelList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(mModelList[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: MindfullCard.DataResult) {
            itemView.apply {
                // Both conditions are needed. A collected card with a null frontImageLink takes
                // the placeholder branch and cannot be tapped.
                if (item.frontImageLink != null && item.collected){
                    itemView.findViewById<TextView>(R.id.tv_card).text = item.title
                    Glide.with(itemView.context)
                        .load(item.frontImageLink)
                        .into(itemView.findViewById<ImageView>(R.id.img_card))
                    itemView.setOnClickListener {
                        onclick.OnClick(item,itemView)
                    }
                }else {
                    itemView.findViewById<TextView>(R.id.tv_card).text = "Kartu belum terbuka"
                    // Holders are recycled, so this branch clears the listener, cancels any Glide
                    // load left over from an earlier collected card, and then sets the
                    // placeholder. Without the clear, a late load could overwrite the placeholder.
                    itemView.setOnClickListener(null)
                    Glide.with(itemView.context).clear(itemView.findViewById<ImageView>(R.id.img_card))
                    itemView.findViewById<ImageView>(R.id.img_card).setImageDrawable(itemView.resources.getDrawable(R.drawable.ic_mindful_card))
                }


            }
        }
    }

}
