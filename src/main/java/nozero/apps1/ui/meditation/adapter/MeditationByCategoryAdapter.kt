/*
 * Lists DetailMeditation items for picking: tapping a row opens nothing and instead returns the
 * choice to the hosting activity as its result, then finishes that activity. Binding covers title,
 * minutes, Glide image, the new badge, the premium lock and an isDark palette, plus a tint on
 * img_phone. The activity passed in must be non-null by the time a row is tapped.
 */
package nozero.apps1.ui.meditation.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.item_meditation.view.*
import nozero.apps1.R
import nozero.apps1.data.model.view.DetailMeditation
import nozero.apps1.utils.GlobalVar

class MeditationByCategoryAdapter(private val items: List<DetailMeditation>, val mActivity : Activity?) : RecyclerView.Adapter<MeditationByCategoryAdapter.ViewHolder>(){

    /**
     * This is what the click handler uses, and it is asserted non-null there.
     */
    private var activity : Activity? = mActivity

    var isDark : Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_meditation, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun bind(item: DetailMeditation){
            with(itemView){
                tv_detail.text = item.minutes
                tv_title.text = item.title

                Glide.with(context)
                        .load(item.link)
                        .into(iv_meditation)

                // Returns the chosen meditation to the calling activity
                itemView.setOnClickListener {
                    // wantMeditasi marks that a pick was made, and id_meditasi and is_download
                    // describe the item; because the activity finishes right after this, the
                    // extras go to whichever screen started it for a result.
                    val intent = Intent()
                    intent.putExtra("wantMeditasi",true)
                    intent.putExtra("id_meditasi", item.id)
                    intent.putExtra("is_download",item.isDownloadable)
                    activity!!.setResult(Activity.RESULT_OK, intent)
                    activity!!.finish()
                }

                // Precondition: newMeditasi must be non-null, since it is asserted with !!.
                if (item.newMeditasi!!){
                    newView.visibility = View.VISIBLE
                } else {
                    newView.visibility = View.GONE
                }

                // Reset before the premium check so that a recycled row does not keep a lock from
                // its previous item.
                lock_view.visibility = View.GONE

                if(item.isPremium != null){
                    if (item.isPremium!! && !GlobalVar.getInstance().isPremium()) {
                        lock_view.visibility = View.VISIBLE
                    }
                }


                // img_phone is tinted only in dark mode; setting the tint to null in the light
                // branch clears a dark tint left on a recycled row.
                if(isDark){
                    tv_title.setTextColor(resources.getColor(R.color.colorWhite))
                    tv_detail.setTextColor(resources.getColor(R.color.icon_dark))
                    img_phone.imageTintList = ContextCompat.getColorStateList(context, R.color.icon_dark)
                } else {
                    tv_title.setTextColor(resources.getColor(R.color.colorGray5))
                    tv_detail.setTextColor(resources.getColor(R.color.colorGray2))
                    img_phone.imageTintList = null
                }

            }
        }
    }
}
