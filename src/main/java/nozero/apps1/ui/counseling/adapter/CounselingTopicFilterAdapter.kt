/*
 * Shows counseling categories as chips, highlights the one whose id matches the selected topic,
 * and passes a tapped category back to the caller. setSelectedTopic only stores the id, so rows
 * change their look only after the caller notifies the adapter and they rebind. On every bind,
 * bind sets the background tint, text colour and text style for both states, which stops recycled
 * rows from keeping another row's highlight.
 */
package nozero.apps1.ui.counseling.adapter

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import nozero.apps1.R
import nozero.apps1.data.model.response.CategoryCounselingResponse

class CounselingTopicFilterAdapter(


    private val items: List<CategoryCounselingResponse.Data>,
    mOnClick: OnClick
) :
    RecyclerView.Adapter<CounselingTopicFilterAdapter.ViewHolder>() {

    var onClick: OnClick? = mOnClick

    /**
     * Holds the category id that bind compares with each item's id.
     */
    private var selectedTopic: Int? = null
    fun setSelectedTopic(value: Int?) {
        selectedTopic = value
    }


    interface OnClick {
        fun onClickChoose(v: View, data: CategoryCounselingResponse.Data)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: CategoryCounselingResponse.Data) {
            with(itemView) {

                // The highlight is matched by id, not position, so selectedTopic 3 highlights the
                // category with id 3 wherever it sits in the list; duplicate ids would all be
                // highlighted.
                if (item.id == selectedTopic) {
                    // Inside with(itemView), context is the row view's context.
                    findViewById<ConstraintLayout>(R.id.view_topic).backgroundTintList =
                        ContextCompat.getColorStateList(context, R.color.colorPrimary)
                    findViewById<TextView>(R.id.tv_topic).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorWhite
                        )
                    )


                    // The one-argument setTextAppearance exists only from API 23, so older devices
                    // use the overload that takes a Context.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        findViewById<TextView>(R.id.tv_topic).setTextAppearance(
                            context,
                            R.style.TextViewSmallOpenSemiBold
                        )

                    } else {
                        findViewById<TextView>(R.id.tv_topic).setTextAppearance(
                            R.style.TextViewSmallOpenSemiBold
                        )
                    }


                } else {

                    // A null tint removes any highlight colour that a recycled row may still
                    // carry.
                    findViewById<ConstraintLayout>(R.id.view_topic).backgroundTintList =
                        null
                    findViewById<TextView>(R.id.tv_topic).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.textColor

                        )
                    )



                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        findViewById<TextView>(R.id.tv_topic).setTextAppearance(
                            context,
                            R.style.TextViewSmallOpenRegular
                        )

                    } else {
                        findViewById<TextView>(R.id.tv_topic).setTextAppearance(
                            R.style.TextViewSmallOpenRegular
                        )
                    }

                }

                // The label is set on every bind, so a recycled chip always shows the name of the
                // category now bound to it.
                findViewById<TextView>(R.id.tv_topic).text = item.name



                // The listener gets the bound category object rather than a position, and updating
                // the selection is left to the caller.
                setOnClickListener {
                    onClick?.onClickChoose(it, item)

                }
            }
        }
    }

    /**
     * Uses the same chip layout as CounselingTierFieldAdapter, so both adapters look up the same
     * view ids.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_counseling_plus_topic_filter,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * The row count is the category list size, and an empty list shows no chips.
     */
    override fun getItemCount(): Int {
        return items.size
    }

}
