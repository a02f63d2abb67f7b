/*
 * Shows stories as rows from item_story, each with a title and an image loaded by Glide. Tapping a
 * row sends two analytics events through Helper, one with the story title. It then starts
 * WebViewActivity on the story's linkContent. The context held by the adapter is not used by the
 * shown code, which always takes the context of the row view.
 */
package nozero.apps1.ui.home.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.util.Locale

import kotlinx.android.synthetic.main.item_story.view.*

import nozero.apps1.R
import nozero.apps1.data.model.story.Story
import nozero.apps1.ui.payment.WebViewActivity
import nozero.apps1.utils.Helper

class StoryAdapter(private val items: List<Story>, val mContext: Context?): RecyclerView.Adapter<StoryAdapter.ViewHolder>() {
    private var context: Context? = mContext
    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        fun bind(item: Story){
            itemView.tv_title.text= item.title
            Glide.with(itemView.context).load(item.imageUrl).into(itemView.imgStory)
            itemView.setOnClickListener {
                Helper.logFirebaseEvent(itemView.context!!, "read_riliv_story", "Read Riliv Story")
                // The title is lowercased with the default locale and its underscores are removed,
                // so "Self_Care" is sent as "selfcare".
                Helper.sendAmplitude(itemView.context, "click_rilivstory", "title", item.title!!.lowercase(Locale.getDefault()).replace("_", ""))
                val intent = Intent(itemView.context, WebViewActivity::class.java)
                // The story link goes under the "url" extra and a fixed "kode" of 1 goes with it.
                intent.putExtra("url", item.linkContent)
                intent.putExtra("kode", 1)
                itemView.context.startActivity(intent)

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_story,
                parent,false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }
}
