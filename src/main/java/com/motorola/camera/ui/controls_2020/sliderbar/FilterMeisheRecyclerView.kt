/*
 * A horizontal, snapping filter list that turns scrolling into filter selection. A pager snap
 * helper finds the item nearest the centre; while registered, the scroll listener posts an update
 * whenever that item differs from the view model's selection. The listener is first added when the
 * list goes idle, and it is taken off when a settle begins with no drag in progress, which
 * isDragging, registered and preState track. While disableScroll is true, every touch is swallowed
 * until the next idle state.
 */
package com.motorola.camera.ui.controls_2020.sliderbar

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.motorola.camera.shared.OrientationEventRunnable
import com.motorola.camera.ui.controls_2020.RotationAwareLinearLayoutManager
import com.motorola.camera.ui.controls_2020.SpacingItemDecorator
import com.motorola.camera3.R

class FilterMeisheRecyclerView(
    context: Context,
    attrs: AttributeSet?
) : RecyclerView(context, attrs, 0) {
    val snapHelper = PagerSnapHelper()
    var paddingSet = false
    /**
     * The adapter sets this during a programmatic scroll.
     */
    var disableScroll = false
    var isDragging = false
    var registered = false
    var systemGestureRects: List<Rect>? = null
    /**
     * Holds the last scroll state, so a settle that starts straight from idle can be told apart
     * from one that follows a drag.
     */
    var preState = -1

    // Selects the centred filter while the list scrolls
    val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val manager = recyclerView.layoutManager ?: return
            val snapView = snapHelper.findSnapView(manager) ?: return
            val position = recyclerView.getChildAdapterPosition(snapView)
            val selected = viewModel?.selectedFilter ?: return
            if (position >= 0 && selected.value != position) {
                // Posted rather than applied at once, so the change runs after this scroll
                // callback returns.
                post(OrientationEventRunnable(this@FilterMeisheRecyclerView, position, 13))
            }
        }
    }
    var viewModel: FilterMeisheViewModel? = null

    init {
        // Without a FragmentActivity context, viewModel stays null and the scroll listener never
        // changes the selection.
        val activity = context as? FragmentActivity
        activity?.let {
            viewModel = ViewModelProvider(it).get(FilterMeisheViewModel::class.java)
        }
        snapHelper.attachToRecyclerView(this)
        val layoutManager = RotationAwareLinearLayoutManager(
            RecyclerView.HORIZONTAL
        )
        layoutManager.rotation = 0f
        setLayoutManager(layoutManager)
        val spacing: Int = resources.getDimension(R.dimen.modes_menu_item_spacing).toInt()
        addItemDecoration(
            SpacingItemDecorator(
                spacing,
                0
            )
        )
        overScrollMode = View.OVER_SCROLL_NEVER
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Returning true keeps the items and the scroller from seeing any touch.
        if (disableScroll) {
            return true
        }
        return super.onInterceptTouchEvent(event)
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        if (!paddingSet) {
            paddingSet = true
            // Half-width padding lets the first and last items reach the centre
            setPadding(measuredWidth / 2, 0, measuredWidth / 2, 0)
            // A second layout is requested so the new padding is used for placing items.
            this.requestLayout()
            val rectL = Rect(0, 0, measuredWidth / 2, measuredHeight)
            // With an odd width such as 1081, the two halves are 0 to 540 and 541 to 1081.
            val rectR = Rect(measuredWidth - measuredWidth / 2, 0, measuredWidth, measuredHeight)
            systemGestureRects = listOf(rectL, rectR)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (disableScroll) {
            return true
        }
        return super.onTouchEvent(event)
    }

    override fun onScrollStateChanged(state: Int) {
        val listener = scrollListener
        val model = viewModel
        when (state) {
            SCROLL_STATE_IDLE -> {
                model?.shouldUpdateAllThumbnails = false
                isDragging = false
                disableScroll = false
                if (!registered) {
                    addOnScrollListener(listener)
                    registered = true
                }
            }
            SCROLL_STATE_DRAGGING -> {
                isDragging = true
                model?.shouldUpdateAllThumbnails = true
            }
            SCROLL_STATE_SETTLING -> {
                // A settle straight from idle, as from the adapter's smooth scroll, counts as a
                // drag, so the listener stays in place for it.
                if (preState == RecyclerView.SCROLL_STATE_IDLE) {
                    isDragging = true
                }
                if (!isDragging && registered) {
                    removeOnScrollListener(listener)
                    registered = false
                }
                model?.shouldUpdateAllThumbnails = true
            }
        }
        preState = state
    }
}
