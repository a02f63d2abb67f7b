/*
 * Binds BadgeDay2.Datum items to item_lencana cells, always setting the name and then choosing the
 * unlocked or locked look by status. Taps on unlocked cells reach the Onclick given to the
 * constructor, which StreakListActivity implements to open its badge dialog.
 */
package nozero.apps1.ui.profil.adapter

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import nozero.apps1.R
import nozero.apps1.data.model.finishmeditation.BadgeDay2

/**
 * Grid of badges. Unlocked ones show linkS3 in full colour and are clickable. Locked ones show
 * inactiveLinkS3 greyed out.
 */
class StreakAllAdapter(private val mModelList: List<BadgeDay2.Datum>, val onclick: Onclick) :
    RecyclerView.Adapter<StreakAllAdapter.ViewHolder>() {

    var onclickListener: Onclick? = onclick
    interface Onclick {
        fun OnClick(latihan: BadgeDay2.Datum, view: View)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_lencana, parent, false)
        return ViewHolder(v)
    }
    override fun getItemCount(): Int {
        return mModelList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(mModelList[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: BadgeDay2.Datum) {
            itemView.apply {
                itemView.findViewById<TextView>(R.id.tv_streak).text = item.name
                 if (item.status){
                     Glide.with(itemView.context)
                         .load(item.linkS3)
                         .into(itemView.findViewById<ImageView>(R.id.img_streak))

                     // setUnlocked removes the filter and alpha that a recycled holder may keep
                     // from a locked badge.
                     setUnlocked(itemView.findViewById(R.id.img_streak))
                     itemView.setOnClickListener {
                         onclick.OnClick(item,itemView)
                     }
                 }else {
                     // The locked image comes from inactiveLinkS3, not linkS3.
                     Glide.with(itemView.context)
                         .load(item.inactiveLinkS3)
                         .into(itemView.findViewById<ImageView>(R.id.img_streak))
                     setLocked(itemView.findViewById(R.id.img_streak))
                     // Clearing the listener stops a recycled holder from keeping the tap of the
                     // unlocked badge it showed before.
                     itemView.setOnClickListener(null)
                 }
            }
        }
    }
    /**
     * An imageAlpha of 128 out of 255 draws the greyed image at about half opacity. Filter and
     * alpha belong to the ImageView, so they also apply to the drawable Glide sets later.
     */
    fun setLocked(v: ImageView) {
        val matrix = ColorMatrix()
        matrix.setSaturation(0f)  //0 means grayscale
        val cf = ColorMatrixColorFilter(matrix)
        v.colorFilter = cf
        v.imageAlpha = 128
    }
    /**
     * Restores full colour and opacity, 255 being the highest imageAlpha.
     */
    fun setUnlocked(v: ImageView) {
        v.colorFilter = null
        v.imageAlpha = 255
    }
}
