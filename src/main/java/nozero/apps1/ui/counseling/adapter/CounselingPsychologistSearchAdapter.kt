/*
 * Shows a list of psychologist schedule entries as rows with an avatar and a name, and passes the
 * psychologist of a tapped row back to the caller's listener. onCreateViewHolder inflates each
 * row, and onBindViewHolder hands the entry at that position to ViewHolder.bind, which loads the
 * image, sets the name and attaches the click handler. The item list must be non-null before the
 * RecyclerView asks for a count or a row.
 */
package nozero.apps1.ui.counseling.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import de.hdodenhof.circleimageview.CircleImageView
import nozero.apps1.R
import nozero.apps1.data.model.counseling.CounselingPsychologistResponse

class CounselingPsychologistSearchAdapter(
    private val items: List<CounselingPsychologistResponse.Data.DataSchedule>?,
    val mContext: Context?,
    mOnClick: onClickListener
) : RecyclerView.Adapter<CounselingPsychologistSearchAdapter.ViewHolder>() {
    private var context: Context? = mContext
    private var onClick: onClickListener? = mOnClick


    interface onClickListener {
        fun onClickItem(
            view: View,
            psychologist: CounselingPsychologistResponse.Data.DataSchedule.Psycholog
        )
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: CounselingPsychologistResponse.Data.DataSchedule) {
            with(itemView) {
                // Inside with(itemView) the view is the nearest receiver, so context here is the
                // row view's context rather than the adapter's field.
                Glide.with(context)
                    .load(item.psycholog?.link)
                    .into(findViewById<CircleImageView>(R.id.iv_psychologist))

                // A null name leaves the TextView empty.
                findViewById<TextView>(R.id.tv_psychologist).text = item.psycholog?.name

                // Tapping a row whose entry has no psychologist does nothing; otherwise the tapped
                // view and the psychologist go to the listener.
                setOnClickListener {
                    item.psycholog?.let { psychologist ->
                        onClick?.onClickItem(it, psychologist)
                    }
                }
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_counseling_psychologist_search,
                parent,
                false
            )
        )
    }

    /**
     * Throws a NullPointerException if the list passed in was null; an empty list gives zero rows.
     */
    override fun getItemCount(): Int {
        return items!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items!![position])
    }
}
