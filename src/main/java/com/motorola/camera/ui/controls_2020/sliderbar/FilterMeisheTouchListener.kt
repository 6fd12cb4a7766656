/*
 * Turns taps on list items into selections without consuming any touch event. It records x on
 * ACTION_DOWN; on ACTION_UP it treats the gesture as a tap if the x distance stays under the
 * system touch slop, and passes the adapter position of the child under the up point to the
 * adapter. type picks the component and adapter pair: FILTER_MEISHE, DUAL_CAPTURE, or for any
 * other value a long-exposure pair that calls setSelectedMode instead of onItemSelected. Returning
 * false lets the RecyclerView go on handling scrolls itself.
 */
package com.motorola.camera.ui.controls_2020.sliderbar

import android.view.MotionEvent
import android.view.ViewConfiguration

import androidx.recyclerview.widget.RecyclerView

import com.motorola.camera.ui.controls_2020.dualcapture.DualCaptureLayoutAdapter
import com.motorola.camera.ui.controls_2020.dualcapture.DualCaptureLayoutSelectComponent

import kotlin.math.abs

class FilterMeisheTouchListener(
    private val component: ToggleBarComponent,
    private val adapter: RecyclerView.Adapter<*>,
    private val type: Int
) : RecyclerView.SimpleOnItemTouchListener() {
    /**
     * X of the latest ACTION_DOWN; it is reset to 0 after each ACTION_UP, so an up with no down
     * before it is measured from 0.
     */
    var oldX = 0F
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        when (type) {
            FILTER_MEISHE -> {
                if (e.action == MotionEvent.ACTION_DOWN) {
                    oldX = e.x
                }
                if (e.action == MotionEvent.ACTION_UP) {
                    val absX = e.x - oldX
                    // Only horizontal movement counts, so a mostly vertical drag still selects;
                    // for example, with a slop of 24, a down at x=100 and an up at x=110 is a tap.
                    if (abs(absX) < ViewConfiguration.get(
                            (component as FilterMeisheComponent).mParentView.context
                        ).scaledTouchSlop
                    ) {
                        (rv.findChildViewUnder(e.x, e.y))?.let {
                            val adapter = adapter as FilterMeisheAdapter
                            adapter.onItemSelected(rv.getChildAdapterPosition(it))
                        }
                    }
                    oldX = 0f
                }
                return false
            }
            DUAL_CAPTURE -> {
                if (e.action == MotionEvent.ACTION_DOWN) {
                    oldX = e.x
                }
                if (e.action == MotionEvent.ACTION_UP) {
                    val absX = e.x - oldX
                    if (abs(absX) < ViewConfiguration.get(
                            (component as DualCaptureLayoutSelectComponent).mParentView.context
                        ).scaledTouchSlop
                    ) {
                        (rv.findChildViewUnder(e.x, e.y))?.let {
                            val adapter = adapter as DualCaptureLayoutAdapter
                            adapter.onItemSelected(rv.getChildAdapterPosition(it))
                        }
                    }
                    oldX = 0f
                }
                return false
            }
            else -> {
                if (e.action == MotionEvent.ACTION_DOWN) {
                    oldX = e.x
                }
                if (e.action == MotionEvent.ACTION_UP) {
                    val absX = e.x - oldX
                    // The casts throw unless type matches the concrete component and adapter
                    // classes passed in.
                    if (abs(absX) < ViewConfiguration.get(
                            (component as LongExposureComponent).mParentView.context
                        ).scaledTouchSlop
                    ) {
                        (rv.findChildViewUnder(e.x, e.y))?.let {
                            val adapter = adapter as LongExposureAdapter
                            adapter.setSelectedMode(rv.getChildAdapterPosition(it))
                        }
                    }
                    oldX = 0f
                }
                return false
            }
        }
    }

    companion object {
        /**
         * Values accepted for type; anything else takes the long-exposure path.
         */
        const val FILTER_MEISHE = 0
        const val DUAL_CAPTURE = 1
    }
}
