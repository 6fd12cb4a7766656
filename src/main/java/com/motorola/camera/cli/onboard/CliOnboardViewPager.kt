/*
 * Shows onboarding entries in a ViewPager whose page order is reversed under a right-to-left
 * layout, so the final entry sits at index 0 there. setAdapterFromList builds the adapter and
 * picks the starting page, and isCurrentItemLast tells callers when the final entry is showing.
 * Unless small-CLI support is on, onMeasure sizes the pager to its tallest page.
 */
package com.motorola.camera.cli.onboard

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.view.children
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.motorola.camera.CameraApp
import com.motorola.camera.FeaturesUtil
import com.motorola.camera.cli.onboard.adapter.OnboardAdapter
import com.motorola.camera.cli.onboard.model.Onboard
import com.motorola.camera3.R

class CliOnboardViewPager : ViewPager {

    /**
     * Under RTL the list was reversed, so the last entry is index 0. Otherwise it is count - 1,
     * which is -1 with no adapter, and no current item matches that.
     */
    fun isCurrentItemLast(): Boolean {
        if (CameraApp.sInstance.isRtlLayout) {
            if (currentItem == 0) {
                return true
            }
            return false
        }
        if (currentItem == (adapter?.count ?: 0) - 1) {
            return true
        }
        return false
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (FeaturesUtil.SUPPORT_SMALL_CLI) {
            return
        }
        var maxPageHeight = 0
        val effectiveWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val widthSpec = MeasureSpec.makeMeasureSpec(
            effectiveWidth.coerceAtLeast(0),
            MeasureSpec.getMode(widthMeasureSpec)
        )
        for (child in children) {
            // A height spec of 0 means UNSPECIFIED with size 0, so each page reports its natural
            // height; pages of 300 and 420 px give 420.
            child.measure(widthSpec, 0)
            if (child.measuredHeight > maxPageHeight) {
                maxPageHeight = child.measuredHeight
            }
        }
        // With no children, or only zero-height ones, the parent's own height spec is kept.
        val heightSpec = if (maxPageHeight != 0) {
            MeasureSpec.makeMeasureSpec(maxPageHeight, MeasureSpec.EXACTLY)
        } else {
            heightMeasureSpec
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }

    fun setAdapterFromList(onboardList: List<Onboard>) {
        if (CameraApp.sInstance.isRtlLayout) {
            adapter = OnboardAdapter(onboardList.toList().asReversed())
            val onboardAdapter = adapter as OnboardAdapter
            // Starting at the highest index shows the first original entry, because the list is
            // reversed.
            currentItem = onboardAdapter.count - 1
        } else {
            adapter = OnboardAdapter(onboardList)
            currentItem = 0
        }

        // The tab indicator is looked up inside this pager's own view tree.
        if (FeaturesUtil.SUPPORT_SMALL_CLI) {
            (findViewById<View>(com.motorola.camera3.R.id.tabLayout) as TabLayout).visibility =
                View.VISIBLE
        }
    }
}
