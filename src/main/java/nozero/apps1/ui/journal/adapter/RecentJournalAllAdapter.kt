/*
 * Fills the full list of recent journals, with each card showing a title, a right-side crop of the
 * banner and, when history exists, reading progress. onBindViewHolder passes each item to
 * ViewHolder.bind, which cancels that row's previous Glide load, requests the new banner as a
 * bitmap, then sets the progress views and the click handler. The crop runs in the Glide callback,
 * after bind has returned. Clicks on mainLayout reach the Onclick callback with the item and the
 * row view.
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
 * All positions share one view type, inflated from item_recent_journal_all.
 */
class RecentJournalAllAdapter  (private val mModelList:  List<JournalIndex.DataResult>, val onclick: Onclick) : RecyclerView.Adapter<RecentJournalAllAdapter.ViewHolder>() {

    var onclickListener: Onclick? = onclick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val contactView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recent_journal_all, parent, false)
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
         * The last Glide target started for this row, kept so a later bind can cancel it.
         */
        private var bannerTarget: CustomTarget<Bitmap>? = null

        fun bind(item:JournalIndex.DataResult){
            itemView.findViewById<TextView>(R.id.tv_title).text = item.title
            // Cancelling before the new request stops an earlier item's banner from arriving on
            // this reused row.
            Glide.with(itemView.context).clear(bannerTarget)
            // Disk caching is turned off for this request, so each new bind loads the banner
            // without the disk cache.
            bannerTarget = Glide.with(itemView.context)
                .asBitmap()
                .load(item.bannerLink)
                .apply(RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(object : CustomTarget<Bitmap>() {
                    // Nothing is reset on clear, so the previously set bitmap stays visible.
                    override fun onLoadCleared(placeholder: Drawable?) {

                    }
                    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                        // Keeps the strip from 200px right of centre to the right edge, with iWidth
                        // as its width. Width 1000 gives x 700 and width 300.
                        var iStart = (bitmap.width/2) +200
                        var iWidth = (bitmap.width/2) -200
                        // At 401px wide or below, the strip would have zero or negative width, so the
                        // right half is shown. Width 300 gives x 150 and width 150.
                        if(iWidth <= 0){
                            if(Helper.isLog()) Log.e("tag","======= noted: resouces width reguler ${bitmap.width}")
                            iStart = bitmap.width/2
                            iWidth = bitmap.width/2
                        }
                        try {
                            // The strip is copied at full height. If memory runs out, the error is
                            // swallowed and the view keeps its old image.
                            val bitmap1 = Bitmap.createBitmap(bitmap, iStart, 0, iWidth, bitmap.height)
                            itemView.findViewById<ShapeableImageView>(R.id.iv_journal).setImageBitmap(bitmap1)
                        } catch (e: OutOfMemoryError) {

                        }

                    }

                })

            // totalPages must be non-null and above zero whenever totalHistory is present.
            if(item.totalHistory != null){
                itemView.findViewById<LinearLayout>(R.id.ln_progress).visibility = View.VISIBLE
                // Integer percentage: 7 of 10 pages gives 700 / 10 = 70, and 2 of 3 gives 200 / 3
                // = 66.
                itemView.findViewById<LinearProgressIndicator>(R.id.pb_journal).progress = ((item.totalHistory?.times(100))?.div(item.totalPages!!))!!
                itemView.findViewById<TextView>(R.id.tv_pb).text = "${item.totalHistory}/${item.totalPages}"
            }else{
                itemView.findViewById<LinearLayout>(R.id.ln_progress).visibility = View.GONE
            }
            // The listener is set on mainLayout rather than on itemView itself.
            val rootLayout = itemView.findViewById<LinearLayout>(R.id.mainLayout)

            // set on click
            rootLayout.setOnClickListener {
                // Uses the constructor's onclick, passing the item captured at this bind and the
                // row view.
                onclick.OnClick(item,itemView)
            }
        }

    }


    interface Onclick{
        fun OnClick(recent: JournalIndex.DataResult, view: View)
    }
}
