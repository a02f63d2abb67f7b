/*
 * Lists the payment methods of one group, each with a logo loaded by Glide, a name and a radio
 * icon that reflects its selected flag. When gopayBalance is set, the row whose name is "gopay" in
 * any letter case also shows that balance. The balance text turns red when priceLog is larger than
 * the balance. Tapping a row passes the method and the holder's position to the OnClick given at
 * construction. The caller must set gopayBalance and priceLog before the rows bind, because they
 * are only read inside bind.
 */
package nozero.apps1.ui.payment.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.util.Locale

import nozero.apps1.R
import nozero.apps1.data.model.payment.PricingMethod
import nozero.apps1.utils.Helper

class SubMethodAdapter(private val mModelList: List<PricingMethod.DataMethod>, mOnClick: OnClick) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    var onClick: OnClick? = null
    /**
     * While this is null, no row shows a balance.
     */
    var gopayBalance : Int?=null
    /**
     * Compared against gopayBalance. For example, a price of 50000.0 against a balance of 30000
     * turns the text red, while 30000.0 against 30000 stays gray because the test is strictly
     * greater.
     */
    var priceLog = 0.0


    init {
        onClick = mOnClick
    }

    interface OnClick {
        fun onClickMethod(v: View, data: PricingMethod.DataMethod, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_method2, parent, false)
        return ModelHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ModelHolder).bind(mModelList[position])
    }

    override fun getItemCount(): Int {
        return mModelList.size
    }

    inner class ModelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: PricingMethod.DataMethod) {
            Glide.with(itemView.context).load(item.logoLink).into(itemView.findViewById<ImageView>(R.id.img_method))
            itemView.findViewById<TextView>(R.id.tv_method).text = item.name

            // A null and a false selected flag both give the inactive icon. Only true shows the
            // active one.
            item.selected.apply {
                if (item.selected != null){
                    if (item.selected == true){
                        itemView.findViewById<ImageView>(R.id.img_selected).setImageDrawable(itemView.resources.getDrawable(R.drawable.ic_radiobutton_active))
                    }else{
                        itemView.findViewById<ImageView>(R.id.img_selected).setImageDrawable(itemView.resources.getDrawable(R.drawable.ic_radiobutton_inactive))
                    }
                }else{
                    itemView.findViewById<ImageView>(R.id.img_selected).setImageDrawable(itemView.resources.getDrawable(R.drawable.ic_radiobutton_inactive))
                }

            }
            // Cleared on every bind because holders are recycled. Without this, a non-gopay row
            // could keep a balance drawn for an earlier gopay row.
            itemView.findViewById<TextView>(R.id.tv_balance).text=""
            gopayBalance?.let {
                // A null name becomes the text "null" here, so it never matches. "GoPay" or
                // "GOPAY" do match after lowercasing.
                if (item.name.toString().lowercase(Locale.getDefault()) =="gopay"){
                    itemView.findViewById<TextView>(R.id.tv_balance).text=Helper.getFormatPrice(it)
                    if (this@SubMethodAdapter.priceLog > it){
                        itemView.findViewById<TextView>(R.id.tv_balance).setTextColor(itemView.resources.getColor(R.color.red))
                    }else{
                        itemView.findViewById<TextView>(R.id.tv_balance).setTextColor(itemView.resources.getColor(R.color.colorGray4))
                    }
                    if (Helper.isLog()) Log.e("tag","======= noted: pricelog ${this@SubMethodAdapter.priceLog}=====${this@SubMethodAdapter.gopayBalance}")
                }
            }

            // Uses the holder's position at bind time, which is the method's index within this
            // group's list.
            itemView.setOnClickListener {
                onClick?.onClickMethod(itemView,item,position)
            }


        }
    };

}
