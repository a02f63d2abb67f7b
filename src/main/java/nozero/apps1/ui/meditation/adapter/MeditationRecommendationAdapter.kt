/*
 * Builds the pages of a ViewPager from a fixed list of recommended meditations. instantiateItem
 * inflates a card per position, fills it from that item, colors it by isDark and adds it to the
 * pager; destroyItem removes it, and the inflated view itself serves as the page key that
 * isViewFromObject compares. Card taps go to the listener given at construction.
 */
package nozero.apps1.ui.meditation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import nozero.apps1.R
import nozero.apps1.data.model.view.DetailMeditation
import nozero.apps1.ui.meditation.DetailCategoryMeditationActivity

class MeditationRecommendationAdapter(private val context: Context?, private val mSlider: List<DetailMeditation>, mOnClick: DetailCategoryMeditationActivity) : PagerAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    var onClick: OnClickRecommendation? = null
    /**
     * Read only while a page is being instantiated, so pages already built keep their old colors
     * after this changes.
     */
    var isDark = false

    init {
        // The passed activity implements OnClickRecommendation and receives the card taps.
        onClick = mOnClick
    }

    interface OnClickRecommendation {
        fun onClickRecommendation(v: View, data: DetailMeditation)
    }

    override fun getCount(): Int {
        return mSlider.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(view: ViewGroup, position: Int): Any {
        val recommendationLayout = inflater.inflate(R.layout.item_recommendation_meditation, view, false)

        val ivMeditation = recommendationLayout.findViewById<ImageView>(R.id.iv_meditation)
        val tvTitle = recommendationLayout.findViewById<TextView>(R.id.tv_title)
        val tvDurasi = recommendationLayout.findViewById<TextView>(R.id.tv_durasi)
        val tvDesc = recommendationLayout.findViewById<TextView>(R.id.tv_desc)

        // The non-null assertion throws if the adapter got a null context; it also lets the later
        // theme calls use context without further checks.
        Glide.with(context!!).load(mSlider[position].link).into(ivMeditation)
        tvTitle.text = mSlider[position].title
        tvDurasi.text = mSlider[position].minutes
        tvDesc.text = mSlider[position].description

        val cardView = recommendationLayout.findViewById<CardView>(R.id.recommendation_card)
        cardView.setOnClickListener {
            // The listener gets the pager container passed to instantiateItem, not the tapped
            // card, together with the item for this position.
            onClick?.onClickRecommendation(view, mSlider[position])
        }

        val imgPhone = recommendationLayout.findViewById<ImageView>(R.id.img_phone)
        if (isDark) {
            cardView.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.button_dark))
            tvTitle.setTextColor(context.resources.getColor(R.color.colorWhite))
            imgPhone.setImageTintList(ContextCompat.getColorStateList(context, R.color.icon_dark))
            tvDurasi.setTextColor(context.resources.getColor(R.color.icon_dark))
            tvDesc.setTextColor(context.resources.getColor(R.color.icon_dark))
        } else {
            cardView.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorWhite))
            tvTitle.setTextColor(context.resources.getColor(R.color.colorGray5))
            imgPhone.setImageTintList(null)
            tvDurasi.setTextColor(context.resources.getColor(R.color.colorGray2))
            tvDesc.setTextColor(context.resources.getColor(R.color.colorGray2))
        }

        // Inserted at index 0; returning the same view lets destroyItem remove it later and
        // isViewFromObject match it.
        view.addView(recommendationLayout, 0)
        return recommendationLayout
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The cast holds because each key produced by instantiateItem is a View.
        container.removeView(`object` as View)
    }

    fun getImage(imageName: String): Int {
        // Resolves a drawable name to its resource id in the app package; getIdentifier returns 0
        // when none matches.
        return context?.resources!!.getIdentifier(imageName, "drawable", context!!.packageName)
    }

}
