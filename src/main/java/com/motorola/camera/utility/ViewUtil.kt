/*
 * Changes views on the camera screens: moves guidelines, applies window insets, and places the
 * cutout circles. It also reads from the state machine whether a shot is timed. The guideline
 * functions either set the offset at once or run a ValueAnimator that writes each frame's value
 * back through the same setter, ending at the requested offset.
 */
@file:JvmName("ViewUtil")

package com.motorola.camera.utility

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.graphics.PointF
import android.view.View
import android.view.WindowInsets
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.ui.uicomponents.DisplayCutoutCircleComponent
import com.motorola.camera3.R

// View helpers shared by the camera screens. Java callers use the static forms, e.g.
// ViewUtil.animatedSetGuidelineBegin(offset, guideline, animate).

/**
 * Moves the guideline to the given offset from the top. With animate, it slides there from its
 * current offset over one split animation step; otherwise it jumps.
 */
fun animatedSetGuidelineBegin(offset: Int, guideline: Guideline, animate: Boolean) {
    if (!animate) {
        guideline.setGuidelineBegin(offset)
        return
    }
    // The start comes from the current layout params, so the slide begins wherever the guideline
    // now is.
    val start = (guideline.layoutParams as ConstraintLayout.LayoutParams).guideBegin
    ValueAnimator.ofInt(start, offset).apply {
        // ValueAnimator takes milliseconds, so the resource value is read as milliseconds.
        duration = guideline.resources.getInteger(R.integer.control_bar_split_anim_step_duration).toLong()
        addUpdateListener { guideline.setGuidelineBegin(it.animatedValue as Int) }
        start()
    }
}

/**
 * Same as animatedSetGuidelineBegin, for an offset from the bottom.
 */
fun animatedSetGuidelineEnd(offset: Int, guideline: Guideline, animate: Boolean) {
    if (!animate) {
        guideline.setGuidelineEnd(offset)
        return
    }
    val start = (guideline.layoutParams as ConstraintLayout.LayoutParams).guideEnd
    ValueAnimator.ofInt(start, offset).apply {
        duration = guideline.resources.getInteger(R.integer.control_bar_split_anim_step_duration).toLong()
        addUpdateListener { guideline.setGuidelineEnd(it.animatedValue as Int) }
        start()
    }
}

/**
 * The view with the given id takes the system bar and cutout insets as its margins from now on.
 */
fun applyWindowInsetsAsMargin(activity: Activity, viewId: Int) {
    // requireViewById throws when no view has this id. Setting the listener replaces any listener
    // the view had before.
    activity.requireViewById<View>(viewId).setOnApplyWindowInsetsListener(WindowInsetsMarginListener())
}

/**
 * The dialog's window content takes the system bar and cutout insets as its padding, so a full
 * screen dialog keeps clear of them. Call it after show(), once the window exists.
 */
fun applyWindowInsetsAsPadding(dialog: Dialog) {
    // When the window or its decor view is null, no listener is set.
    dialog.window?.decorView?.setOnApplyWindowInsetsListener { v, windowInsets ->
        val insets = windowInsets.getInsets(WindowInsets.Type.systemBars() or WindowInsets.Type.displayCutout())
        v.setPadding(insets.left, insets.top, insets.right, insets.bottom)
        // Returned unconsumed, like the margin listener.
        windowInsets
    }
}

/**
 * True when the single shot in progress was started with a timer: its bundle holds a non-zero
 * TIMER delay in ms.
 */
fun isTimerCapture(event: ChangeEvent): Boolean {
    val bundle = (event.mFsmContext as FsmContext).getBundle(FsmContext.BundleType.SINGLE_SHOT)
    // A missing bundle and a missing TIMER key both read as no timer. The cast throws when the
    // event carries another kind of context.
    return bundle != null && bundle.getInt("TIMER", 0) != 0
}

/**
 * Centres the two highlight circles of the display cutout strip on the cutout of the given
 * camera (its index in coordinates) and shows them. halfGrownSize is half a grown circle, so the
 * circle's centre lands on the cutout.
 */
fun setThisCutoutCircleVisible(parent: View?, coordinates: List<PointF>, cameraId: Int, halfGrownSize: Float) {
    // cameraId is used directly as a list index, so an out-of-range id throws
    // IndexOutOfBoundsException.
    val coordinate = coordinates[cameraId]
    for (id in intArrayOf(R.id.display_cutout_circle_one, R.id.display_cutout_circle_two)) {
        parent?.findViewById<View>(id)?.apply {
            // Only the x translation is set, the same for both circles; the y position stays as
            // laid out.
            translationX = DisplayCutoutCircleComponent.getDirectionX(coordinate.x, halfGrownSize)
            visibility = View.VISIBLE
        }
    }
}
