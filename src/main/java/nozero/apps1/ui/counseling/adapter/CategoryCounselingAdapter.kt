/*
 * Each topic is bound to a row, and a row is highlighted when its id equals the id of the stored
 * selection. The adapter only stores the selection. A tap reports the topic, and the owner must
 * call setSelectedTopic and then a notify method before any colours change. The list is fixed when
 * the adapter is built.
 */
package nozero.apps1.ui.counseling.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import nozero.apps1.R
import nozero.apps1.data.model.response.CategoryCounselingResponse

/**
 * The counseling topics offered in the topic dialog, one row each. The row of the selected topic is
 * highlighted; a tap reports the topic and the owner sets the selection and rebinds.
 */
class CategoryCounselingAdapter(
    private val items: List<CategoryCounselingResponse.Data>,
    mOnClick: OnClickTopic
) : RecyclerView.Adapter<CategoryCounselingAdapter.ViewHolder>() {

    var onClick: OnClickTopic? = mOnClick
    /**
     * Null means no row is highlighted, which is how the dialog starts.
     */
    private var selectedTopic: CategoryCounselingResponse.Data? = null

    fun setSelectedTopic(topic: CategoryCounselingResponse.Data?) {
        // This only stores the topic, and rows keep their look until the owner rebinds them.
        selectedTopic = topic
    }

    interface OnClickTopic {
        fun onClickTopic(v: View, topic: CategoryCounselingResponse.Data)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: CategoryCounselingResponse.Data) {
            val tvTopic = itemView.findViewById<TextView>(R.id.tv_topic)
            val viewTopic = itemView.findViewById<ConstraintLayout>(R.id.view_topic)
            tvTopic.text = item.name
            // Matching is by id, not by object, so a topic taken from a freshly loaded list still
            // highlights its row.
            if (selectedTopic != null && item.id == selectedTopic!!.id) {
                viewTopic.backgroundTintList = ContextCompat.getColorStateList(itemView.context, R.color.colorPrimary)
                tvTopic.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorWhite))
            } else {
                // Both branches set the tint and the text colour, because a recycled row would
                // otherwise keep the highlight of the row it last showed.
                viewTopic.backgroundTintList = null
                tvTopic.setTextColor(ContextCompat.getColor(itemView.context, R.color.textColor))
            }
            // The listener is set on every bind so the item it captures is the one this row now
            // shows.
            itemView.setOnClickListener {
                onClick?.onClickTopic(itemView, item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_counseling_plus_topic_filter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }
}
