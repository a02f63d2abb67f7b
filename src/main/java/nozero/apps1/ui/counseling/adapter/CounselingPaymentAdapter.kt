/*
 * Lists payment methods with a logo, a name and a radio icon that follows each item's selected
 * flag, and reports taps along with the row position. For a row whose name lowercases to "gopay",
 * it shows gopayBalance and switches to a red insufficient-balance message when priceLog exceeds
 * the balance. Both public fields are read only during bind, so they must be set before rows bind,
 * or the rows rebound after a change.
 */
package nozero.apps1.ui.counseling.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.util.Locale

import kotlinx.android.synthetic.main.item_method2.view.*

import nozero.apps1.R
import nozero.apps1.data.model.payment.PricingMethod
import nozero.apps1.utils.Helper

class CounselingPaymentAdapter(private val mModelList: List<PricingMethod.DataMethod>, mOnClick: OnClick) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * While this is null, no row shows a balance.
     */
    var gopayBalance: Int? = null
    /**
     * This is compared with the balance and unwrapped with !!, so it must not be null once
     * gopayBalance is set.
     */
    var priceLog: Int? = 0
    interface OnClick {
        /**
         * isSkipGopay defaults to false, and bind never passes it.
         */
        fun onClickMethod(v: View, data: PricingMethod.DataMethod, position: Int,isSkipGopay:Boolean=false)
    }
    var onClick: OnClick? = mOnClick
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_method2, parent, false)
        return ModelHolder(view)
    }

    override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only creates ModelHolder, so the cast matches.
        val modelHolder = h as ModelHolder
        modelHolder.bind(mModelList[position])
    }

    override fun getItemCount(): Int {
        return mModelList.size
    }

    inner class ModelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bind(item: PricingMethod.DataMethod) {
            val context: Context = itemView.context
            Glide.with(context).load(item.logoLink).into(itemView.img_method)
            itemView.tv_method.text = item.name

            // A null selected flag is treated the same as unselected.
            if (item.selected != null){
                if (item.selected!!){
                    itemView.img_selected.setImageDrawable(itemView.resources.getDrawable(R.drawable.ic_radiobutton_active))
                }else{
                    itemView.img_selected.setImageDrawable(itemView.resources.getDrawable(R.drawable.ic_radiobutton_inactive))
                }
            }else{
                itemView.img_selected.setImageDrawable(itemView.resources.getDrawable(R.drawable.ic_radiobutton_inactive))
            }
            // Cleared on every bind so a recycled row does not keep another row's balance.
            itemView.tv_balance.text = ""
            if(gopayBalance!=null){
                if (item.name.toString().lowercase(Locale.getDefault()) == "gopay"){
                    itemView.tv_balance.text = Helper.getFormatPrice(gopayBalance)
                    // For example, a priceLog of 50000 against a balance of 30000 gives the red
                    // "Saldo tidak cukup" text, while equal amounts count as enough.
                    if (priceLog!!>gopayBalance!!){
                        itemView.tv_balance.text = "Saldo tidak cukup : ${Helper.getFormatPrice(gopayBalance)}"
                        itemView.tv_balance.setTextColor(itemView.resources.getColor(R.color.red))
                    }else{
                        itemView.tv_balance.setTextColor(itemView.resources.getColor(R.color.colorGray4))
                    }

                    // This logs only when Helper.isLog() returns true.
                    if (Helper.isLog()){
                        Log.e("tag","======= noted: pricelog $priceLog=====${gopayBalance}")
                    }
                }
            }
            // The position is captured at bind time and passed with the item.
            itemView.setOnClickListener { onClick?.onClickMethod(itemView, item, position) }
        }
    }

}
