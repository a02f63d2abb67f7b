/*
 * Shows a list of background sounds, each row with an image, a name and a check mark on saved
 * items. One active flag, shared by all rows, decides how every row looks and whether taps are
 * passed on. When it is off, rows are dimmed to 40% opacity, use the second check icon and grey
 * text, and taps are dropped. Taps go to the onClick listener with the item and the holder's
 * position.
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
import nozero.apps1.ui.meditation.PlayMeditationActivity

/**
 * The activity implements OnClickButton, so it also receives the row clicks.
 */
class BacksoundAdapter(items: List<Backsound.Data>, val mContext: Context?, mOnClick : PlayMeditationActivity) : RecyclerView.Adapter<BacksoundAdapter.ViewHolder>() {
    private val items =  items
    private var context = mContext
    /**
     * Public and nullable, so a caller can replace or clear the listener; while it is null, taps
     * do nothing.
     */
    var onClick: OnClickButton? = mOnClick
    private var isActive : Boolean = false

    /**
     * This only sets the flag. Rows already bound keep their old look until they are bound again,
     * for example after notifyDataSetChanged. Taps follow the new value at once, because the click
     * lambda reads the flag when it runs.
     */
    fun setActive(active: Boolean) {
        isActive = active
    }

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
            // Inside with(itemView), context and resources resolve to the row view's own, not to
            // the adapter's context field.
            with(itemView) {
                Glide.with(context).load(item.imageLink).into(itemView.findViewById(R.id.img_sound))
                itemView.findViewById<TextView>(R.id.tv_sound).text = item.name


                if (isActive){
                    itemView.findViewById<ImageView>(R.id.img_sound).alpha = 1f
                    itemView.findViewById<ImageView>(R.id.img_centang).setImageDrawable(resources.getDrawable(R.drawable.ic_centang))
                    // Saved items show the check mark in the normal text colour; unsaved items
                    // hide it and turn grey.
                    if (item.isSaved){
                        itemView.findViewById<ImageView>(R.id.img_centang).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_sound).setTextColor(resources.getColor(R.color.textColor))
                    } else {
                        itemView.findViewById<ImageView>(R.id.img_centang).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tv_sound).setTextColor(resources.getColor(R.color.grayaf))
                    }
                } else {
                    itemView.findViewById<ImageView>(R.id.img_sound).alpha = 0.4f
                    itemView.findViewById<ImageView>(R.id.img_centang).setImageDrawable(resources.getDrawable(R.drawable.ic_centang2))
                    itemView.findViewById<TextView>(R.id.tv_sound).setTextColor(resources.getColor(R.color.grayaf))
                    // While inactive, the text stays grey either way and only the check mark
                    // follows isSaved.
                    if (item.isSaved){
                        itemView.findViewById<ImageView>(R.id.img_centang).visibility = View.VISIBLE
                    } else {
                        itemView.findViewById<ImageView>(R.id.img_centang).visibility = View.GONE
                    }
                }

                itemView.setOnClickListener {
                    if (isActive){
                        // position here is the holder's own position, read when the tap happens,
                        // not the index given to onBindViewHolder.
                        onClick?.OnClickButton(itemView, item, position)
                    }

                }
            }


        }
    }

    interface OnClickButton {
        fun OnClickButton(v: View, data: Backsound.Data, position: Int)
    }
}
