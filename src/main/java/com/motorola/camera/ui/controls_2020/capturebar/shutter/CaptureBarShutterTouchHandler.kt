/*
 * Turns raw touches, clicks and long clicks on the shutter button into the actions looked up in
 * actionMap for the button's current ShutterState. onTouch runs first and always returns false, so
 * the view still delivers onClick and onLongClick after it. These callbacks share downEvent, a
 * copy of the pending press; each path that consumes the press clears it, so only one of them runs
 * the click or long-press action. A delayed ShutterCancelRunnable, longExposureStart and the tap
 * counters carry state between gestures, and stateChanged updates them from camera state
 * transitions.
 */
package com.motorola.camera.ui.controls_2020.capturebar.shutter

import android.annotation.SuppressLint
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.accessibility.AccessibilityManager

import com.motorola.camera.CameraKpiRecorder
import com.motorola.camera.CameraApp
import com.motorola.camera.EventListener
import com.motorola.camera.IqConfigManager
import com.motorola.camera.Util
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.mcf.Mcf
import com.motorola.camera.mcfmanagers.SceneModeManager
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.capturebar.shutter.ShutterEventAction.EventType

/**
 * Registers itself as touch, click, long-click and cancel-pending-input listener on the shutter as
 * soon as it is built.
 */
class CaptureBarShutterTouchHandler(
    val shutter: ShutterButton,
    val eventListener: EventListener
) : View.OnTouchListener, View.OnClickListener, View.OnLongClickListener,
    ShutterButton.OnCancelPendingInputEventsListener {

    /**
     * The component's handler: its shutter button, with the component's event handler for the
     * actions. shutterUI must be set first.
     */
    constructor(component: CaptureBarShutterComponent) :
            this(component.shutterUI.shutterButton, component.mEventHandler)

    companion object {
        private val TAG = CaptureBarShutterTouchHandler::class.simpleName
    }

    /**
     * Tap counters; they only advance in onClick when no press is pending and the shutter is
     * disabled, and they are zeroed when a capture state is entered.
     */
    var firstDownTime: Long = 0
    var downCount: Int = 0
    var downDuration: Long = 0
    /**
     * Copy of the pending down event, or null when no press is pending; a second down is ignored
     * while it is set, and whichever path consumes the press clears it.
     */
    var downEvent: MotionEvent? = null

    /**
     * Set by onLongClick and cleared by a release inside the bounds after a second finger or by
     * the click that follows the long press.
     */
    var longPress = false
    var longClickable = false
    /**
     * Latched by ACTION_MOVE once the finger leaves the view and consumed and reset on ACTION_UP.
     */
    private var shouldTriggerShutterCancel = false

    private val longPressTimeout = ViewConfiguration.getLongPressTimeout().toLong()

    /**
     * Posted on each down at twice longPressTimeout and removed by every path that consumes the
     * press; for a 500 ms timeout it fires 1000 ms after the touch.
     */
    var triggerShutterCancelRunnable: ShutterCancelRunnable? = null
    private val am: AccessibilityManager =
        shutter.context.getSystemService(AccessibilityManager::class.java)!!

    /**
     * Time at which a long exposure capture started, 0 when idle.
     */
    private var longExposureStart: Long = 0
    /**
     * Removed and cleared by resetPhotoState when set.
     */
    private var unsetPhotoStateRunnable: Runnable? = null

    /**
     * Per-state dispatch table; a state or event type with no entry makes the lookup null, so the
     * ?. chains at each call site do nothing. PHOTO_DISABLED only maps CLICK, which is why
     * onLongClick switches back to PHOTO before looking up LONG_PRESS_START.
     */
    val actionMap = mapOf(
        ShutterButton.ShutterState.PHOTO to mapOf(
            EventType.TOUCH_DOWN to DefaultTouchDownAction(),
            EventType.TOUCH_UP to DefaultTouchUpAction(),
            EventType.CLICK to DefaultClickAction(),
            EventType.LONG_PRESS_START to PhotoLongPressStartAction(),
            EventType.LONG_PRESS_END to BasicLongPressEndAction(),
            EventType.CANCEL to ShutterCancelAction()
        ),
        ShutterButton.ShutterState.PHOTO_DISABLED to mapOf(
            EventType.CLICK to DefaultClickAction(),
        ),
        ShutterButton.ShutterState.PHOTO_CAPTURING to mapOf(
            EventType.LONG_PRESS_END to BasicLongPressEndAction(),
        ),
        ShutterButton.ShutterState.VIDEO_IDLE to mapOf(
            EventType.CLICK to BasicClickAction(),
        ),
        ShutterButton.ShutterState.VIDEO_RECORDING to mapOf(
            EventType.CLICK to VideoRecordingClickAction(),
            EventType.LONG_PRESS_END to BasicLongPressEndAction(),
        ),
        ShutterButton.ShutterState.TIMER to mapOf(EventType.CLICK to TimerClickAction()),
        ShutterButton.ShutterState.TIMER_SQUARE to mapOf(EventType.CLICK to TimerClickAction()),
        ShutterButton.ShutterState.CINEMAGRAPH to mapOf(
            EventType.CLICK to BasicClickAction(),
            EventType.LONG_PRESS_START to BasicLongPressStartAction()
        )
    )

    init {
        shutter.apply {
            setOnTouchListener(this@CaptureBarShutterTouchHandler)
            setOnClickListener(this@CaptureBarShutterTouchHandler)
            setOnLongClickListener(this@CaptureBarShutterTouchHandler)
            setOnCancelPendingInputEventsListener(this@CaptureBarShutterTouchHandler)
        }
    }

    /**
     * Always returns false, so the view's own handling and the click callbacks still run after
     * this.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View?, ev: MotionEvent?): Boolean {
        if (ev == null) {
            return false
        }

        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                // A down while another press is pending, for example a second finger, starts no
                // new gesture.
                if (downEvent != null) {
                    return false
                }
                // During a long press the new down is only stored, so a later ACTION_POINTER_UP
                // can end the long press from it.
                if (longPress) {
                    downEvent = MotionEvent.obtain(ev)
                    return false
                }
                longPress = false
                // Drops the timer of any earlier press so it cannot fire during this one.
                triggerShutterCancelRunnable?.let { shutter.removeCallbacks(it) }

                downEvent = MotionEvent.obtain(ev)
                actionMap[shutter.shutterState]?.get(EventType.TOUCH_DOWN)?.execute(
                    ev.downTime,
                    ev.eventTime,
                    downDuration,
                    downCount,
                    eventListener
                )
                // Without post processing, auto night vision counts regardless of the low light state
                if (!(SettingsHelper.isAutoNVMode() && (!SettingsHelper.isPostProcSupported() ||
                            (SettingsManager.get(SettingsManager.AUTO_NIGHT_VISION_LL_LIT).mValue as Boolean))) &&
                    !SettingsHelper.isPanoramaMode() &&
                    !SettingsHelper.isPhotoBoothMode() &&
                    (if (SettingsHelper.isProPhotoMode()) Mcf.SceneMode.NORMAL else SceneModeManager.getCurrentScene()).let { scene ->
                        !scene.isSuperNightMode &&
                                !SettingsHelper.isMcfSlowCaptureMode() &&
                                !IqConfigManager.isAutoSlowCapture(
                                    scene,
                                    SceneModeManager.isFlashExpected()
                                ) &&
                                !SettingsHelper.isSlowMultiframeBokeh(scene) &&
                                !SettingsHelper.isDocServiceMode() &&
                                !SettingsHelper.isSlideServiceMode() &&
                                !SettingsHelper.isHighMPRemosaicFamilyMode() &&
                                (SettingsManager.get(SettingsManager.TIMER).mValue as Int) <= 0 &&
                                !SettingsHelper.isDocScanMode() &&
                                SettingsHelper.getCurrentMode() != 12 &&
                                !SettingsHelper.isDualCapturePhotoMode() &&
                                !SettingsHelper.shouldShowLongExposureProcess()
                    } &&
                    shutter.shutterState == ShutterButton.ShutterState.PHOTO &&
                    ev.actionMasked != MotionEvent.ACTION_POINTER_DOWN
                ) {
                    // The PHOTO_DISABLED map has only CLICK, so while the state holds, touch-down,
                    // long-press and cancel lookups in this state find nothing; the pressed-state
                    // runnable or resetPhotoState puts PHOTO back.
                    shutter.shutterState = ShutterButton.ShutterState.PHOTO_DISABLED
                }

                // If no click, long click or cancel consumes the press first, the runnable fires
                // while the finger is still down.
                triggerShutterCancelRunnable =
                    ShutterCancelRunnable(view, ev).apply {
                        shutter.postDelayed(this, (longPressTimeout * 2))
                    }
            }

            MotionEvent.ACTION_UP -> {
                // The long press ends here, before the view's own click handling; the following
                // onClick sees no downEvent and only clears longPress.
                if (longPress) {
                    actionMap[shutter.shutterState]?.get(EventType.LONG_PRESS_END)
                        ?.execute(ev.downTime, ev.eventTime, downDuration, downCount, eventListener)
                } else if (shouldTriggerShutterCancel) {
                    // The finger left the view, so the press is cancelled and downEvent is
                    // cleared, and any later onClick finds no pending press.
                    actionMap[shutter.shutterState]?.get(EventType.CANCEL)
                        ?.execute(ev.downTime, ev.eventTime, downDuration, downCount, eventListener)
                    triggerShutterCancelRunnable?.let { shutter.removeCallbacks(it) }
                    downEvent = null
                }
                shouldTriggerShutterCancel = false
            }

            MotionEvent.ACTION_POINTER_UP -> {
                // Works on a copy of the stored down event, not on ev, so the bounds test below
                // uses where the press began.
                val evt = downEvent?.let { MotionEvent.obtain(it) }
                triggerShutterCancelRunnable?.let { shutter.removeCallbacks(it) }
                downEvent = null
                if (evt == null) {
                    return false
                }
                if (longPress) {
                    val x = evt.getX(evt.actionIndex)
                    val y = evt.getY(evt.actionIndex)
                    // Strict bounds: a press stored at x = 0 or at exactly measuredWidth does not
                    // end the long press, and longPress stays set.
                    if (view != null && x > 0.0f && x < view.measuredWidth && y > 0.0f && y < view.measuredHeight) {
                        actionMap[shutter.shutterState]?.get(EventType.LONG_PRESS_END)
                            ?.execute(evt.downTime, evt.eventTime, downDuration, downCount, eventListener)
                        longPress = false
                    }
                    return false
                } else if ((longExposureStart == 0L) || ((SystemClock.elapsedRealtime() - longExposureStart) > 200)) {
                    if (!shutter.isPressed) {
                        // Marks the button pressed so the delayed reset below is scheduled.
                        shutter.isPressed = true
                    }
                    actionMap[shutter.shutterState]?.get(EventType.CLICK)?.execute(
                        evt.downTime, evt.eventTime, downDuration, downCount, eventListener
                    )
                }
                // TOUCH_UP runs even when the click was suppressed.
                actionMap[shutter.shutterState]?.get(EventType.TOUCH_UP)?.execute(
                    evt.downTime,
                    evt.eventTime,
                    downDuration,
                    downCount,
                    eventListener
                )

                evt.recycle()
                // Clear the pressed state once the pressed-state duration has passed
                if (shutter.isPressed) {
                    // The fallback runnable both undoes PHOTO_DISABLED and clears the pressed
                    // state.
                    view?.postDelayed(
                        unsetPhotoStateRunnable ?: Runnable {
                            if (shutter.shutterState == ShutterButton.ShutterState.PHOTO_DISABLED) {
                                shutter.shutterState = ShutterButton.ShutterState.PHOTO
                            }
                            shutter.isPressed = false
                        },
                        ViewConfiguration.getPressedStateDuration().toLong()
                    )
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // Once set the flag stays true until ACTION_UP; it is never set during a long
                // press. These bounds are inclusive, unlike the strict test on pointer-up.
                shouldTriggerShutterCancel = shouldTriggerShutterCancel ||
                        (!longPress &&
                                view != null &&
                                (ev.x < 0.0f || ev.x > view.measuredWidth ||
                                        ev.y < 0.0f || ev.y > view.measuredHeight))
            }
            // A cancelled long press is ended with a zero duration; longPress itself is left set.
            MotionEvent.ACTION_CANCEL -> {
                if (longPress) {
                    actionMap[shutter.shutterState]?.get(EventType.LONG_PRESS_END)
                        ?.execute(ev.downTime, ev.eventTime, 0, downCount, eventListener)
                }
                downEvent = null
            }
        }

        return false
    }

    /**
     * With a pending press or an enabled shutter, the press runs the click; otherwise the call
     * only counts taps and logs the KPI.
     */
    override fun onClick(view: View) {
        val evCopy = downEvent?.let { MotionEvent.obtain(it) }
        val shutter = this.shutter
        if (evCopy != null || shutter.isEnabled) {
            triggerShutterCancelRunnable?.let { shutter.removeCallbacks(it) }
            val actionMap = this.actionMap

            // With no stored press, a click right after a long press only clears longPress.
            // Otherwise, only when accessibility is on, a click without a touch gets a synthetic
            // event stamped now, and TOUCH_DOWN runs first so the actions see a full press.
            val evSnapshot = evCopy ?: run {
                if (longPress) {
                    longPress = false
                    return
                }
                if (!am.isEnabled) {
                    return
                }
                MotionEvent.obtain(
                    SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_UP,
                    0f,
                    0f,
                    0
                ).also {
                    actionMap[shutter.shutterState]?.get(EventType.TOUCH_DOWN)?.execute(
                        it.downTime,
                        it.eventTime,
                        downDuration,
                        downCount,
                        eventListener
                    )
                }
            }

            // Cleared before the actions run, so they see no pending press.
            downEvent = null
            evSnapshot?.let {
                // Same 200 ms long-exposure window as on ACTION_POINTER_UP.
                if ((longExposureStart == 0L) || ((SystemClock.elapsedRealtime() - longExposureStart) > 200)) {
                    actionMap[shutter.shutterState]?.get(EventType.CLICK)?.execute(
                        it.downTime, it.eventTime, downDuration, downCount, eventListener
                    )
                }

                actionMap[shutter.shutterState]?.get(EventType.TOUCH_UP)?.execute(
                    it.downTime,
                    it.eventTime,
                    downDuration,
                    downCount,
                    eventListener
                )
                it.recycle()
            }
            return
        }

        // For taps at 1000, 1300 and 1800 ms after a reset, downCount ends at 3 and downDuration
        // at 800 ms; both go to every later action call.
        downCount++
        if (downCount == 1) {
            firstDownTime = SystemClock.uptimeMillis()
        }
        downDuration = SystemClock.uptimeMillis() - firstDownTime
        SystemClock.elapsedRealtimeNanos()
        SystemClock.elapsedRealtimeNanos()
        // The KPI timestamp is only logged when the timeline flag is on.
        if (Util.KPI_TIMELINE) {
            CameraApp.sInstance.cameraKpi
            CameraKpiRecorder.logKeyProgress("Shutter Up")
        }
    }

    /**
     * Needs a pending press and always returns false, so the view still performs a click on
     * release, which the longPress branch of onClick swallows. When longClickable is false,
     * downEvent stays set and the release acts as a normal click.
     */
    override fun onLongClick(view: View): Boolean {
        val evCopy = downEvent?.let { MotionEvent.obtain(it) } ?: return false
        val shutter = this.shutter
        triggerShutterCancelRunnable?.let { shutter.removeCallbacks(it) }
        if (longClickable) {
            longPress = true
            if (shutter.shutterState == ShutterButton.ShutterState.PHOTO_DISABLED) {
                shutter.shutterState = ShutterButton.ShutterState.PHOTO
            }
            actionMap[shutter.shutterState]?.get(EventType.LONG_PRESS_START)?.execute(
                evCopy.downTime,
                evCopy.eventTime,
                downDuration,
                downCount,
                eventListener
            )
            downEvent = null
        }
        return false
    }

    /**
     * Puts PHOTO back from PHOTO_DISABLED, clears the pressed look and drops the pending
     * pressed-state runnable.
     */
    fun resetPhotoState() {
        val shutter = this.shutter
        if (shutter.shutterState == ShutterButton.ShutterState.PHOTO_DISABLED) {
            shutter.shutterState = ShutterButton.ShutterState.PHOTO
        }
        if (shutter.isPressed) {
            shutter.isPressed = false
        }
        unsetPhotoStateRunnable?.let {
            shutter.removeCallbacks(it)
            unsetPhotoStateRunnable = null
        }
    }

    /**
     * Called on camera state transitions to reset tap counting and to track long-exposure capture
     * for the 200 ms click window.
     */
    fun stateChanged(changeEvent: ChangeEvent) {
        val singleShotCaptureState = SingleShotStates.SS_CAPTURE_KEY
        // Entering any of these capture states starts a new tap count.
        if (changeEvent.isEntering(singleShotCaptureState) ||
            changeEvent.isEntering(SingleShotStates.SS_LP_CONTINUOUS_CAPTURE_KEY) ||
            changeEvent.isEntering(SingleShotStates.SS_LP_CONTINUOUS_SINGLE_CAPTURE_KEY) ||
            changeEvent.isEntering(SingleShotStates.SS_MCF_CAPTURE_KEY)
        ) {
            downCount = 0
            firstDownTime = 0L
            downDuration = 0L
        }
        if ((changeEvent.isEntering(SingleShotStates.SS_LP_CONTINUOUS_CAPTURE_KEY)) ||
            changeEvent.isEntering(SingleShotStates.SS_LP_CONTINUOUS_SINGLE_CAPTURE_KEY)
        ) {
            longExposureStart = SystemClock.elapsedRealtime()
        }

        // A plain single capture only counts as long exposure outside codec video mode and when
        // the long-exposure progress is shown.
        if (changeEvent.isEntering(singleShotCaptureState) && (!SettingsHelper.isCodecVideoMode()) && (SettingsHelper.shouldShowLongExposureProcess())) {
            longExposureStart = SystemClock.elapsedRealtime()
        }
        // Returning to idle reopens the click window at once.
        if (changeEvent.isEntering(StateHelper.STATE_KEYS_IDLE)) {
            longExposureStart = 0L
        }

        // Posted to the view's thread, so it reads downEvent later; it sends TOUCH_UP for a press
        // still pending but leaves downEvent set.
        if (changeEvent.isEntering(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY)) {
            shutter.post {
                val evCopy = downEvent?.let { MotionEvent.obtain(it) }
                if (evCopy != null) {
                    actionMap[shutter.shutterState]?.get(EventType.TOUCH_UP)?.execute(
                        evCopy.downTime, evCopy.eventTime, downDuration, downCount, eventListener
                    )
                    evCopy.recycle()
                }
            }
        }
    }

    /**
     * Fires only if no other path removed it after the down. It clears its own reference each time
     * it runs, so later removeCallbacks calls find nothing.
     */
    inner class ShutterCancelRunnable(
        val view: View?,
        val event: MotionEvent
    ) : Runnable {
        override fun run() {
            // If the finger is held down for 2x long press time, prevent the short press.
            if (!longPress) {
                // On a disabled shutter the stored down is replayed as TOUCH_DOWN and the press is
                // dropped, so the release then only counts a tap in onClick; on an enabled shutter
                // the photo state is just reset.
                if (!shutter.isEnabled) {
                    actionMap[shutter.shutterState]?.get(EventType.TOUCH_DOWN)?.execute(
                        event.downTime,
                        event.eventTime,
                        downDuration,
                        downCount,
                        eventListener
                    )
                    downEvent = null
                } else {
                    resetPhotoState()
                }
            }
            triggerShutterCancelRunnable = null
        }
    }
}
