/*
 * Shows journal entries as cards, each with a title, a page-count line, an optional
 * reading-progress bar and a banner cropped to its right-hand part. The adapter hands each
 * position to one holder type. That holder's bind fills the views, starts a Glide bitmap load for
 * the banner and wires the row click to the OnClickRegular callback. Each holder keeps its last
 * Glide target, so a rebind can cancel the earlier load before starting the next one.
 */
package nozero.apps1.ui.journal.adapter

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.progressindicator.LinearProgressIndicator
import nozero.apps1.R
import nozero.apps1.data.model.journal.JournalIndex
import nozero.apps1.utils.Helper

/**
 * The list is only read by position here, so its size and order must not change while the adapter
 * shows it.
 */
class JournalRegularAdapter (private val mModelList:  List<JournalIndex.DataResult>, mOnClick:OnClickRegular) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private const val ITEM_VIEW_TYPE_HEADER = 0
        private const val ITEM_VIEW_TYPE_ITEM = 1
    }

    /**
     * This is read at click time, so replacing it after binding changes which listener later
     * clicks reach, and null makes clicks do nothing.
     */
    var onClick: OnClickRegular? = mOnClick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The when has only an else branch, so both view types get the same layout and holder.
        return when (viewType) {
            else -> ModelHolder(inflater.inflate(R.layout.item_recent_journal_all, parent, false))
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Every fifth position (4, 9, 14, and so on) reports the header type, since (4+1) % 5 ==
        // 0; all other positions report the item type.
        return if ((position+1) % 5 == 0) ITEM_VIEW_TYPE_HEADER else ITEM_VIEW_TYPE_ITEM
    }


    override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates ModelHolder.
        val model = mModelList[position]
        (h as ModelHolder).bind(model)

    }

    override fun getItemCount(): Int {
        return mModelList.size
    }

    inner class ModelHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Target of this holder's last banner load, kept so the next bind can clear it before the
         * view is reused.
         */
        private var bannerTarget: CustomTarget<Bitmap>? = null

        fun bind(item:JournalIndex.DataResult) {
            itemView.findViewById<TextView>(R.id.tv_title).text = item.title
            itemView.findViewById<TextView>(R.id.tv_detail).text = "Journal • ${item.totalPages} Halaman"
            // Progress is shown only when history exists, and totalPages must then be non-null and
            // non-zero for the percentage.
            if(item.totalHistory != null){
                itemView.findViewById<LinearLayout>(R.id.ln_progress).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_pb).text = "${item.totalHistory}/${item.totalPages}"
                // Integer percentage: 3 of 12 pages gives 300 / 12 = 25.
                itemView.findViewById<LinearProgressIndicator>(R.id.pb_journal).progress = ((item.totalHistory?.times(100))?.div(item.totalPages!!))!!
            }else{
                itemView.findViewById<LinearLayout>(R.id.ln_progress).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_detail).visibility = View.VISIBLE
            }

            // Clearing first cancels a load still pending for an earlier item, so its bitmap
            // cannot land on this recycled row.
            Glide.with(itemView.context).clear(bannerTarget)
            // The disk cache is skipped, so the banner is not read from or written to disk.
            bannerTarget = Glide.with(itemView.context)
                .asBitmap()
                .load(item.bannerLink)
                .apply(RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(object : CustomTarget<Bitmap>() {
                    // The image view is not reset here, so it keeps the last cropped banner after
                    // the load is cleared.
                    override fun onLoadCleared(placeholder: Drawable?) {

                    }
                    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                        // Crops a strip that starts 200px right of centre and runs to the right
                        // edge. Width 1000 gives x 700 and width 300. iWidth is passed as the
                        // strip width.
                        var iStart = (bitmap.width/2) +200
                        var iWidth = (bitmap.width/2) -200
                        // Banners up to 401px wide would give a zero or negative width, so the right
                        // half is used instead. Width 300 gives x 150 and width 150.
                        if(iWidth <= 0){
                            if(Helper.isLog()) Log.e("tag","======= noted: resouces width reguler ${bitmap.width}")
                            iStart = bitmap.width/2
                            iWidth = bitmap.width/2
                        }
                        try {
                            // createBitmap copies the chosen strip at full height. If an
                            // OutOfMemoryError is caught, the image view keeps its previous
                            // content.
                            val bitmap1 = Bitmap.createBitmap(bitmap, iStart, 0, iWidth, bitmap.height)
                            itemView.findViewById<ShapeableImageView>(R.id.iv_journal).setImageBitmap(bitmap1)
                        } catch (e: OutOfMemoryError) {

                        }


                    }

                })

            // The listener captures this item, so a click reports the item last bound to the row.
            itemView.setOnClickListener {
                onClick?.onClickJournal(item)
            }
        }

    }

    interface OnClickRegular{
        fun onClickJournal(data:JournalIndex.DataResult)
    }
}
