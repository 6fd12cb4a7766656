package com.motorola.camera.ui.controls_2020.sliderbar

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.motorola.camera.ui.controls_2020.RotationAwareLinearLayoutManager
import com.motorola.camera.ui.controls_2020.SpacingItemDecorator
import com.motorola.camera3.R

/**
 * A [RecyclerView] subclass to handle certain custom operations such as disabling scrolling,
 * centering view on scroll, etc.
 *
 */
class LongExposureRecyclerView(context: Context, attributeSet: AttributeSet?) :
    RecyclerView(context, attributeSet, 0) {

    /**
     * Added to the list only while the view is idle and removed when settling starts without a
     * drag, so the registered flag must track every add and remove to avoid adding it twice.
     */
    val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        // Follows the centred item while the list scrolls
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val manager = recyclerView.layoutManager ?: return
            val snapView = snapHelper.findSnapView(manager) ?: return
            val position = recyclerView.getChildAdapterPosition(snapView)
            val longExposureAdapter = recyclerView.adapter as? LongExposureAdapter ?: return
            if (position != NO_POSITION) {
                longExposureAdapter.setSelectedMode(position)
            }
        }
    }

    /**
     * Attached in init, so each fling or drag ends with one item snapped into place.
     */
    private val snapHelper = PagerSnapHelper()

    var disableScroll = false
    var isDragging = false
    // -1 means no previous scroll state is known
    var preState = -1

    init {
        snapHelper.attachToRecyclerView(this)

        layoutManager = RotationAwareLinearLayoutManager(HORIZONTAL).apply {
            // Keep the rotation normalized to the range (-180, 180]
            var delta = 360 - 0f
            if (delta < 0f) delta += 360f
            rotation = 0f + if (delta > 180f) delta - 360f else delta
        }

        val itemSpacing = resources.getDimension(R.dimen.lp_mode_item_margin).toInt()
        addItemDecoration(SpacingItemDecorator(itemSpacing, 0))

        overScrollMode = View.OVER_SCROLL_NEVER
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        if (disableScroll) return true // Force stop the scrolling action temporally

        return super.onInterceptTouchEvent(e)
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)

        // Padding depends on the first measured width and is applied only once, which keeps later
        // measures from shifting the scroll position.
        if (paddingSet) return

        paddingSet = true

        // Half the width on each side lets the first and last items scroll to the center of the
        // view.
        setPadding(measuredWidth / 2, 0, measuredWidth / 2, 0)

        // Looks like we got the final width now. Request layout again to update
        // padding in parent
        requestLayout()
        // Each rect covers the padded half on its side, measured from the same width the padding
        // used.
        systemGestureRects = listOf(
            Rect(0, 0, measuredWidth / 2, measuredHeight),
            Rect(measuredWidth - measuredWidth / 2, 0, measuredWidth, measuredHeight)
        )
    }

    override fun onScrollStateChanged(state: Int) {
        // track whether the user is dragging the slide bar
        when (state) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                isDragging = false
                // reset it
                disableScroll = false

                if (!registered) {
                    addOnScrollListener(scrollListener)
                    registered = true
                }
            }
            RecyclerView.SCROLL_STATE_DRAGGING -> {
                isDragging = true
            }
            RecyclerView.SCROLL_STATE_SETTLING -> {
                // if enter from idle to settling and isDragging flag had not set,
                // set it to true
                if (preState == RecyclerView.SCROLL_STATE_IDLE) {
                    isDragging = true
                }

                if (!isDragging && registered) {
                    removeOnScrollListener(scrollListener)
                    registered = false
                }
            }
            else -> {
                // do nothing
            }
        }

        // Recorded last, so the settling branch compares against the state before this change.
        preState = state
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        // While scrolling is disabled, touches are consumed here and never reach the parent's
        // scrolling logic.
        if (disableScroll) return true

        return super.onTouchEvent(e)
    }

    private var paddingSet = false
    var registered = false
    var systemGestureRects: List<Rect>? = null

    companion object {
        private val TAG = LongExposureRecyclerView::class.simpleName
    }
}
