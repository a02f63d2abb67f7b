/*
 * Supplies a four-page slider of counseling options, each with an image, title, description and
 * button label taken from parallel lists filled in init. instantiateItem inflates a page, fills it
 * from the lists at that position and adds it to the container. The inflated view itself is the
 * page key, which isViewFromObject compares and destroyItem removes. Button taps report the page
 * position to the OnClick listener.
 */
package nozero.apps1.ui.mood.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import nozero.apps1.R
import nozero.apps1.R.id

class CounselingPagerAdapter (context: Context,mOnClick: OnClick) : PagerAdapter()
{
    private var mSliderImage: List<Int> = ArrayList()
    private var mSliderTitle: List<String> = ArrayList()
    private var mSliderDesc: List<String> = ArrayList()
    private var mSliderTitleButton: List<String> = ArrayList()
    var onClick: OnClick? = null
    private val inflater: LayoutInflater

    init {
        this.onClick = mOnClick
        // All four lists must share one order and hold at least as many entries as mSliderImage.
        // getCount uses that list's size, and instantiateItem indexes every list by the same
        // position.
        this.mSliderImage = arrayListOf(R.drawable.ic_home_counseling_instant,R.drawable.ic_home_counseling_plus,R.drawable.ic_home_counseling_couple,R.drawable.ic_home_counseling_offline)
        this.mSliderTitle = arrayListOf("Konseling Instan", "Konseling Plus", "Konseling Pasangan", "Konseling Offline")
        this.mSliderDesc = arrayListOf("Konselor selalu siap mendengarmu kapanpun","Ceritakan masalahmu dengan psikolog profesional","Konsultasi dengan psikolog bersama pasanganmu","Konsultasi tatap muka langsung dengan psikolog profesional")
        this.mSliderTitleButton = arrayListOf("Chat Sekarang","Jadwalkan Sekarang","Jadwalkan Sekarang","Jadwalkan Sekarang")
        this.inflater = LayoutInflater.from(context)
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return mSliderImage.size
    }

    override fun instantiateItem(view: ViewGroup, position: Int): Any {

        // The page is inflated without attaching, so it can be added explicitly below and returned
        // as the page key.
        val myImageLayout = inflater.inflate(R.layout.item_counseling_slider, view, false)
        val iv_counseling = myImageLayout.findViewById<ImageView>(R.id.iv_counseling)
        val tv_title_counseling = myImageLayout.findViewById<TextView>(R.id.tv_title_counseling)
        val tv_desc_counseling = myImageLayout.findViewById<TextView>(R.id.tv_desc_counseling)
        val btn_counseling = myImageLayout.findViewById<Button>(R.id.btn_counseling)

        iv_counseling.setImageResource(mSliderImage[position])
        tv_title_counseling.text = mSliderTitle[position]
        tv_desc_counseling.text = mSliderDesc[position]
        btn_counseling.text = mSliderTitleButton[position]
        btn_counseling.setOnClickListener {
            // Reports the page index, 0 to 3 here. If onClick has been set to null, the tap does
            // nothing.
            onClick?.onClickCounseling(position)
        }

        view.addView(myImageLayout, 0)
        return myImageLayout
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    interface OnClick {
        fun onClickCounseling(position: Int)
    }
}
