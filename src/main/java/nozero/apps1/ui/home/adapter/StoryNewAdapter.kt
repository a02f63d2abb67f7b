/*
 * Shows a fixed list of Story items as rows with a title and a Glide-loaded image. Tapping a row
 * logs a Firebase event and a "read_artikel" Amplitude event tagged with the current tipe, then
 * opens WebViewActivity on the story's linkContent. tipe is read only when a row is tapped, so
 * changing it after binding still changes what later taps log.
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
import kotlinx.android.synthetic.main.item_story_new.view.*
import nozero.apps1.R
import nozero.apps1.data.model.story.Story
import nozero.apps1.ui.payment.WebViewActivity
import nozero.apps1.utils.Helper

class StoryNewAdapter(private val items: List<Story>, val mContext: Context?) : RecyclerView.Adapter<StoryNewAdapter.ViewHolder>() {
    private var context : Context? = mContext
    var tipe =""
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_story_new, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Story) {
            itemView.tv_title.text = item.title

            // Load image using Glide
            Glide.with(itemView.context)
                .load(item.imageUrl)
                .into(itemView.iv_meditation)

            itemView.setOnClickListener {
                // The event name is lowercased and its spaces become underscores, so tipe "Tidur"
                // logs "read_artikel_kategori_tidur" with "Read Artikel Kategori Tidur" as the
                // readable label.
                val firebaseName = "Read Artikel Kategori $tipe"
                Helper.logFirebaseEvent(
                    itemView.context!!,
                    firebaseName.lowercase(Locale.getDefault()).replace(" ", "_"),
                    firebaseName
                )

                // Property keys and values go in two lists that are paired by index, so the order
                // of the adds here must match the order of the adds to listAmpli.
                val propertiesAmpli: MutableList<String> = ArrayList()
                propertiesAmpli.add("artikel_category")
                propertiesAmpli.add("artikel_title")

                val listAmpli: MutableList<String?> = ArrayList()
                // The category is only lowercased and keeps its spaces, while the title below also
                // has its spaces replaced.
                listAmpli.add(tipe.lowercase(Locale.getDefault()))
                // title must be non-null when the row is tapped, or the !! throws inside the click
                // handler.
                listAmpli.add(item.title!!.lowercase(Locale.getDefault()).replace(" ", "_"))

                Helper.sendAmplitude(itemView.context, "read_artikel", propertiesAmpli, listAmpli)


                // The target page comes from the "url" extra, and the fixed "kode" of 1 is passed
                // along with it.
                val intent = Intent(itemView.context, WebViewActivity::class.java)
                intent.putExtra("url",item.linkContent)
                intent.putExtra("kode",1)
                itemView.context.startActivity(intent)
            }
        }
    }
}
