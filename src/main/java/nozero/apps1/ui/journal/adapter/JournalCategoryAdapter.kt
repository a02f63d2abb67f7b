/*
 * Lists journal categories, each row showing the category's title, its description and a banner
 * image loaded by Glide. Taps on a row are reported to the OnClickJournalCategory passed to the
 * constructor.
 */
package nozero.apps1.ui.journal.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import nozero.apps1.R
import nozero.apps1.data.model.journal.JournalCategory

class JournalCategoryAdapter(private val mModelList: List<JournalCategory.Data.Category>, mOnClick: OnClickJournalCategory) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set from the constructor argument; while it is null, taps are ignored.
     */
    var onClick: OnClickJournalCategory? = null

    init {
        onClick = mOnClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.item_journal_category, parent, false)
        return ModelHolder(layout)
    }


    override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
        (h as ModelHolder).bind(mModelList[position])
    }

    override fun getItemCount(): Int {
        return mModelList.size;
    }

    inner class ModelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        public fun bind(item: JournalCategory.Data.Category) {
            itemView.findViewById<TextView>(R.id.tv_title).text = item.title
            itemView.findViewById<TextView>(R.id.tv_desc).text = item.description
            Glide.with(itemView.getContext()).load(item.bannerLink)
                .into(itemView.findViewById<ShapeableImageView>(R.id.iv_jurnal))
            // The listener is attached again on each bind, so a recycled row reports its current
            // item. Here position is the holder's own position, read when the tap happens rather
            // than captured at bind time.
            itemView.setOnClickListener {
                if (onClick != null) {
                    onClick!!.onClickJournalCategory(itemView, item, position)
                }
            }
        }
    }

    interface OnClickJournalCategory {
        public fun onClickJournalCategory(v: View, data: JournalCategory.Data.Category, position: Int)
    }

}
