/*
 * Supplies the pages of a ViewPager carousel of recommended journals, one page per entry of
 * mSlider. instantiateItem inflates each page, fills its texts and starts an asynchronous Glide
 * bitmap load whose result is cropped to a slice of the banner. It also connects a tap on the card
 * to onClick. The returned page doubles as its key object, so isViewFromObject compares by
 * equality and destroyItem removes that same view.
 */
package nozero.apps1.ui.journal.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.imageview.ShapeableImageView
import nozero.apps1.R
import nozero.apps1.data.model.journal.JournalIndex
import nozero.apps1.ui.journal.DetailCategoryJournalActivity
import nozero.apps1.utils.Helper

/**
 * The third constructor argument is a DetailCategoryJournalActivity stored as
 * OnClickRecommendation, so that activity has to implement the interface for this to compile.
 */
class JournalRecommendationAdapter(
    private val context: Context,
    private val mSlider: List<JournalIndex.DataResult>,
    mOnClick: DetailCategoryJournalActivity
) :
    PagerAdapter() {
    private val inflater: LayoutInflater
    var onClick: OnClickRecommendation? = null

    init {
        inflater = LayoutInflater.from(context)
        onClick = mOnClick
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return mSlider.size
    }

    @SuppressLint("CheckResult")
    override fun instantiateItem(view: ViewGroup, position: Int): Any {
        val layout =
            inflater.inflate(R.layout.item_recommendation_journal, view, false)
        val iv_journal: ShapeableImageView =
            layout.findViewById<View>(R.id.iv_journal) as ShapeableImageView
        val tv_title =
            layout.findViewById<View>(R.id.tv_title) as TextView
        val tv_page =
            layout.findViewById<View>(R.id.tv_page) as TextView
        val tv_desc =
            layout.findViewById<View>(R.id.tv_desc) as TextView
        // Disk caching is off for this request, so a bitmap not held in memory is fetched again
        // each time a page is created.
        Glide.with(context)
            .asBitmap()
            .load(mSlider.get(position).bannerLink)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
            .into(object : CustomTarget<Bitmap?>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                }
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                    // Show the part right of the center; narrow images fall back to the right half
                    var x = resource.width / 2+200
                    var width = resource.width / 2-200
                    // For a 1000 px bitmap, x = 700 and width = 300, which covers columns 700 to
                    // 999. At 401 px or less the width drops to 0 or below, so a 300 px bitmap
                    // falls back to x = 150 and width = 150. In both cases x + width never exceeds
                    // the bitmap width.
                    if(width <= 0){
                        if(Helper.isLog() == true){
                            Log.e("tag", "======= noted: resouces width reguler "+resource.width)
                        }
                        x = resource.width / 2
                        width = resource.width / 2
                    }
                    // If creating the crop runs out of memory, the error is swallowed and the
                    // image view keeps whatever it showed before.
                    try {
                        val cropped: Bitmap =
                            Bitmap.createBitmap(resource, x, 0, width, resource.getHeight())
                        iv_journal.setImageBitmap(cropped)
                    } catch (e: OutOfMemoryError) {
                    }

                }
            })
        tv_title.text = mSlider.get(position).title
        tv_page.text = "${mSlider.get(position).totalPages} Halaman"
        tv_desc.text = mSlider.get(position).goal
        // The callback receives the pager container passed to instantiateItem, not the tapped
        // card, together with this page's entry.
        layout.findViewById<LinearLayout>(R.id.recommendation_card).setOnClickListener {
            if (onClick != null) {
                onClick!!.onClickRecommendation(view, mSlider.get(position))
            }
        }
        view.addView(layout, 0)
        return layout
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    /**
     * Returns the drawable resource id for the name, or 0 when Resources.getIdentifier finds no
     * match.
     */
    fun getImage(imageName: String): Int {
        val drawableResourceId = context.resources!!.getIdentifier(
            imageName, "drawable", context.packageName
        )
        return drawableResourceId
    }

    interface OnClickRecommendation {
        public fun onClickRecommendation(v: View, data: JournalIndex.DataResult)
    }

}
