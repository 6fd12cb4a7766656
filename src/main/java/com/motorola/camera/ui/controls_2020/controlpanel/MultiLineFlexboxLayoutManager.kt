package com.motorola.camera.ui.controls_2020.controlpanel

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.motorola.camera.ui.controls_2020.RotationAwareFlexboxLayoutManager

/**
 * Modified version of [FlexboxLayoutManager] with:
 *  - Items split into two lines when there are more than three
 *  - Items centered on each line
 */
class MultiLineFlexboxLayoutManager(context: Context) : RotationAwareFlexboxLayoutManager(context) {
    init {
        justifyContent = JustifyContent.CENTER
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        // Index where the second line starts: half the children rounded up, so 5 items split 3 and
        // 2, and 4 items split 2 and 2.
        val firstWrap = Math.ceil((childCount / 2.0F).toDouble()).toInt()
        (0 until childCount).forEach {
            (getChildAt(it)?.layoutParams as? FlexboxLayoutManager.LayoutParams)?.run {
                // The wrap flag is set on the split index only when there are more than three
                // items; with three or fewer it is cleared on every child, keeping them on one
                // centered line.
                isWrapBefore = firstWrap == it && (childCount > 3)
            }
        }
        // Wrap flags must be written before the base layout runs, because the flexbox pass reads
        // them when computing lines.
        super.onLayoutChildren(recycler, state)
    }
}
