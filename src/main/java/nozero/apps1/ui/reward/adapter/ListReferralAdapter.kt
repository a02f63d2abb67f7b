/*
 * Backs a RecyclerView whose rows each inflate item_list_referral and fill only its expiry-date
 * TextView. Data comes in through setDataList, which swaps the list and redraws every row, and
 * bind reads the shared items list rather than only the item it is given.
 */
package nozero.apps1.ui.reward.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import nozero.apps1.R
import nozero.apps1.data.model.referal.DataItemReward
import nozero.apps1.utils.Helper

class ListReferralAdapter : RecyclerView.Adapter<ListReferralAdapter.ViewHolder>() {
    /**
     * Holds the list reference given to setDataList, not a copy; an empty list means getItemCount
     * returns 0 and nothing is bound.
     */
    var items: List<DataItemReward> = mutableListOf()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_referral, parent, false)
        return ViewHolder(view)
    }

    /**
     * The old list is replaced by reference and every visible row is rebound, since no change set
     * is computed.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setDataList(items: List<DataItemReward>){
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The deprecation being suppressed is the use of the ViewHolder's position property inside
         * bind.
         */
        @Suppress("DEPRECATION")
        @SuppressLint("SetTextI18n")
        fun bind(item: DataItemReward) {
            // Only the first row shows the expiry date of the rewards
            if (position == 0 && items[0].date != null){
                // The text comes from items[0], not from the bound item; rows whose condition
                // fails have the text cleared.
                itemView.apply {
                    findViewById<TextView>(R.id.tv_item_referral_expired_date).text = "Reward berlaku sampai ${
                        Helper.getBuyDate3(
                            items[0].date
                        )}, ya"
                }
            } else {
                // Holders are recycled, so a view that once showed row 0 would keep the old date
                // without this reset.
                itemView.findViewById<TextView>(R.id.tv_item_referral_expired_date).text = ""
            }
        }
    }
}
