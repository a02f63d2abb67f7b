/*
 * Binds a list of JournalIndex.DataResult items to search-result rows that show the title, a
 * page-count line and a cropped slice of the banner image, and passes row taps to OnClickJournal.
 * onCreateViewHolder inflates item_search_journal, and onBindViewHolder hands the item at that
 * position to ModelHolder.bind. bind starts an asynchronous Glide bitmap load, and its
 * CustomTarget crops the decoded bitmap before setting it on iv_journal. Each holder keeps its
 * last Glide target, so a recycled row cancels its old load before it starts a new one.
 */
package nozero.apps1.ui.journal.adapter

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.imageview.ShapeableImageView

import nozero.apps1.R
import nozero.apps1.data.model.journal.JournalIndex
import nozero.apps1.utils.Helper

/**
 * The list is held by reference and getItemCount reads its size on each call, so any change to it
 * has to be followed by the matching RecyclerView notify call.
 */
class SearchJournalAdapter(
    private val mModelList: List<JournalIndex.DataResult>,
    mOnClick: OnClickJournal
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is a public nullable var, so callers can replace the callback after construction; while
     * it is null, row taps do nothing.
     */
    var onClick: OnClickJournal? = mOnClick

    interface OnClickJournal {
        fun onClickJournal(
            v: View,
            data: JournalIndex.DataResult,
            position: Int
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_search_journal, parent, false)
        return ModelHolder(view)
    }

    override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns ModelHolder.
        val v: ModelHolder = h as ModelHolder
        val gModel = mModelList[position]
        v.bind(gModel)
    }

    override fun getItemCount(): Int = mModelList.size


    inner class ModelHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * Holds the target of this row's pending or finished banner load, so the next bind can
         * cancel it before the reused view shows a different item.
         */
        private var bannerTarget: CustomTarget<Bitmap>? = null

        fun bind(item: JournalIndex.DataResult) {
            with(itemView) {
                findViewById<TextView>(R.id.tv_title_search_journal).text = item.title
                findViewById<TextView>(R.id.tv_desc_search_journal).text = "Journal • ${item.totalPages} Halaman"

                // This has to run before bannerTarget is reassigned; otherwise a late result for
                // the previous item could still paint into this row.
                Glide.with(context).clear(bannerTarget)
                // Disk caching is turned off, so each bind fetches the banner again unless Glide's
                // memory cache still holds it.
                bannerTarget = Glide.with(context)
                        .asBitmap()
                        .load(item.bannerLink)
                        .apply(
                                RequestOptions().diskCacheStrategy(
                                    DiskCacheStrategy.NONE
                                )
                        )
                        .into(object : CustomTarget<Bitmap>(){
                            // Nothing is released here; the cropped copy stays on the ImageView.
                            override fun onLoadCleared(placeholder: Drawable?) {}
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {

                                // Show the banner from 200px right of its centre; narrow images fall back to the right half
                                var startImage : Int = (resource.width / 2) + 200
                                // widthImage is passed as the crop width, so x plus width always
                                // equals resource.width. For example, a 1000px
                                // banner gives x 700 and width 300.
                                var widthImage : Int = (resource.width / 2) - 200

                                // Up to 401px wide the offset would give a width of zero or less. Here x
                                // and width both become half the width, so a 300px banner gives x
                                // 150 and width 150.
                                if (widthImage<=0){
                                    if (Helper.isLog()) Log.e(
                                        "tag",
                                        "======= noted: resouces width reguler ${resource.width}"
                                    )
                                    widthImage = resource.width / 2
                                    startImage = resource.width / 2
                                }

                                try {
                                    // createBitmap returns a new bitmap cut from the given region
                                    // of resource, and the region must lie inside the source
                                    // bounds.
                                    val bmp = Bitmap.createBitmap(
                                        resource,
                                        startImage,
                                        0,
                                        widthImage,
                                        resource.height
                                    );

                                    findViewById<ShapeableImageView>(R.id.iv_journal).setImageBitmap(bmp)
                                } catch (e: OutOfMemoryError) {
                                }

                            }
                        })

                setOnClickListener {
                    // position is the value captured when the row was bound, not one looked up at
                    // tap time.
                    onClick?.onClickJournal(itemView, item, position)
                }
            }
        }
    }
}
