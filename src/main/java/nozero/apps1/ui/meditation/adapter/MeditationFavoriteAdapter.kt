/*
 * Shows favorite DetailMeditation rows with the item_regular_meditation layout and passes each tap
 * to an OnClick callback supplied at construction. Unlike the other meditation adapters in this
 * package, it sets no lock and no theme colors. It binds only the title, minutes, image and new
 * badge.
 */
package nozero.apps1.ui.meditation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.item_regular_meditation.view.*
import nozero.apps1.R
import nozero.apps1.data.model.view.DetailMeditation

class MeditationFavoriteAdapter(
        private val mModelList: List<DetailMeditation>,
        mOnClick: OnClick
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Mutable and nullable, so the owner can replace or clear the callback; taps do nothing while
     * it is null.
     */
    var onClick: OnClick? = mOnClick

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_regular_meditation, parent, false)

        return ModelHolder(view)
    }

    // Every fifth position is reported as a header type
    override fun getItemViewType(position: Int): Int {
        // Example: position 9 gives 10 % 5 = 0 and is a header, while position 8 gives 9 and is an
        // item.
        return if ((position + 1) % 5 == 0) {
            ITEM_VIEW_TYPE_HEADER
        } else ITEM_VIEW_TYPE_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ModelHolder).bind(mModelList[position])
    }

    override fun getItemCount(): Int {
        return mModelList.size
    }

    inner class ModelHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bind(item: DetailMeditation){
            with(itemView){
                tv_title.text = item.title
                tv_detail.text = item.minutes

                Glide.with(context)
                        .load(item.link)
                        .into(iv_meditation)

                setOnClickListener {
                    // position is the holder's own position property, read when the tap happens
                    // rather than when the row was bound.
                    onClick?.onClickMeditation(itemView, item, position)
                }

                // Precondition: newMeditasi must be non-null, since it is asserted with !!.
                if (item.newMeditasi!!){
                    newView.visibility = View.VISIBLE
                } else {
                    newView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Implemented by the owner to receive the tapped row view, its item and its position.
     */
    interface OnClick {

        fun onClickMeditation(v: View, data: DetailMeditation, position: Int)
    }

    companion object {
        private const val ITEM_VIEW_TYPE_HEADER = 0
        private const val ITEM_VIEW_TYPE_ITEM = 1
    }
}
