/*
 * Lists meditation topic cards and, in the same list, purchase banners marked by special item
 * names. bind checks item.name: "freeAkses" and "extendAkses" hide the topic card and show the
 * purchase card, whose button calls OnClick.onBuyMeditation, and the extend variant relabels that
 * card to ask for renewal. Every other item fills the topic card from its color, name, description
 * and image and sends row taps to OnClick.onClickTopik.
 */
package nozero.apps1.ui.meditation.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import nozero.apps1.R
import nozero.apps1.data.model.meditation.CategoryMeditation

class TopikAdapter (private val items: List<CategoryMeditation>, val mContext: Context?, val mActivity: Activity,
                    mOnClick : OnClick) : RecyclerView.Adapter<TopikAdapter.ViewHolder>() {
    private var context : Context?= mContext
    private var activity = mActivity
    var onClick : OnClick? = mOnClick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_topik, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: CategoryMeditation) {
            // Banner rows set no itemView listener, so clearing it first stops a holder recycled
            // from a topic row from still opening the old topic.
            itemView.setOnClickListener(null)
            if(item.name == "freeAkses") {
                itemView.findViewById<CardView>(R.id.card_item).visibility = View.GONE
                itemView.findViewById<CardView>(R.id.card_buka).visibility = View.VISIBLE

                itemView.findViewById<Button>(R.id.btn_buy_meditation).setOnClickListener {
                    // The row view, not the button, is passed to the callback.
                    onClick?.onBuyMeditation(itemView)
                }
            }
            else if(item.name == "extendAkses") {
                itemView.findViewById<CardView>(R.id.card_item).visibility = View.GONE
                itemView.findViewById<CardView>(R.id.card_buka).visibility = View.VISIBLE

                // The Indonesian text says the package is nearly used up and asks the user to
                // renew; the button is relabeled "Perpanjang" to match.
                itemView.findViewById<TextView>(R.id.tv_card).text = "Paketmu hampir habis, \nsegera perpanjang"
                itemView.findViewById<Button>(R.id.btn_buy_meditation).text = "Perpanjang"
                itemView.findViewById<Button>(R.id.btn_buy_meditation).setOnClickListener {
                    onClick?.onBuyMeditation(itemView)
                }
            } else {
                itemView.findViewById<CardView>(R.id.card_item).visibility = View.VISIBLE
                itemView.findViewById<CardView>(R.id.card_buka).visibility = View.GONE
                itemView.findViewById<CardView>(R.id.card_item)
                    .setCardBackgroundColor(Color.parseColor(item.color))
                itemView.findViewById<TextView>(R.id.title_meditation).setText(item.name)
                itemView.findViewById<TextView>(R.id.desc_meditation).setText(item.description)

                // "lelap" topics show image2Link as a separate icon instead of the full card
                // background. Each branch hides the other ImageView so a recycled holder never
                // shows both.
                if (item.type == "lelap") {
                    itemView.findViewById<ImageView>(R.id.bgCardLayout).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.lelapIcon).visibility = View.VISIBLE

                    Glide
                        .with(itemView.context)
                        .load(item.image2Link)
                        .into(itemView.findViewById<ImageView>(R.id.lelapIcon));
                } else {
                    itemView.findViewById<ImageView>(R.id.bgCardLayout).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.lelapIcon).visibility = View.GONE

                    Glide
                        .with(itemView.context)
                        .load(item.image2Link)
                        .into(itemView.findViewById<ImageView>(R.id.bgCardLayout));
                }

                itemView.setOnClickListener{
                    // position here is the ViewHolder's own position property, read when the tap
                    // happens rather than taken from a bind parameter.
                    onClick?.onClickTopik(itemView, item, position);
                }
            }
        }
    }

    interface OnClick {
        fun onClickTopik(v: View, data: CategoryMeditation, position: Int)
        fun onBuyMeditation(v: View)
    }
}
