/*
 * Shows the quick-message templates in a compact list where a tap picks a template. A manage
 * button, shown only on the last row, opens template management through the listener. Unlike the
 * selectable list, this adapter has no selection mode, so every row tap goes to
 * onclickTemplateChat.
 */
package nozero.apps1.ui.counseling

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import nozero.apps1.R
import nozero.apps1.data.model.counseling.TemplateChatResponse

class TemplateChatHomeAdapter (private val items: List<TemplateChatResponse.Data>, val mContext: Context?, val onclick: OnclickTemplateChat) : RecyclerView.Adapter<TemplateChatHomeAdapter.ViewHolder>() {
    private var context: Context? = null
    var onclickListener: OnclickTemplateChat

    init {
        context = mContext
        onclickListener = onclick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_row_template_chat_home, parent, false)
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
                // Hidden first so a recycled row that once held the last item does not keep the
                // button.
                findViewById<View>(R.id.btn_manage_template_chat).visibility = View.GONE

                // The manage button is shown only on the last row
                if (item.id == items[items.size - 1].id){
                    // Rows are matched by id, so every row that shares the last item's id shows
                    // the button. bind runs only when the list is non-empty, so the last index is
                    // never -1.
                    findViewById<View>(R.id.btn_manage_template_chat).visibility = View.VISIBLE
                    findViewById<View>(R.id.btn_manage_template_chat).setOnClickListener {
                        onclick.onclickTemplateChatManage(itemView)
                    }
                } else {
                    findViewById<View>(R.id.btn_manage_template_chat).visibility = View.GONE
                }

                // Every row tap reports its own item, the last row included, independently of the
                // manage button.
                setOnClickListener {
                    onclick.onclickTemplateChat(item, itemView)
                }

                findViewById<TextView>(R.id.tv_template_chat).text = item.message
            }
        }
    }

    interface OnclickTemplateChat {
        fun onclickTemplateChat(data: TemplateChatResponse.Data, view: View)
        fun onclickTemplateChatManage(view: View)
    }
}
