/*
 * Lists available journeys with a title, a "Durasi N Hari" duration label and a thumbnail loaded
 * by Glide, and forwards each row tap with the item and its position to the OnClick given to the
 * constructor.
 */
package nozero.apps1.ui.journey.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.item_journey.view.*

import nozero.apps1.R
import nozero.apps1.data.model.journey.JourneyIndex

class JourneyAdapter(
    private val mModelList: List<JourneyIndex.DataResult>,
    mOnClick: JourneyAdapter.OnClick
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Filled from the constructor argument in the init block at the bottom; it is nullable, so row
     * taps do nothing if it is later set to null.
     */
    var onClick: OnClick? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val modelView = LayoutInflater.from(parent.context).inflate(R.layout.item_journey, parent, false)
        return ModelHolder(modelView)
    }

    override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
        (h as ModelHolder).bind(mModelList[position])
    }

    override fun getItemCount(): Int {
        return mModelList.size
    }

    // Binding the ModelView Layout
    inner class ModelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: JourneyIndex.DataResult) {
            itemView.tv_title.text = item.title
            itemView.tv_page.text = "Durasi " + item.duration.toString() + " Hari"
            Glide.with(itemView.context).load(item.thumbnailLink).into(itemView.iv_jurnal)
            // The listener reads the holder's position at tap time, while item is the one captured
            // at bind.
            this.itemView.setOnClickListener { onClick?.onClickJourney(this.itemView, item, position) }
        }

    }

    interface OnClick {
        fun onClickJourney(v: View, data: JourneyIndex.DataResult, position: Int)
    }

    init {
        onClick = mOnClick
    }
}
