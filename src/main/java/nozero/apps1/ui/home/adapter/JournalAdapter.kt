package nozero.apps1.ui.home.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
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
 * Shows journal entries in the shared item_recent_meditation layout; the progress bar, "new" badge
 * and lock overlay are always hidden for journals.
 */
class JournalAdapter(private val items: List<JournalIndex.DataResult>, val mContext: Context?, val onclick: Onclick) : RecyclerView.Adapter<JournalAdapter.ViewHolder>() {
    private var context: Context? = mContext
    /**
     * Reassigning this has no effect on clicks: the row listener calls the constructor's onclick.
     */
    var onclickListener: Onclick? = onclick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recent_meditation, parent, false)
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
        private var bannerTarget: CustomTarget<Bitmap>? = null

        fun bind(item: JournalIndex.DataResult) {
            itemView.findViewById<TextView>(R.id.tv_title).text = item.title
            itemView.findViewById<TextView>(R.id.tv_detail).text =
                "Journal \u2022 "+item.totalPages+" Halaman"
            // The disk cache is off, so every bind fetches the banner again. It is loaded as a raw
            // Bitmap so it can be cropped before display.
            itemView.findViewById<ShapeableImageView>(R.id.iv_meditation).setImageDrawable(null)
            bannerTarget?.let { Glide.with(itemView.context).clear(it) }
            bannerTarget = Glide.with(itemView.context).asBitmap().load(item.bannerLink).apply(
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // Crop a slice starting right of the horizontal center
                        var xPartition = resource.width/2 + 200
                        // widthPartition is the slice width. x + width is about the bitmap width,
                        // so the slice ends at the right edge: width 1000 gives x=700 and slice
                        // width 300.
                        var widthPartition = resource.width/2 - 200
                        // A bitmap 401 px wide or narrower would give a width of zero or less. In that case
                        // the right half is used instead: width 300 gives x=150 and slice width
                        // 150.
                        if(widthPartition <= 0){
                            if(Helper.isLog()){
                                Log.e("tag", "======= noted: resouces width reguler "+resource.width )
                            }
                            xPartition = resource.width/2
                            widthPartition = resource.width/2
                        }
                        // Only OutOfMemoryError is caught here, and when it is, the image view is
                        // left unchanged.
                        try {
                            var croppedBitmap = Bitmap.createBitmap(
                                resource,
                                xPartition,
                                0,
                                widthPartition,
                                resource.height
                            )
                            itemView.findViewById<ShapeableImageView>(R.id.iv_meditation)
                                .setImageBitmap(croppedBitmap)
                        } catch (e: OutOfMemoryError) {
                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                        // this is called when imageView is cleared on lifecycle call or for
                        // some other reason.
                        // if you are referencing the bitmap somewhere else too other than this imageView
                        // clear it here as you can no longer have the bitmap
                    }
                }

                )
            // The layout is shared with the meditation adapters, so the parts journals don't use
            // are hidden on every bind.
            itemView.findViewById<LinearLayout>(R.id.ln_progress).visibility = View.GONE

            itemView.findViewById<LinearLayout>(R.id.mainLayout)
                .setOnClickListener {
                    onclick.OnClick(item, itemView)
                }

            itemView.findViewById<Button>(R.id.newView).visibility =
                View.GONE

            itemView.findViewById<RelativeLayout>(R.id.lock_view).visibility =
                View.GONE

        }
    }

    interface Onclick {
        fun OnClick(rekom: JournalIndex.DataResult, view: View)
    }
}
