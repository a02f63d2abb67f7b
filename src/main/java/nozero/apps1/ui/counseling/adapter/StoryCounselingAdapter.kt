/*
 * Shows Story items as rows inflated from item_story_konseling, each with its title and an image
 * loaded by Glide from imageUrl. Tapping a row sends a Firebase event and an Amplitude event built
 * from tipe and the story title, then opens WebViewActivity on the story's linkContent. tipe is
 * read when the row is tapped, not when it is bound, so it can be set after the adapter is
 * created.
 */
package nozero.apps1.ui.counseling.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.util.ArrayList
import java.util.Locale

import nozero.apps1.R
import nozero.apps1.data.model.story.Story
import nozero.apps1.ui.payment.WebViewActivity
import nozero.apps1.utils.Helper

class StoryCounselingAdapter(private val items: List<Story>, val mContext: Context?) :
    RecyclerView.Adapter<StoryCounselingAdapter.ViewHolder>() {
    private var context: Context?=null
    /**
     * Category label used only in the click analytics; if left empty the Firebase event name ends
     * in a bare underscore ("read_artikel_kategori_").
     */
    var tipe=""
    init {
        this.context=mContext
    }
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Story) {
            itemView.findViewById<TextView>(R.id.tv_title).text = item.title
            Glide.with(itemView.context)
                .load(item.imageUrl)
                .into(itemView.findViewById<ImageView>(R.id.iv_meditation))

            itemView.setOnClickListener {
                // The Firebase name is this label lowercased with spaces replaced by underscores,
                // e.g. tipe "Self Care" gives "read_artikel_kategori_self_care"; the raw label
                // goes in as the second argument.
                val firebasename=("Read Artikel Kategori "+tipe)
                Helper.logFirebaseEvent(itemView.context,firebasename.lowercase(Locale.getDefault()).replace(" ","_"),firebasename)
                var props=ArrayList<String>()
                props.add("artikel_category")
                props.add("artikel_title")

                // Values pair with props by index: category first, then title. The category is
                // only lowercased, while the title is also underscored. The title must be non-null
                // because of the !! assertion.
                var values=ArrayList<String>()
                values.add(tipe.lowercase(Locale.getDefault()))
                values.add(item.title!!.lowercase(Locale.getDefault()).replace(" ","_"))
                Helper.sendAmplitude(itemView.context,"read_artikel",props,values)
                // Started from the row view's context rather than mContext.
                val i = Intent(itemView.context, WebViewActivity::class.java)
                i.putExtra("url", item.linkContent)
                i.putExtra("title", "Artikel")
                i.putExtra("waiting", true)
                itemView.context.startActivity(i)
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_story_konseling, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
    }

}
