/*
 * Binds search results to RecyclerView rows, each showing title, category name, duration and an
 * image loaded with Glide. onCreateViewHolder inflates a row, onBindViewHolder fills it from the
 * list item, and a row tap reports the item and its position to the OnClick listener passed in.
 */
package nozero.apps1.ui.meditation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import nozero.apps1.R
import nozero.apps1.data.model.meditation.SearchMeditation

class SearchMeditationAdapter(private val mModelList: List<SearchMeditation.DataResult>, mOnClick: OnClick) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onClick: OnClick? = null

    init {
        onClick = mOnClick
    }

    interface OnClick {
        fun onClickMeditation(v: View, data: SearchMeditation.DataResult, position: Int)
    }

    /**
     * Declared inner so bind can reach the adapter's onClick listener.
     */
    inner class ModelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: SearchMeditation.DataResult) = with(itemView) {
            findViewById<TextView>(R.id.tv_title).text = item.title
            findViewById<TextView>(R.id.tv_detail).text = item.category.name
            findViewById<TextView>(R.id.tv_durasi).text = item.minutes
            Glide.with(itemView.context).load(item.link).into(findViewById<ImageView>(R.id.iv_meditation))

            itemView.setOnClickListener {
                // position is the holder's position when the tap happens, not the index it was
                // bound with.
                onClick?.onClickMeditation(itemView, item, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_meditation, parent, false)
        return ModelHolder(view)
    }

    override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates ModelHolder.
        val itemHolder = h as ModelHolder
        itemHolder.bind(mModelList[position])
    }

    override fun getItemCount(): Int = mModelList.size

}
