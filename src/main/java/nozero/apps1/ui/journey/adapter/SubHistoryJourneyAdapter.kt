/*
 * Shows a list of journey history entries, each with a cropped thumbnail, a title and a
 * done-versus-total activity count. RecyclerView calls onCreateViewHolder to inflate
 * item_journey_history, then onBindViewHolder, which hands the item at that position to
 * ModelHolder.bind. bind starts a Glide bitmap load whose callback crops the image into the row,
 * fills the text views and wires the row click to the OnClick callback.
 */
package nozero.apps1.ui.journey.adapter

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import kotlinx.android.synthetic.main.item_journey_history.view.*

import nozero.apps1.R
import nozero.apps1.data.model.journey.JourneyHistory
import nozero.apps1.utils.Helper

class SubHistoryJourneyAdapter(
    private val mModelList: List<JourneyHistory.DataResult>,
    mOnClick: OnClick
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Public and mutable, so the listener can be swapped or set to null after construction;
     * because clicks use a safe call, a null listener makes row taps do nothing.
     */
    var onClick: OnClick? = mOnClick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_journey_history, parent, false)
        return ModelHolder(view)
    }

    override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates ModelHolder instances.
        val holder = (h as ModelHolder)
        holder.bind(mModelList[position])
    }

    override fun getItemCount(): Int {
        return mModelList.size
    }

    inner class ModelHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Holds the Glide target for this holder's current load, so the next bind can cancel it.
         */
        private var thumbTarget: CustomTarget<Bitmap>? = null

        fun bind(item: JourneyHistory.DataResult) {
            // Holders are recycled, so an unfinished load for the previous item is cleared first;
            // otherwise its bitmap could land in a row that now shows another item.
            thumbTarget?.let { Glide.with(itemView.context).clear(it) }
            thumbTarget = Glide.with(itemView.context)
                .asBitmap()
                .load(item.journey.thumbnailLink)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        if (Helper.isLog()) {
                            Log.e(
                                "tag",
                                "========= noted: bitmap length " + resource.width + "=======" + resource.height
                            )
                        }
                        // Only the right half of the thumbnail is shown
                        try {
                            // Takes the right half of the image: for a 300x200 bitmap it starts at
                            // x=150 and copies 150x200.
                            val part1: Bitmap = Bitmap.createBitmap(
                                resource,
                                resource.width / 2,
                                0,
                                resource.width / 2,
                                resource.height
                            )
                            // If memory runs out while cropping, the catch below swallows the
                            // error and iv_jurnal keeps its previous image.
                            itemView.iv_jurnal.setImageBitmap(part1)
                        } catch (e: OutOfMemoryError) {

                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                })

            itemView.tv_detail.visibility = View.GONE
            itemView.tv_title.text = item.journey.title

            itemView.tv_detail2.visibility = View.VISIBLE

            // The total is the sum of numberActivity over all activities and the done count is the
            // size of useractsdone; for activities of 3 and 2 with 4 done, the text ends in "4/5".
            var count = 0
            var doneCount = item.useractsdone.size
            for (item in item.journey.activitiesList) {
                count += item.numberActivity.toInt()
            }
            itemView.tv_detail2.text = "Kegiatan selesai " + doneCount + "/" + count

            itemView.setOnClickListener {
                // position here is the holder's own position property, read when the click
                // happens.
                onClick?.onClickJourney(itemView, item, position)
            }
        }
    }

    interface OnClick {
        fun onClickJourney(v: View, data: JourneyHistory.DataResult, position: Int)
    }

}
