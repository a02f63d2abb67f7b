/*
 * Shows a list of DetailMeditation rows built from item_regular_meditation and opens
 * DetailMeditationActivity when a row is tapped. The category values given to the constructor are
 * not shown on screen. They are put into the launch intent, together with the whole list and the
 * tapped item's id. isDark is read each time a row is bound, so a caller that changes it has to
 * rebind the rows before the new colors appear.
 */
package nozero.apps1.ui.meditation.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import java.util.Locale
import kotlinx.android.synthetic.main.item_regular_meditation.view.*
import nozero.apps1.R
import nozero.apps1.data.model.view.DetailMeditation
import nozero.apps1.ui.meditation.DetailMeditationActivity
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

class MeditationAllAdapter(
        private val mModelList: List<DetailMeditation>,
        private val kategori: String,
        val idKategori : Int,
        val coverKategori: String,
        val colorKategori: String,
        val typeKategori: String,
        val activity: Activity
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set by the owner before binding; it picks between the white/icon_dark palette and the gray
     * palette for both text views.
     */
    var isDark : Boolean = false

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): RecyclerView.ViewHolder {
        // Every view type gets this same layout and ModelHolder, so header and item rows look
        // alike and differ only in which reuse pool RecyclerView keeps them in.
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_regular_meditation, parent, false)

        return ModelHolder(view)
    }

    // Every fifth position is reported as a header type
    override fun getItemViewType(position: Int): Int {
        // Example: position 4 gives (4 + 1) % 5 = 0, so it is a header, and so are 9 and 14;
        // position 0 gives 1 and is an item.
        return if ((position + 1) % 5 == 0) {
            ITEM_VIEW_TYPE_HEADER
        } else ITEM_VIEW_TYPE_ITEM
    }

    /**
     * The cast holds because onCreateViewHolder only ever returns ModelHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ModelHolder).bind(mModelList[position])
    }

    override fun getItemCount(): Int {
        return mModelList.size
    }

    inner class ModelHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bind(item: DetailMeditation){
            with(itemView){
                tv_title.text = item.title
                tv_detail.text = item.minutes

                Glide.with(context)
                        .load(item.link)
                        .into(iv_meditation)

                setOnClickListener {
                    // Analytics names are lowercased with the device locale and spaces become
                    // underscores, so "Deep Sleep" is sent as "deep_sleep".
                    val kategoriAnalytic = kategori.lowercase(Locale.getDefault()).replace(" ", "_")
                    val judulAnalytic = item.title.toString().lowercase(Locale.getDefault()).replace(" ", "_")
                    Helper.sendAmplitude(activity.applicationContext, "click_judul_meditasi", "category_type", "judul_type",kategoriAnalytic,judulAnalytic)
                    val intent = Intent(activity, DetailMeditationActivity::class.java)
                    intent.putExtra("kategori", kategori)
                    intent.putExtra("id_kategori", idKategori)
                    intent.putExtra("id_meditasi", item.id)
                    intent.putExtra("cover_kategori", coverKategori)
                    intent.putExtra("color_kategori", colorKategori)
                    // The full list is sent along with id_meditasi, not only the tapped item.
                    intent.putExtra("listMeditasi", mModelList as ArrayList<DetailMeditation>)
                    intent.putExtra("is_download",item.isDownloadable)
                    intent.putExtra("product_type", typeKategori)
                    // Request code 1 is the code the hosting activity gets back in its result
                    // callback for this launch.
                    activity.startActivityForResult(intent,1)
                }

                // Precondition: newMeditasi must be non-null, since it is asserted with !!.
                if (item.newMeditasi!!){
                    newView.visibility = View.VISIBLE
                } else {
                    newView.visibility = View.GONE
                }

                // The lock is reset first because holders are recycled; without this, a reused row
                // that showed a lock would keep it for a free item.
                lock_view.visibility = View.GONE

                // The lock appears only when isPremium is true and GlobalVar reports the user as
                // not premium; a null isPremium leaves it hidden.
                if(item.isPremium != null){
                    if (item.isPremium!! && !GlobalVar.getInstance().isPremium()) {
                        lock_view.visibility = View.VISIBLE
                    }
                }


                // Both branches set colors, so a recycled row never keeps the other palette.
                if(isDark){
                    tv_title.setTextColor(resources.getColor(R.color.colorWhite))
                    tv_detail.setTextColor(resources.getColor(R.color.icon_dark))
                } else {
                    tv_title.setTextColor(resources.getColor(R.color.colorGray5))
                    tv_detail.setTextColor(resources.getColor(R.color.colorGray2))
                }

            }
        }
    }

    companion object {
        private const val ITEM_VIEW_TYPE_HEADER = 0
        private const val ITEM_VIEW_TYPE_ITEM = 1
    }
}
