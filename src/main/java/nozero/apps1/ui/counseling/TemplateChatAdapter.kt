/*
 * Shows the list of saved quick-message templates and turns each row's taps into callbacks on the
 * OnclickTemplateChat listener the owner supplies. Each data item carries two flags.
 * isShowCheckBox switches a row into selection mode, where the check icon is visible and taps
 * report a selection. isSelected picks the checked or unchecked icon. The adapter never changes
 * either flag, so the owner must update the items and rebind the rows before a mode or selection
 * change shows on screen.
 */
package nozero.apps1.ui.counseling

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import nozero.apps1.R
import nozero.apps1.data.model.counseling.TemplateChatResponse

class TemplateChatAdapter (private val items: List<TemplateChatResponse.Data>, val mContext: Context?, val onclick: OnclickTemplateChat) : RecyclerView.Adapter<TemplateChatAdapter.ViewHolder>() {
    private var context: Context? = null
    var onclickListener: OnclickTemplateChat

    init {
        context = mContext
        onclickListener = onclick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_row_template_chat, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: TemplateChatResponse.Data) {
            itemView.apply {
                // Visibility is set in both branches because a recycled row view keeps whatever
                // state the previous item left on it.
                if (item.isShowCheckBox){
                    findViewById<ImageView>(R.id.iv_template_chat)
                            .visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.iv_template_chat)
                            .visibility = View.GONE
                }
                // A row tap reports a selection in selection mode and a plain template tap
                // otherwise, so one listener serves both modes.
                setOnClickListener {
                    if (item.isShowCheckBox){
                        onclick.onSelectedTemplateChat(item, itemView)
                    } else {
                        onclick.onclickTemplateChat(item, itemView)
                    }
                }
                // In selection mode a tap on the icon reports the same selection as a row tap.
                // Outside that mode the icon is GONE, so it receives no taps.
                findViewById<ImageView>(R.id.iv_template_chat)
                        .setOnClickListener {
                            if (item.isShowCheckBox){
                                onclick.onSelectedTemplateChat(item, itemView)
                            }
                        }
                // Returning true consumes the long press, so the row's click listener does not
                // also fire after it.
                setOnLongClickListener {
                    onclick.onclickLongTemplateChat(item, itemView)
                    true
                }
                if (item.isSelected){
                    findViewById<ImageView>(R.id.iv_template_chat)
                            .setImageDrawable(
                                    resources.getDrawable(R.drawable.ic_template_chat_check))
                } else {
                    findViewById<ImageView>(R.id.iv_template_chat)
                            .setImageDrawable(
                                    resources.getDrawable(R.drawable.ic_template_chat_uncheck))
                }
                findViewById<TextView>(R.id.tv_template_chat).text = item.message
            }
        }
    }

    /**
     * Each callback receives the bound item and its row view. Which one fires depends on the
     * item's isShowCheckBox flag, as wired in bind.
     */
    interface OnclickTemplateChat {
        fun onclickTemplateChat(data: TemplateChatResponse.Data, view: View)
        fun onclickLongTemplateChat(data: TemplateChatResponse.Data, view: View)
        fun onSelectedTemplateChat(data: TemplateChatResponse.Data, view: View)
    }
}
