/*
 * Builds the pager pages for the finish-meditation screen, one page per entry of mSlider. The last
 * entry becomes a quote page that shows only its badgeDescription. Every earlier entry becomes a
 * streak page with a Glide-loaded image, a badge name and a description. Both kinds of page send
 * taps on their share area to onClick. Each page view is added to the container directly and also
 * serves as the key object that isViewFromObject matches and destroyItem removes.
 */
package nozero.apps1.ui.meditation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import nozero.apps1.R
import nozero.apps1.data.model.finishmeditation.ImageSlider
import nozero.apps1.ui.meditation.FinishMeditationActivity

/**
 * mOnClick is stored as onClick in init.
 */
class ImageSliderAdapter2(private val context: Context?, private val mSlider: List<ImageSlider>, mOnClick: FinishMeditationActivity) : PagerAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    var onClick : OnClickButton? = null

    interface OnClickButton{
        fun OnClickButton(v: View, position: Int)
    }

    init {
        onClick =mOnClick
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return mSlider.size
    }

    override fun instantiateItem(view: ViewGroup, position: Int): Any {

        val imageLayout: View

        // The last page shows a quote, the others show streak badges
        if(position == mSlider.size-1){
            imageLayout = inflater.inflate(R.layout.item_quotes, view, false)
            val quotesText : TextView = imageLayout.findViewById(R.id.tv_quotes_text)

            quotesText.text = mSlider[position].badgeDescription


            imageLayout.findViewById<LinearLayout>(R.id.ln_share).setOnClickListener(){
                // The listener receives the pager container, not the page view, together with the
                // page position.
                onClick?.OnClickButton(view, position)
            }

            view.addView(imageLayout, 0)
        }else{

            imageLayout = inflater.inflate(R.layout.item_streak,view,false)

            val imageView : ImageView = imageLayout.findViewById(R.id.image_streak)
            val textStreakBadge : TextView = imageLayout.findViewById(R.id.tv_streak)
            val textStreakDesc : TextView = imageLayout.findViewById(R.id.tv_desc_streak)

            imageLayout.findViewById<LinearLayout>(R.id.ln_share).setOnClickListener(){
                onClick?.OnClickButton(view, position)
            }


            // context must be non-null for streak pages, or the !! throws. The quote page does not
            // need it.
            Glide.with(context!!).load(mSlider[position].imageString).into(imageView)

            textStreakBadge.text = mSlider[position].badgeName

            textStreakDesc.text = mSlider[position].badgeDescription

            view.addView(imageLayout, 0)
        }



        // The same view is what destroyItem removes and what isViewFromObject compares against.
        return imageLayout
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    fun getImage(imageName : String ): Int{
        val imageId : Int = context?.resources!!.getIdentifier(imageName,"drawable",context.packageName)

        return imageId
    }
}
