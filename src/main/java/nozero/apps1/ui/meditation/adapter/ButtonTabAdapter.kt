/*
 * Shows a RecyclerView of tab buttons, one per label in items, and styles each button's background
 * and text color at bind time. The style depends on three things: whether the tab is active,
 * whether isDark is set, and whether categoryId appears in the meditation category array. A tap
 * goes to onClickTab with the item view, the label and the position. isDark is read on every bind,
 * so changing it only restyles tabs that are bound after the change.
 */
package nozero.apps1.ui.meditation.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import nozero.apps1.R
import nozero.apps1.ui.meditation.DetailCategoryMeditationActivity
import java.util.Locale

/**
 * isActive is read at each bound position, so it needs at least as many entries as items. color
 * must be a string that Color.parseColor accepts, such as "#FF8800", because it is parsed when an
 * active light tab or an inactive light category tab is bound.
 */
class ButtonTabAdapter(private val items: List<String>, val mContext: Context?, mOnclick : DetailCategoryMeditationActivity, val isActive : List<Boolean>, val color : String, val categoryId : String) : RecyclerView.Adapter<ButtonTabAdapter.ViewHolder>() {

    private var context: Context? = mContext
    var onClickTab : OnClickTabButton? = null
    var isDark = false

    init {
        // The activity passed in becomes the click listener. If onClickTab is later set to null,
        // taps do nothing.
        onClickTab = mOnclick
    }

    interface OnClickTabButton{
        fun onClickTabButton(v:View, data: String, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType : Int): ViewHolder{
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_button_tab,parent,false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = items[position]
        holder.bind(data)
    }

    inner class ViewHolder(private val view: View): RecyclerView.ViewHolder(view){
        fun bind(item: String){
            // SRC_ATOP keeps the drawable's shape (its alpha) and replaces its colors with the
            // filter color. Each branch below therefore recolors the same gradient shape.
            var drawableTab = view.resources.getDrawable(R.drawable.button_gradient_yellow_orange3)

            // On an active tab, dark mode uses the icon_dark fill with bg_dark text, and light
            // mode uses the adapter's color with white text.
            if(isActive[position]){
                if(isDark){
                    drawableTab.setColorFilter(view.context.resources.getColor(R.color.icon_dark), PorterDuff.Mode.SRC_ATOP)
                    view.findViewById<Button>(R.id.button_tab).setTextColor(view.context.resources.getColor(R.color.bg_dark))
                }else{
                    drawableTab.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP)
                    view.findViewById<Button>(R.id.button_tab).setTextColor( view.context.resources.getColor(R.color.colorWhite))
                }
            }else{
                // Inactive tabs of a known meditation category take that category's color
                val arrCatId = view.resources.getStringArray(R.array.arr_meditation)
                // arr_meditation_color is read at the same index, so the two arrays must stay in
                // the same order and length.
                val categoryIndex = arrCatId.indexOf(categoryId)
                if(categoryIndex != -1){
                    if(isDark){
                        // In dark mode the background drawable itself is replaced by bg_edittext,
                        // not only tinted.
                        drawableTab = view.resources.getDrawable(R.drawable.bg_edittext)
                        drawableTab.setColorFilter(view.context.resources.getColor(R.color.unbutton_dark2), PorterDuff.Mode.SRC_ATOP)
                        view.findViewById<Button>(R.id.button_tab).setTextColor(view.context.resources.getColor(R.color.icon_dark))
                    }else{
                        // For example, if categoryId is at index 2 of arr_meditation, the fill
                        // comes from arr_meditation_color[2] and the text takes the adapter's
                        // color.
                        val colorCategory = view.resources.getStringArray(R.array.arr_meditation_color)[categoryIndex]
                        drawableTab.setColorFilter(Color.parseColor(colorCategory), PorterDuff.Mode.SRC_ATOP)
                        view.findViewById<Button>(R.id.button_tab).setTextColor(Color.parseColor(color))
                    }
                }else{
                    // A category that is not in the array gets the grey disabled style in both
                    // light and dark mode.
                    drawableTab.setColorFilter(view.context.resources.getColor(R.color.disableColor), PorterDuff.Mode.SRC_ATOP)
                    view.findViewById<Button>(R.id.button_tab).setTextColor(view.context.resources.getColor(R.color.inactive_text))
                }
            }

            view.findViewById<Button>(R.id.button_tab).background = drawableTab
            // Only the first character is uppercased, so "calm" becomes "Calm". An empty label
            // makes substring(0,1) throw.
            view.findViewById<Button>(R.id.button_tab).text = item.substring(0,1).uppercase(Locale.getDefault()) + item.substring(1)
            view.findViewById<Button>(R.id.button_tab).setOnClickListener {
                onClickTab?.onClickTabButton(view,item, position)
            }
        }
    }
}
