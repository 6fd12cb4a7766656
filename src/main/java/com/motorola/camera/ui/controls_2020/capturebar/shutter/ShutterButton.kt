/*
 * Shows a shutter button whose background, drawable state and accessibility text follow a
 * ShutterState. Setting shutterState must happen on the main thread. It may swap the background,
 * then rebuilds drawable state through onCreateDrawableState, then tells accessibility the content
 * changed. When pending input is cancelled, the attached listener is cast to
 * CaptureBarShutterTouchHandler, so any other listener type throws. Its queued cancel runnable is
 * removed, the CANCEL action for the current state runs with the stored press, and the stored
 * press is cleared.
 */
package com.motorola.camera.ui.controls_2020.capturebar.shutter

import android.content.Context
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import com.motorola.camera3.R

class ShutterButton(context: Context, attrs: AttributeSet?) : AppCompatImageButton(context, attrs, 0) {
    /**
     * When true and a background already exists, the shutterState setter keeps that background
     * instead of loading a new one.
     */
    var drawableLoadingFinish = false
    var onCancelPendingInputEventsListener: OnCancelPendingInputEventsListener? = null
    var shutterState: ShutterState? = ShutterState.PHOTO
        set(value) {
            check(Looper.getMainLooper().isCurrentThread, { "Must call this method from UI thread" })
            field = value

            val isBackgroundSet = background != null
            // States other than PHOTO, CINEMAGRAPH and VIDEO_IDLE set the background to null here.
            // For example, VIDEO_RECORDING while drawableLoadingFinish is false leaves no
            // background.
            if (!drawableLoadingFinish || !isBackgroundSet) {
                background = when (shutterState) {
                    ShutterState.PHOTO -> ContextCompat.getDrawable(context, R.drawable.ic_shutter_photo)
                    ShutterState.CINEMAGRAPH -> ContextCompat.getDrawable(context, R.drawable.ic_shutter_cinemagraph)
                    ShutterState.VIDEO_IDLE -> ContextCompat.getDrawable(context, R.drawable.ic_shutter_video)
                    else -> null
                }
            }

            // This rebuilds the state set through onCreateDrawableState, so state selectors see
            // the new state attribute.
            refreshDrawableState()

            if (visibility == View.VISIBLE) {
                parent.notifySubtreeAccessibilityStateChanged(this, this, AccessibilityEvent.CONTENT_CHANGE_TYPE_TEXT)
            }
        }

    override fun onCancelPendingInputEvents() {
        super.onCancelPendingInputEvents()
        val listener = onCancelPendingInputEventsListener
        if (listener != null) {
            // Drop the pending shutter cancel and run the cancel action for the current press
            val handler = listener as CaptureBarShutterTouchHandler
            val triggerShutterCancelRunnable = handler.triggerShutterCancelRunnable
            val shutter = handler.shutter
            if (triggerShutterCancelRunnable != null) {
                shutter.removeCallbacks(triggerShutterCancelRunnable)
            }
            val downEvent = handler.downEvent
            if (downEvent != null) {
                // The action is looked up by the current shutterState. If there is no map entry or
                // no CANCEL action, the safe calls skip execution.
                handler.actionMap[shutter.shutterState]
                    ?.get(ShutterEventAction.EventType.CANCEL)
                    ?.execute(downEvent.downTime, downEvent.eventTime, handler.downDuration,
                            handler.downCount, handler.eventListener)
            }
            // The press is cleared even when no action ran, so a later cancel cannot replay it.
            handler.downEvent = null
        }
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved for the single state attribute merged below. A null
        // shutterState falls back to state_photo.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        mergeDrawableStates(drawableState, intArrayOf(shutterState?.attr ?: R.attr.state_photo))
        return drawableState
    }

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo?) {
        super.onInitializeAccessibilityNodeInfo(info)
        info?.contentDescription = resources.getString(
                when (shutterState) {
                    ShutterState.CINEMAGRAPH -> R.string.talkback_shutter_cinemagraph
                    ShutterState.VIDEO_IDLE -> R.string.talkback_shutter_video_start
                    ShutterState.VIDEO_RECORDING -> R.string.talkback_shutter_video_stop
                    else -> R.string.talkback_shutter_default
                }
        )
        // The text is the enum name, for example "VIDEO_RECORDING", or null when there is no
        // state.
        info?.text = shutterState?.name
    }

    /**
     * attr is the custom drawable-state attribute that onCreateDrawableState adds for this state.
     */
    enum class ShutterState(val attr: Int) {
        CINEMAGRAPH(R.attr.state_cinemagraph),
        PHOTO(R.attr.state_photo),
        PHOTO_DISABLED(R.attr.state_photo_disabled),
        PHOTO_CAPTURING(R.attr.state_photo_capturing),
        PHOTO_PROCESSING(R.attr.state_photo_processing),
        TIMER(R.attr.state_timer),
        TIMER_SQUARE(R.attr.state_timer_square),
        VIDEO_IDLE(R.attr.state_video),
        VIDEO_PROCESSING(R.attr.state_video_processing),
        VIDEO_RECORDING(R.attr.state_video_rec)
    }

    interface OnCancelPendingInputEventsListener
}

// onCancelPendingInputEventsListener is a Kotlin property; this keeps the setter call form of the
// touch handler.
fun ShutterButton.setOnCancelPendingInputEventsListener(
    listener: ShutterButton.OnCancelPendingInputEventsListener?
) {
    onCancelPendingInputEventsListener = listener
}
