/*
 * Lists reward vouchers, each with its expiry date formatted by Helper, a description built from
 * its contents, and a redeem button. The button is active only while the voucher is not redeemed
 * and Helper.isAfterDate, comparing now with the parsed expiry, returns zero or less. In the
 * description, contents are joined with " dan ". The prefix "Akses gratis paket " or "Diskon " is
 * written only when the content type differs from the previous entry's. A value of 0 or 100 counts
 * as free, other values below 100 as a percentage, and values above 100 as a formatted price.
 */
package nozero.apps1.ui.payment.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.Calendar

import nozero.apps1.R
import nozero.apps1.data.model.finishmeditation.Reward
import nozero.apps1.utils.Helper

class VoucherAdapter(private val mModelList: List<Reward.Data>, mOnClick: OnClick) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onClick: OnClick? = null

    init {
        onClick = mOnClick
    }

    interface OnClick {
        fun onClickVoucher(v: View, data: Reward.Data, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_voucher, parent, false)
        return ModelHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ModelHolder).bind(mModelList[position])
    }

    override fun getItemCount(): Int {
        return mModelList.size
    }

    inner class ModelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: Reward.Data) {
                itemView.findViewById<TextView>(R.id.tv_date).text = Helper.formatDate(item.expired.toString())
            var descText = ""
            // type of the previous entry; the prefix is written only when it changes
            var typeText = ""
            // voucherContent must not be null, or the !! throws; an empty list leaves the
            // description empty. For example, values 100 for A, 20 for B and 30 for C give "Akses
            // gratis paket A dan Diskon 20% paket B dan 30% paket C".
            for (i in 0 until item.voucherContent?.size!!) {
                // A content whose value is null fails both equality tests and reaches the else
                // branch, where value!! throws, so each value must be set.
                if (item.voucherContent!![i].value == 100 || item.voucherContent!![i].value == 0) {
                    if (typeText != "free") {
                        descText += "Akses gratis paket "
                    }
                    typeText = "free"
                    descText += item.voucherContent!![i].`package`?.name
                } else {
                    if (typeText != "diskon") {
                        descText += "Diskon "
                    }
                    typeText = "diskon"
                    // For example, 20 gives "20% paket X", while 25000 goes through
                    // Helper.getFormatPrice as an amount.
                    descText += if (item.voucherContent!![i].value!! < 100) {
                        item.voucherContent!![i].value.toString() + "% paket " + item.voucherContent!![i].`package`?.name
                    } else {
                        Helper.getFormatPrice(item.voucherContent!![i].value) + " paket " + item.voucherContent!![i].`package`?.name
                    }
                }
                // No separator is added after the last entry.
                if (i != item.voucherContent!!.size - 1) {
                    descText += " dan "
                }
            }
            itemView.findViewById<TextView>(R.id.tv_desc).text = descText

            // A null isRedeemed counts as not redeemed.
            if (item.isRedeemed != true && Helper.isAfterDate(Calendar.getInstance().time, Helper.getDateServer(item.expired.toString())) <= 0) {
                // A null tint lets the button show its own background again after a recycled row
                // had it grayed out.
                itemView.findViewById<Button>(R.id.btn_reedem).backgroundTintList = null
                itemView.findViewById<Button>(R.id.btn_reedem).setOnClickListener {
                    // Reports the holder's position at bind time together with the voucher.
                    onClick?.onClickVoucher(itemView,item,position)
                }
            }else{//expired or redeemed
                itemView.findViewById<Button>(R.id.btn_reedem).backgroundTintList = ContextCompat.getColorStateList(itemView.context, R.color.neutral_level5)
                // The listener is removed because a holder recycled from an active row would
                // otherwise keep its click handler on an expired or redeemed voucher.
                itemView.findViewById<Button>(R.id.btn_reedem).setOnClickListener(null)

            }
        }


    }

}
