/*
 * Binds recent journal entries to cards that show a title, a banner cropped to its right side and,
 * when reading history exists, a progress bar with a pages-read count. Each ViewHolder bind clears
 * its previous Glide target and starts a new bitmap load, whose callback crops the banner and sets
 * the image. The bind then fills the progress views and attaches the click handler. A click on
 * mainLayout passes the item and the whole row view to the OnclickJournal callback.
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
 * Every position uses one view type and the item_recent_journal layout.
 */
class RecentJournalAdapter (private val mModelList:  List<JournalIndex.DataResult>, val onclick: OnclickJournal) : RecyclerView.Adapter<RecentJournalAdapter.ViewHolder>() {

    var onclickListener: OnclickJournal? = onclick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val contactView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recent_journal, parent, false)
        return ViewHolder(contactView)
    }

    override fun getItemCount(): Int {
        return mModelList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = mModelList[position]
        holder.bind(model)
    }

    inner class ViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Holds this row's pending or finished banner load so the next bind can cancel it.
         */
        private var bannerTarget: CustomTarget<Bitmap>? = null

        fun bind(item:JournalIndex.DataResult){
            itemView.findViewById<TextView>(R.id.tv_title).text = item.title
            // Cancelling the old load first stops a slow banner from an earlier item replacing
            // this one after the row is recycled.
            bannerTarget?.let { Glide.with(itemView.context).clear(it) }
            // The disk cache is skipped, so banners are fetched again rather than read from disk.
            bannerTarget = Glide.with(itemView.context)
                .asBitmap()
                .load(item.bannerLink)
                .apply(RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(object : CustomTarget<Bitmap>() {
                    // The image view is left untouched when the load is cleared.
                    override fun onLoadCleared(placeholder: Drawable?) {

                    }
                    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                        // Takes the right-hand strip from 200px past centre to the edge, with iWidth
                        // as the strip width. Width 1000 gives x 700 and width 300.
                        var iStart = (bitmap.width/2) +200
                        var iWidth = (bitmap.width/2) -200
                        // Up to 401px wide the width would be zero or negative, so the right half is used.
                        // Width 300 gives x 150 and width 150.
                        if(iWidth <= 0){
                            if(Helper.isLog()) Log.e("tag","======= noted: resouces width reguler ${bitmap.width}")
                            iStart = bitmap.width/2
                            iWidth = bitmap.width/2
                        }
                        try {
                            // Copies the strip at full bitmap height. On OutOfMemoryError, the
                            // image view keeps what it showed before.
                            val bitmap1 = Bitmap.createBitmap(bitmap, iStart, 0, iWidth, bitmap.height)
                            itemView.findViewById<ShapeableImageView>(R.id.iv_journal).setImageBitmap(bitmap1)
                        } catch (e: OutOfMemoryError) {

                        }

                    }

                })

            // When totalHistory is set, totalPages must be non-null and non-zero.
            if(item.totalHistory != null){
                itemView.findViewById<LinearLayout>(R.id.ln_progress).visibility = View.VISIBLE
                // Whole-number percentage: 5 of 20 pages gives 500 / 20 = 25, and 1 of 3 gives 100
                // / 3 = 33.
                itemView.findViewById<LinearProgressIndicator>(R.id.pb_journal).progress = ((item.totalHistory?.times(100))?.div(item.totalPages!!))!!
                itemView.findViewById<TextView>(R.id.tv_pb).text = "${item.totalHistory}/${item.totalPages}"
            }else{
                itemView.findViewById<LinearLayout>(R.id.ln_progress).visibility = View.GONE
            }
            // The click is attached to mainLayout inside the row, while the callback still
            // receives itemView as the view.
            val rootLayout = itemView.findViewById<LinearLayout>(R.id.mainLayout)

            // set on click
            rootLayout.setOnClickListener {
                // Calls the constructor's onclick directly, so each click reports the item
                // captured at this bind.
                onclick.OnClick(item,itemView)
            }
        }

    }


    interface OnclickJournal{
        fun OnClick(recent: JournalIndex.DataResult, view: View)
    }
}
