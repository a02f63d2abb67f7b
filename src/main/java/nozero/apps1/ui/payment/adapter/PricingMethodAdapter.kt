/*
 * Shows payment methods grouped under headings. Each row takes one group, writes its name, and
 * fills a nested vertical list with a SubMethodAdapter built over that group's methods. The
 * gopayBalance and priceLog values held here are handed to each inner adapter when its row binds.
 * A click on a method goes from the inner adapter back through onClickMethod to the OnClick given
 * at construction.
 */
package nozero.apps1.ui.payment.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import nozero.apps1.R
import nozero.apps1.data.model.payment.PricingMethod
import nozero.apps1.utils.Helper

class PricingMethodAdapter(private val mModelList: List<PricingMethod.DataResult>, val activity: Activity, mOnClick: OnClick) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SubMethodAdapter.OnClick {

    /**
     * Set once from the constructor argument in init, and read when an inner adapter reports a
     * click.
     */
    var onClick: OnClick? = null
    /**
     * Replaced on every bind, so it only refers to the inner adapter of the most recently bound
     * row.
     */
    private lateinit var subHistoryAdapter: SubMethodAdapter
    /**
     * Copied into each inner adapter at bind time. After changing this or priceLog, rows already
     * on screen keep the old values until they are bound again.
     */
    var gopayBalance : Int?=null
    var priceLog = 0.0

    init {
        onClick = mOnClick
    }

    interface OnClick {
        fun onClickItem(v: View, data: PricingMethod.DataMethod, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_method, parent, false)
        return ModelHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ModelHolder).bind(mModelList[position])
    }

    override fun getItemCount(): Int {
        return mModelList.size
    }

    inner class ModelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(item: PricingMethod.DataResult) {
        itemView.findViewById<TextView>(R.id.tv_method).text=item.name
        // A new inner adapter is made on every bind, so a recycled row never shows the methods of
        // the group it held before.
        subHistoryAdapter= SubMethodAdapter(item.methods,this@PricingMethodAdapter)
        subHistoryAdapter.gopayBalance=this@PricingMethodAdapter.gopayBalance
        subHistoryAdapter.priceLog=this@PricingMethodAdapter.priceLog
        Helper.setRecycleViewVertical(itemView.findViewById<RecyclerView>(R.id.rv_activity), itemView.context)
        itemView.findViewById<RecyclerView>(R.id.rv_activity).adapter=subHistoryAdapter
            subHistoryAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The position comes from the inner list, so it is the method's index within its group, not
     * the group row's index.
     */
    override fun onClickMethod(v: View, data: PricingMethod.DataMethod, position: Int) {
        onClick?.onClickItem(v,data,position)
    }


}
