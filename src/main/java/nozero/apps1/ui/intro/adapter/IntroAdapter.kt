/*
 * Supplies one page view for each IntroModel to a ViewPager. instantiateItem inflates item_intro,
 * fills its image, title and text from the model at that position, adds the view to the container
 * and returns that same view as the page key. isViewFromObject matches pages by this key, and
 * destroyItem removes the view.
 */
package nozero.apps1.ui.intro.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import nozero.apps1.R
import nozero.apps1.data.model.intro.IntroModel

class IntroAdapter(context: Context, private val mSlider: List<IntroModel>) : PagerAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int {
        return mSlider.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // An identity check is enough because instantiateItem returns the page view itself as its
        // key object.
        return view == `object`
    }

    override fun instantiateItem(view: ViewGroup, position: Int): Any {
        // Inflated without attaching to the container, so that it can be added explicitly below at
        // index 0.
        val imageLayout = inflater.inflate(R.layout.item_intro, view, false)

        val model = mSlider[position]

        val iv_intro = imageLayout.findViewById<ImageView>(R.id.iv_intro)
        val iv_intro_title = imageLayout.findViewById<TextView>(R.id.iv_intro_title)
        val iv_intro_txt = imageLayout.findViewById<TextView>(R.id.iv_intro_txt)

        iv_intro.setImageResource(model.imageResource)
        iv_intro_title.setText(model.title)
        iv_intro_txt.setText(model.text)

        view.addView(imageLayout, 0)
        return imageLayout
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
