/*
 * Provides a horizontal, page-snapping RecyclerView for choosing a dual capture layout, with touch
 * input that can be switched off. PagerSnapHelper centers the nearest item after each scroll.
 * Half-width side padding, set on the first measure, lets the end items reach that center. The
 * disableScroll flag swallows every touch while it is set, and it is cleared whenever the scroll
 * state returns to idle, both in the view's own onScrollStateChanged override and in its inner
 * ScrollListener. The registered flag records whether that listener is attached: it is added on
 * idle and removed when a settle starts without a drag.
 */
package com.motorola.camera.ui.controls_2020.dualcapture

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.motorola.camera.ui.controls_2020.RotationAwareLinearLayoutManager
import com.motorola.camera.ui.controls_2020.SpacingItemDecorator
import com.motorola.camera3.R

class DualCaptureLayoutRecyclerView(
    context: Context,
    attributeSet: AttributeSet?,
) : RecyclerView(context, attributeSet, 0) {

    private val snapHelper: PagerSnapHelper
    /**
     * True from a drag until the scroll goes idle; it is read when settling starts, to tell a user
     * fling from a scroll that began without touch.
     */
    var isDragging = false
    val scrollListener: ScrollListener
    /**
     * While true, both touch handlers consume every event without passing it to RecyclerView; it
     * is reset to false on each idle state.
     */
    @JvmField var disableScroll: Boolean
    /**
     * Tracks whether scrollListener is attached, so idle states add it only once and settling
     * removes it only when it is present.
     */
    var registered: Boolean
    private var paddingSet: Boolean
    private var systemGestureRectList: List<Rect>? = null

    init {
        disableScroll = false
        registered = false
        paddingSet = false
        snapHelper = PagerSnapHelper()
        scrollListener = ScrollListener()

        (context as? FragmentActivity)?.let {
            ViewModelProvider(it).get(DualCaptureLayoutViewModel::class.java)
        }

        snapHelper.attachToRecyclerView(this)

        // Only horizontal scrolling is allowed; canScrollVertically returns false, so the list never
        // moves vertically.
        layoutManager = DisableScrolledLayoutManager().also {
            it.rotation = 0f
        }

        // getDimension returns pixels as a float, and toInt truncates it.
        addItemDecoration(
            SpacingItemDecorator(
                resources
                    .getDimension(R.dimen.modes_menu_item_spacing).toInt(),
                0
            )
        )

        // Disables the edge glow and overscroll effect at both ends of the list.
        overScrollMode = View.OVER_SCROLL_NEVER

    }

    /**
     * Returning true intercepts the whole gesture, so child items never receive it and the list
     * does not scroll.
     */
    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        if(disableScroll){
            return true
        }
        return super.onInterceptTouchEvent(e)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        if(disableScroll){
            return true
        }
        return super.onTouchEvent(e)
    }

    /**
     * Unlike the override below, it also treats settling as dragging, so while attached it keeps
     * isDragging true through a snap settle.
     */
    inner class ScrollListener : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            when (newState) {
                SCROLL_STATE_DRAGGING, SCROLL_STATE_SETTLING -> {
                    isDragging = true
                }
                SCROLL_STATE_IDLE -> {
                    isDragging = false
                    disableScroll = false
                    if (!registered) {
                        addOnScrollListener(scrollListener)
                        registered = true
                    }
                }
            }
        }
    }

    override fun onScrollStateChanged(state: Int) {
        // For example, a smooth scroll started from code goes IDLE then SETTLING with isDragging
        // false, so the listener is detached and then re-added at the next IDLE; a fling goes
        // DRAGGING, SETTLING, IDLE and keeps it attached.
        when (state) {
            SCROLL_STATE_DRAGGING -> {
                isDragging = true
            }
            SCROLL_STATE_IDLE -> {
                isDragging = false
                disableScroll = false
                if (!registered) {
                    addOnScrollListener(scrollListener)
                    registered = true
                }
            }
            // Settling without a preceding drag: stop listening until idle again
            SCROLL_STATE_SETTLING ->
                if (!isDragging && registered) {
                    removeOnScrollListener(scrollListener)
                    registered = false
                }
        }
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)

        // Runs once per view instance, so later measures, such as after a size change, keep the
        // padding and rects computed from the first width.
        if (!paddingSet) {
            paddingSet = true
            // Half-width padding on both sides so the first and last items can be centered
            setPadding(measuredWidth / 2, 0, measuredWidth / 2, 0)
            // The padding changed after measuring, so another layout pass is requested to apply
            // it.
            requestLayout()

            // For a measuredWidth of 1081, the rects cover x 0 to 540 and 541 to 1081 over the
            // full height, split at the integer half.
            systemGestureRectList =
                listOf(
                    Rect(0, 0, measuredWidth / 2, measuredHeight),
                    Rect(
                        measuredWidth - measuredWidth / 2,
                        0,
                        measuredWidth,
                        measuredHeight
                    )
                )
        }
    }

    /**
     * Blocks vertical scrolling through the layout manager, while the PagerSnapHelper stays attached.
     */
    class DisableScrolledLayoutManager :
        RotationAwareLinearLayoutManager(LinearLayoutManager.HORIZONTAL) {

        override fun canScrollHorizontally(): Boolean {
            return true
        }

        override fun canScrollVertically(): Boolean {
            return false
        }
    }

    companion object {
        private val TAG = DualCaptureLayoutRecyclerView::class.simpleName
    }
}
