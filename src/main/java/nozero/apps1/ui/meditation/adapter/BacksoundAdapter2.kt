/*
 * Shows background sounds, each with an image, a name and a check mark on saved items, and passes
 * every row tap to the onClick listener. Unlike the adapters with an active flag, its rows are
 * always fully opaque and taps are never blocked.
 */
package nozero.apps1.ui.meditation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import nozero.apps1.R
import nozero.apps1.R.id
import nozero.apps1.data.model.Backsound
import nozero.apps1.ui.bubble.BubbleDurationActivity

/**
 * The activity implements OnClickButton2, so it also receives the row clicks.
 */
class BacksoundAdapter2(items: List<Backsound.Data>, val mContext: Context?, mOnClick : BubbleDurationActivity) : RecyclerView.Adapter<BacksoundAdapter2.ViewHolder>() {
    private val items =  items
    private var context = mContext
    /**
     * Public and nullable; while it is null, taps do nothing.
     */
    var onClick: OnClickButton2? = mOnClick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val root =
            LayoutInflater.from(parent.context).inflate(R.layout.item_sound, parent, false)
        return ViewHolder(root)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Backsound.Data) {
            with(itemView) {
                // Inside with(itemView), context and resources come from the row view, not from
                // the adapter's context field.
                Glide.with(context).load(item.imageLink).into(itemView.findViewById(R.id.img_sound))
                itemView.findViewById<TextView>(R.id.tv_sound).text = item.name


                itemView.findViewById<ImageView>(R.id.img_sound).alpha = 1f
                // Saved items show the check mark with normal text; unsaved items hide it and use
                // grey text.
                if (item.isSaved){
                    itemView.findViewById<ImageView>(R.id.img_centang).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_sound).setTextColor(resources.getColor(R.color.textColor))
                } else {
                    itemView.findViewById<ImageView>(R.id.img_centang).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tv_sound).setTextColor(resources.getColor(R.color.grayaf))
                }


                itemView.setOnClickListener {
                      // position is read from the holder at tap time. The listener's parameters
                      // are nullable, but a view and an item are always passed here.
                      onClick?.OnClickButton2(itemView, item, position)
                    }
                }


            }
        }

    interface OnClickButton2 {
        fun OnClickButton2(v: View?, data: Backsound.Data?, position: Int)
    }
}
