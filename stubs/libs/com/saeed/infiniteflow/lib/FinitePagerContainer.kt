// Stand-in for saeed infiniteflow (com.saeed.infiniteflow.lib): a frame around a ViewPager2 that shows neighbouring pages smaller and faded.
package com.saeed.infiniteflow.lib

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.min

open class FinitePagerContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        clipChildren = false
    }

    private fun findPager(group: ViewGroup): ViewPager2? {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is ViewPager2) return child
            if (child is ViewGroup) findPager(child)?.let { return it }
        }
        return null
    }

    /**
     * Pages beside the current one move offset (a fraction of the page width) towards it, shrink
     * to minScale and fade to minAlpha; the current page stays at full size.
     */
    fun setSimpleSlider(offset: Float, minScale: Float, minAlpha: Float) {
        val pager = findPager(this) ?: return
        pager.clipChildren = false
        pager.clipToPadding = false
        pager.offscreenPageLimit = maxOf(pager.offscreenPageLimit, 1)
        (pager.getChildAt(0) as? ViewGroup)?.clipChildren = false
        pager.setPageTransformer { page: View, position: Float ->
            val distance = min(abs(position), 1f)
            page.scaleX = 1f - (1f - minScale) * distance
            page.scaleY = page.scaleX
            page.alpha = 1f - (1f - minAlpha) * distance
            page.translationX = -position * offset * page.width
        }
    }
}
