/*
 * Builds intro pages for a ViewPager. Page i shows mSlider[i] as text and, when mImage[i] is not
 * empty, loads that URL into an image card with Glide. The page count comes from mSlider, so
 * mImage needs at least as many entries. Each inflated page is added to the container and also
 * serves as its own key object for isViewFromObject and destroyItem.
 */
package nozero.apps1.ui.meditation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import nozero.apps1.R

class IntroMeditationAdapter(context: Context?, private val mSlider: List<String>, private val mImage: List<String>): PagerAdapter() {

    /**
     * Both context and inflater are assigned in init from the constructor argument.
     */
    private var context: Context?
    private var inflater: LayoutInflater?

    init {
        this.context = context
        inflater = LayoutInflater.from(context)
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return mSlider.size
    }

    override fun instantiateItem(view: ViewGroup, position: Int): Any {
        // A fresh page is inflated on every call, and destroyItem simply drops it again.
        val imageLayout: View = inflater!!.inflate(R.layout.item_intro_meditation, view, false)

        val tvMessage : TextView = imageLayout.findViewById((R.id.tv_message))
        val cvImage : CardView = imageLayout.findViewById(R.id.card_image)
        val ivImage : ImageView = imageLayout.findViewById(R.id.introImage)

        tvMessage.text = mSlider[position]

        // An empty image URL hides the image card
        if(mImage[position] == ""){
            cvImage.visibility = View.GONE
        }else{
            cvImage.visibility = View.VISIBLE
            // context must be non-null whenever an image URL is non-empty, or the !! throws.
            Glide.with(context!!).load(mImage[position]).into(ivImage)
        }

        view.addView(imageLayout, 0)

        return imageLayout
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }
}
