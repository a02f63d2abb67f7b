/*
 * Shows counseling packages in a RecyclerView, giving the row whose id equals the stored selected
 * package id a blue border and forwarding taps to the callback passed in. Each row shows its name,
 * an optional type badge, the total price painted with a gradient, a per-session label, and a
 * discount block when the cut is positive. setSelectedPackage only stores the id, so rows already
 * on screen keep their old border until the adapter rebinds them.
 */
package nozero.apps1.ui.counseling.adapter

import android.annotation.SuppressLint
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_counseling_package_filter.view.*

import nozero.apps1.R
import nozero.apps1.data.model.counseling.PackageResponse
import nozero.apps1.utils.Helper

class CounselingPackageFilterAdapter(private val items: List<PackageResponse.Data>, mOnClick: OnClick) :
    RecyclerView.Adapter<CounselingPackageFilterAdapter.ViewHolder>() {
    /**
     * Each row's id is compared with this in bind to pick the blue or grey border.
     */
    private var selectedPackage: Int? = null
    fun setSelectedPackage(value: Int?) {
        selectedPackage = value
    }
    interface OnClick {
        fun onClickChoosePackage(v: View, data: PackageResponse.Data)
        fun onClickChooseDetailPackage(v: View, data: PackageResponse.Data)
    }
    /**
     * Public, so callers can replace or clear the listener; taps are ignored while it is null.
     */
    var onClick: OnClick? = mOnClick
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_counseling_package_filter, parent, false)
        return ViewHolder(view)
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }
    override fun getItemCount(): Int {
        return items.size
    }
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bind(item: PackageResponse.Data) {
            // Both branches set the border because view holders are recycled, so a reused row must
            // not keep an earlier highlight.
            if (item.id == selectedPackage) {
                itemView.view_package.background = itemView.resources.getDrawable(R.drawable.rounded_border_blue_white)
            }else{
                itemView.view_package.background = itemView.resources.getDrawable(R.drawable.rounded_border_grey)
            }

            itemView.tv_package_name.text = item!!.name
            itemView.tv_type.visibility = View.VISIBLE
            // Unknown or null types hide the badge, and the line above resets it to visible so a
            // recycled row that was hidden shows it again.
            when(item!!.type){
                "first-time"->{itemView.tv_type.text = "For First Timer"}
                "best-value"->{itemView.tv_type.text = "Best Value"}
                "best-seller"->{itemView.tv_type.text = "Best Seller"}
                "recommended"->{itemView.tv_type.text = "Recommended"}
                else->{itemView.tv_type.visibility = View.GONE}
            }
            itemView.tv_price.text = Helper.getFormatPrice(item!!.priceTotal)
            // For example, a totalSession of 4 gives "/4x Sesi".
            itemView.tv_price_session.text = "/${item!!.totalSession}x Sesi"
            // Hidden on every bind so a recycled row without a discount does not show a stale one.
            itemView.ln_discount.visibility= View.GONE
            // Only a positive cut shows the block, with initialPrice struck through as the
            // original price.
            if (item!!.priceCut!=null && item!!.priceCut != 0 && item!!.priceCut!! >0){
                itemView.ln_discount.visibility = View.VISIBLE
                itemView.tv_price2.text = Helper.getFormatPrice(item!!.initialPrice)
                itemView.tv_price2.paintFlags = itemView.tv_price2.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                // Cuts above 100 are an amount, otherwise a percentage
                if (item!!.priceCut!! >100){
                    // For example, a cut of 150 shows as a formatted amount, while a cut of 20
                    // shows as "- 20%".
                    itemView.tv_discount.text = "- ${Helper.getFormatPrice(item!!.priceCut)}"
                }else{
                    itemView.tv_discount.text = "- ${item!!.priceCut}%"
                }
            }
            itemView.tv_price.setTextColor(itemView.resources.getColor(R.color.colorAccentLight))
            // Horizontal gradient across the price text
            val paint: TextPaint = itemView.tv_price.paint
            // This is measured after the price text is set, so the gradient runs from
            // colorAccentLight to colorAccent across the current string, ending at its width and
            // text size, and CLAMP keeps the end colours beyond that.
            val width = paint.measureText(itemView.tv_price.text.toString())
            val textShader: Shader = LinearGradient(
                0f, 0f, width, itemView.tv_price.textSize, intArrayOf(itemView.resources.getColor(R.color.colorAccentLight)
                ,itemView.resources.getColor(R.color.colorAccent))
                ,floatArrayOf(0f, 1f),
                Shader.TileMode.CLAMP)
            itemView.tv_price.paint.shader = textShader

            // Listeners are set again on every bind so that each one captures the row's current
            // item.
            itemView.setOnClickListener {
                onClick?.onClickChoosePackage(itemView, item)
            }
            itemView.tv_package_detail.setOnClickListener {
                // The whole row view is passed, not the detail button that was tapped.
                onClick?.onClickChooseDetailPackage(itemView, item)
            }
        }
    }
}
