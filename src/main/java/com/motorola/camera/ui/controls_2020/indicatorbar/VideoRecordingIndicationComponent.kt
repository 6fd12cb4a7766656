/*
 * Shows the on-screen recording strip for video: a running time counter, a recording icon, and
 * tags that depend on the mode (timelapse speed with real elapsed time, slow-motion resolution and
 * frame rate, HDR10). stateChanged turns camera state-machine events into show/hide, pause
 * blinking and counter start/stop, and keeps its own RecordingTime, stamped with
 * SystemClock.elapsedRealtime, for the codec path. The counter is an UpdateCounterRunnable posted
 * on the length view that re-posts itself each second; each tick also drives RecorderTimingTask,
 * which fires one-shot events at set recorded times, and calls the shared videoTimerCallbackList.
 * Placement follows device orientation: refreshUIAnimation turns the strip the short way round and
 * sets a scale sign, and getTranslateX/getTranslateY add offsets for RTL, split screen, cutouts
 * and CLI displays. Settings and flash listeners are registered on entering VIDEO_KEY and removed
 * in the hide branch, so the two must stay paired.
 */
package com.motorola.camera.ui.controls_2020.indicatorbar

import android.animation.LayoutTransition
import android.content.Context
import android.icu.text.MeasureFormat
import android.icu.util.Measure
import android.icu.util.MeasureUnit
import android.content.res.ColorStateList
import android.os.SystemClock
import android.text.format.DateUtils
import android.util.ArraySet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl
import com.motorola.camera.AppFeatures
import com.motorola.camera.CameraApp
import com.motorola.camera.EventListener
import com.motorola.camera.FeaturesUtil
import com.motorola.camera.Notifier
import com.motorola.camera.capturedmediadata.RecordingTime
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.settings.SettingChangeListener
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.layoutmanager.LayoutManager
import com.motorola.camera.ui.uicomponents.AbstractComponent
import com.motorola.camera3.R
import org.json.JSONException
import java.util.Collections
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import com.motorola.camera.ui.layoutmanager.hasCliCutout
import com.motorola.camera.ui.layoutmanager.isCliCutoutOnBottom

/**
 * UI component for video recording indication
 */
class VideoRecordingIndicationComponent(view: View?, eventListener: EventListener) : AbstractComponent(view, eventListener) {
    /**
     * Set by animateUIPause and cleared on VIDEO_START_CAPTURE; animateShow reads it to keep the
     * icon selected while paused.
     */
    private var isPaused = false
    /**
     * True from the control panel's first callback until its second; while true, the show calls on
     * capture start, idle and codec recording are skipped.
     */
    private var isControlPanelShown = false
    /**
     * True after entering a show state and false after a hide state or a gallery opened with
     * custom animation; gates the re-show when the control panel goes away.
     */
    private var isIndicationWakeUpEnable = false
    /**
     * One instance for the component's life: its tasks are appended on prepare and cleared only on
     * VIDEO_IDLE.
     */
    private val recorderTimingTask = RecorderTimingTask()
    /**
     * Created on the first CODEC_VIDEO_PREPARE and reset in place on later ones;
     * CODEC_VIDEO_RECORDING dereferences it with !!, so prepare must come first.
     */
    private var codecVideoRecordingTime: RecordingTime? = null
    /**
     * Read once at construction; getTranslateX uses its right edge to push the strip past a cutout
     * in portrait and upside-down.
     */
    private val rightmostCutoutRect = eventListener.getDisplayCutoutProvider().rightmostCutoutRect
    /**
     * The runnable currently posted on lengthTextView, kept so stopCounter and the next
     * startCounter can remove it.
     */
    private var updateCounterRunnable: UpdateCounterRunnable? = null
    /**
     * Set by updateViewStub for the current mode; while null, the pause blink and its clearing do
     * nothing.
     */
    private var pauseAnimationViews: List<View>? = null

    /**
     * These lookups run on first access, which must come after inflateViewStub has set
     * mParentView; requireViewById throws if the id is not in the inflated layout.
     */
    private val lengthTextView by lazy(LazyThreadSafetyMode.NONE) {
        mParentView.requireViewById<TextView>(R.id.indicator_bar_video_recording_video_length)
    }

    private val elapsedTimeTextView by lazy(LazyThreadSafetyMode.NONE) {
        mParentView.requireViewById<TextView>(R.id.indicator_bar_video_recording_elapsed_time)
    }

    private val timelapseRatioTextView by lazy(LazyThreadSafetyMode.NONE) {
        mParentView.requireViewById<TextView>(R.id.indicator_bar_video_recording_timelapse_speed)
    }

    private val timelapseSeparator by lazy(LazyThreadSafetyMode.NONE) {
        mParentView.requireViewById<TextView>(R.id.indicator_bar_video_recording_timelapse_separator)
    }

    private val recordingIcon by lazy(LazyThreadSafetyMode.NONE) {
        mParentView.requireViewById<ImageView>(R.id.indicator_bar_video_recording_icon)
    }

    private val timelapseGroup by lazy(LazyThreadSafetyMode.NONE) {
        mParentView.requireViewById<View>(R.id.indicator_bar_video_recording_timelapse)
    }

    private val slowMotionNotation by lazy(LazyThreadSafetyMode.NONE) {
        mParentView.requireViewById<TextView>(R.id.indicator_bar_video_recording_slow_motion_notation)
    }

    private val videoHdr10Tag by lazy(LazyThreadSafetyMode.NONE) {
        mParentView.requireViewById<TextView>(R.id.indicator_bar_video_hdr10_tag)
    }

    private val videoMaxDuration by lazy(LazyThreadSafetyMode.NONE) {
        mParentView.requireViewById<TextView>(R.id.indicator_bar_video_recording_max_length)
    }

    /**
     * The first block hides the strip and marks the panel as shown; the second re-shows it only if
     * the panel had hidden it and the strip is still in a show state.
     */
    private val panelTriggeredListener = ComponentVisibilityControl.createControlVisibilityByNotifier({
        isControlPanelShown = true
        animateHide()
    }, {
        if (isControlPanelShown) {
            isControlPanelShown = false
            if (isIndicationWakeUpEnable) {
                animateShow()
            }
        }
    }, Notifier.TYPE.CONTROL_PANEL_TRIGGERED)

    /**
     * Dark text while the display flash fires and white after it, so the counter stays readable;
     * registered only for 21:9 layouts.
     */
    private val mAutoDisplayFlashListener = ComponentVisibilityControl.createControlVisibilityByNotifier({
        reverseColor(true)
    }, {
        reverseColor(false)
    }, Notifier.TYPE.AUTO_DISPLAY_FLASH_FIRE)

    /**
     * Registered for both SW_FLASH and VIDEO_SLOW_MO_FRAME_RATE, so the key decides which update
     * runs.
     */
    private val settingChangedListener = SettingChangeListener<Any> { setting ->
        if (SettingsManager.SW_FLASH.mName == setting.mKey) {
            reverseColor(SettingsHelper.isDisplayFlashEnabled(setting))
        }
        if (SettingsManager.VIDEO_SLOW_MO_FRAME_RATE.mName == setting.mKey) {
            updateSlowMotionNotation()
        }
    }

    /**
     * Registered and removed together with the other slow-motion listeners in
     * registerSlowMotionSettingsChangeListener.
     */
    private val slowMotionResolutionChangedListener = SettingChangeListener<Any> { setting ->
        if (SettingsManager.VIDEO_SLOW_MO_RESOLUTION.mName == setting.mKey) {
            updateSlowMotionNotation()
        }
    }

    /**
     * Any change to super slow motion rebuilds the notation, which then shows the fixed 960 text
     * or the frame-rate setting.
     */
    private val superSlowMotionChangedListener = SettingChangeListener<Any?> { setting ->
        if (SettingsManager.SUPER_SLOW_MOTION_ENABLE.mName == setting.mKey) {
            updateSlowMotionNotation()
        }
    }

    /**
     * The union built in the companion: inflation, show and hide keys plus every video and codec
     * state handled in stateChanged.
     */
    override fun getStatesToListenFor(): Collection<StateKey> {
        return LISTENED_STATES
    }

    override fun viewStubInflationStates(): List<StateKey> {
        return INFLATION_STATES
    }

    /**
     * Inflates the stub, scales it for a small CLI display and applies the current orientation. In
     * RTL the layout transition listener re-runs placement at the start and end of every
     * transition, because the RTL pivot and offsets depend on measured width.
     */
    override fun inflateViewStub() {
        mParentView = mViewStub.inflate()

        if (isSmallCli()) {
            mParentView?.apply {
                // 0.7 on both axes; refreshUIAnimation reapplies the same magnitude and may negate
                // it.
                mParentView.scaleX = SMALL_CLI_INDICATOR_BAR_RATIO
                mParentView.scaleY = SMALL_CLI_INDICATOR_BAR_RATIO
                // Needed so the new scale is measured before the first placement below.
                mParentView.requestLayout()
            }
        }
        refreshUIAnimation()
        if (CameraApp.sInstance.isRtlLayout) {
            (mParentView as ViewGroup).layoutTransition.addTransitionListener(object : LayoutTransition.TransitionListener {
                override fun startTransition(transition: LayoutTransition, container: ViewGroup, view: View, transitionType: Int) {
                    refreshUIAnimation()
                }

                override fun endTransition(transition: LayoutTransition, container: ViewGroup, view: View, transitionType: Int) {
                    refreshUIAnimation()
                }
            })
        }
        // Cleared after inflation so the stub is not inflated a second time.
        mViewStub = null
    }

    override fun updateViewStub() {
        // Picks the views that blink while paused: four for timelapse, counter plus notation for
        // super slow motion, else the counter alone. It is evaluated when called, so a later mode
        // change is seen only after the next call.
        pauseAnimationViews = when {
            SettingsHelper.isTimelapseMode() -> {
                listOf(lengthTextView, elapsedTimeTextView, timelapseRatioTextView, timelapseSeparator)
            }
            SettingsHelper.isSuperSlowMotionAllowed() -> {
                listOf(lengthTextView, slowMotionNotation)
            }
            else -> {
                listOf(lengthTextView)
            }
        }
    }

    /**
     * The early return keeps the lazy view lookups from running before inflation; the extra tags
     * go GONE before the base hide runs.
     */
    override fun animateHide() {
        if (!isViewStubInflated()) {
            return
        }
        runOnUiThread {
            setAllViewVisibleToGone()
            super.animateHide()
        }
    }

    /**
     * The icon is deselected unless paused, so a paused recording keeps its paused icon. The base
     * show animation runs only if the strip is not already fully visible, which avoids restarting
     * a finished fade.
     */
    override fun animateShow() {
        if (!isViewStubInflated()) {
            return
        }
        if (!isPaused) {
            recordingIcon.setSelected(false)
        }
        if (SettingsHelper.isVideoHDR10Mode()) {
            videoHdr10Tag.visibility = View.VISIBLE
        }
        runOnUiThread {
            mParentView.parent.requestLayout()
            if (mParentView.visibility != View.VISIBLE || mParentView.alpha != 1f) {
                super.animateShow()
            }
        }
    }

    /**
     * A single Animation instance is shared by all views, so they blink in step. On resume each
     * view's animation is cleared and its alpha is animated to 1.
     */
    private fun animateUIPause(isPause: Boolean) {
        isPaused = isPause
        if (isPause) {
            val animation = AnimationUtils.loadAnimation(lengthTextView.context, R.anim.blink)
            pauseAnimationViews?.forEach { it.startAnimation(animation) }
        } else {
            pauseAnimationViews?.forEach { view ->
                view.clearAnimation()
                view.animate().alpha(1f).start()
            }
        }
    }

    /**
     * Only real configuration changes re-place the strip; the false case leaves rotation and
     * translation as they are.
     */
    override fun onConfigurationChanged(configChange: Boolean) {
        if (configChange) {
            refreshUIAnimation()
        }
    }

    /**
     * Turns the strip to a target angle the short way. The offset from the current rotation is
     * wrapped into (-180, 180] and added, so the stored rotation may pass 360. Example: rotation
     * 350, LTR orientation 270: offset 360-270-350 = -260, +360 gives 100, so the rotation becomes
     * 450, which shows as 90.
     */
    private fun refreshUIAnimation() {
        val containerView = mParentView
        if (containerView != null) {
            var rotation: Float
            var rotationOffset = 0f
            var scale = if (isSmallCli()) SMALL_CLI_INDICATOR_BAR_RATIO else 1f
            val isRtl = CameraApp.sInstance.isRtlLayout

            // In RTL the orientation is mirrored, e.g. 90 becomes 270, and the same mirror is used
            // in getTranslateX and getTranslateY.
            var rotate = if (isRtl) {
                360 - mOrientation
            } else {
                mOrientation
            }
            // Target angle per case: 90 uses mOrientation, 270 uses 360 - mOrientation, 180 and
            // the rest use 0. In the 90 and 180 cases a negated scale on both axes adds a further
            // half turn.
            when (rotate) {
                90 -> {
                    rotation = containerView.rotation
                    rotate = if (isRtl) {
                        90
                    } else {
                        270
                    }
                    // LTR with current rotation 0: rotate is 270, so the offset is 90 and the
                    // rotation ends at 90.
                    rotationOffset = (360 - rotate - rotation)

                    if (rotationOffset < 0) {
                        rotationOffset += 360
                    }

                    if (rotationOffset > 180) {
                        rotationOffset -= 360
                    }
                    rotation += rotationOffset
                    // A negative scale on X and Y mirrors both axes, which looks like a 180-degree
                    // turn of the content.
                    scale = -scale
                }
                270 -> {
                    rotation = containerView.rotation
                    rotationOffset = (360 - mOrientation - rotation)

                    if (rotationOffset < 0) {
                        rotationOffset += 360
                    }

                    if (rotationOffset > 180) {
                        rotationOffset -= 360
                    }

                    rotation += rotationOffset
                }
                180 -> {
                    rotation = containerView.rotation
                    // Target 0; for a current 270 the offset is 90 and the result 360, shown as 0.
                    rotationOffset = (360 - 0 - rotation)

                    if (rotationOffset < 0) {
                        rotationOffset += 360
                    }

                    if (rotationOffset > 180) {
                        rotationOffset -= 360
                    }
                    rotation += rotationOffset
                    scale = -scale
                }
                else -> {
                    rotation = containerView.rotation
                    rotationOffset = (360 - 0 - rotation)
                    if (rotationOffset < 0) {
                        rotationOffset += 360
                    }

                    if (rotationOffset > 180) {
                        rotationOffset -= 360
                    }
                    rotation += rotationOffset
                }
            }

            // The pivot sits at the start edge: the right edge in RTL and the left edge otherwise;
            // at the bottom, or at mid-height on a small CLI display.
            containerView.pivotX = if (isRtl) {
                containerView.measuredWidth.toFloat()
            } else {
                0f
            }
            containerView.pivotY = if (isSmallCli()) {
                containerView.measuredHeight.toFloat() / 2
            } else {
                containerView.measuredHeight.toFloat()
            }

            // A hidden strip is moved at once so the next show does not swing into place; a
            // visible one animates.
            if (containerView.visibility != View.VISIBLE) {
                containerView.apply {
                    setRotation(rotation)
                    setScaleX(scale)
                    setScaleY(scale)
                    setTranslationX(getTranslateX())
                    setTranslationY(getTranslateY())
                }
            } else {
                containerView.animate().rotation(rotation).scaleY(scale).scaleX(scale).translationX(getTranslateX()).translationY(getTranslateY()).start()
            }
        }
    }

    /**
     * Stores the orientation first, because refreshUIAnimation and both translate methods read
     * mOrientation.
     */
    override fun rotate(orientation: Int) {
        mOrientation = orientation
        runOnUiThread { refreshUIAnimation() }
    }

    /**
     * True only on a CLI display with the small CLI feature flag set; drives the 0.7 scale, the
     * pivot and several offsets.
     */
    private fun isSmallCli() = mEventHandler.isCliDisplay() && FeaturesUtil.SUPPORT_SMALL_CLI

    /**
     * This method will calculate the translate value for x-axis offset
     */
    private fun getTranslateX(): Float {
        // Reads measured and parent sizes, so the result only holds after layout; setIdleUi waits
        // for a layout pass before placing the strip.
        var translateX: Float
        val currentView = mParentView
        // True on any CLI display that has a cutout.
        val isCliNotchBottom = mEventHandler.isCliDisplay() && mEventHandler.getLayoutManager().hasCliCutout()
        // Per the code: a CLI display with a cutout that isCliCutoutOnBottom reports as not on the
        // bottom.
        val isBottomCutoutExist = isCliNotchBottom && !mEventHandler.getLayoutManager().isCliCutoutOnBottom()
        val isRtl = CameraApp.sInstance.isRtlLayout
        //get ui about component attributes we need to calculate
        val parentLayout = currentView.parent as View
        val parentLayoutWidth = parentLayout.width
        val marginStart = currentView.resources.getDimension(R.dimen.indicator_bar_margin_start)
        // The same split-screen test as in getTranslateY: CLI displays and desktop mode are
        // excluded.
        val isRunningInSplitScreen = mEventHandler.isSplitScreen() && !mEventHandler.isCliDisplay() && !CameraApp.sInstance.mDesktopMode
        val orientation = if (isRtl) {
            360 - mOrientation
        } else {
            mOrientation
        }
        // Each orientation case picks its offset in priority order: the cutout case, then split
        // screen, then small CLI, then plain LTR/RTL.
        val offsetStartPos = when (orientation) {
            // After a quarter turn the strip's height lies along x, so offsets here are built from
            // measuredHeight.
            90 -> {//bottom result orientation--->left
                if (isBottomCutoutExist) {
                    if (!isRtl) {
                        (parentLayoutWidth.toFloat() - currentView.measuredHeight) + currentView.resources.getDimension(R.dimen.bottom_controls_margin_end)
                    } else {
                        -currentView.measuredHeight.toFloat()
                    }
                } else if (isRunningInSplitScreen) {
                    // Measured from the right edge of the root view less the start margin.
                    currentView.rootView.width.toFloat() - marginStart
                } else if (isSmallCli()) {
                    // Half the height, to match the mid-height pivot used on small CLI displays.
                    currentView.measuredHeight.toFloat() / 2
                } else if (!isRtl) {
                    currentView.measuredHeight.toFloat()
                } else {
                    -currentView.measuredHeight.toFloat()
                }
            }
            180 -> {//upside down result orientation--->left
                // The margin on the right is the bottom-controls margin on CLI displays with a
                // cutout, and the medium indicator margin otherwise.
                val indicatorBarRightMarginPx = if (isCliNotchBottom) {
                    currentView.resources.getDimension(R.dimen.bottom_controls_margin_end)
                } else {
                    currentView.resources.getDimension(R.dimen.indicator_bar_margin_medium)
                }
                // Example: margin 24 px and width 200 px give 224 px; in LTR, when the layout
                // manager asks for it, the cutout's right edge plus CUTOUT_MARGIN is added on top.
                var translateXBehindHole = indicatorBarRightMarginPx + currentView.measuredWidth.toFloat()
                if (!isRtl && !(mEventHandler.getLayoutManager() as LayoutManager).isLayout21_9 && mEventHandler.getLayoutManager().shouldTranslateForCutout(rightmostCutoutRect)) {
                    translateXBehindHole = translateXBehindHole + (rightmostCutoutRect.right + IndicatorBarComponent.CUTOUT_MARGIN)
                }

                if (!isRtl) {
                    if (!isBottomCutoutExist) {
                        translateXBehindHole
                    } else {
                        currentView.rootView.width.toFloat() - marginStart
                    }
                } else {
                    -(if (!mEventHandler.isCliDisplay()) {
                        // In RTL the same distance is applied leftward by the negation above; on a
                        // CLI display the root width less the margin is used instead.
                        translateXBehindHole
                    } else {
                        currentView.rootView.width.toFloat() - indicatorBarRightMarginPx
                    })
                }
            }
            // The 270 case keeps the strip at x 0 except for a bottom cutout in LTR, split screen
            // or a small CLI display.
            270 -> {//anti-clockwise result orientation--->left
                if (isBottomCutoutExist) {
                    if (!isRtl) {
                        // Example: parent 1080, height 60, margin 48 gives 972 px.
                        parentLayoutWidth.toFloat() - currentView.measuredHeight - currentView.resources.getDimension(R.dimen.bottom_controls_margin_end)
                    } else {
                        0f
                    }
                } else if (isRunningInSplitScreen) {
                    // Like the 90 case but also less the height, since the pivot sits at the left
                    // edge.
                    currentView.rootView.width.toFloat() - currentView.measuredHeight - marginStart
                } else if (isSmallCli()) {
                    currentView.measuredHeight.toFloat() / 2
                } else {
                    0f
                }
            }
            else -> { //portrait result --> top or cli display
                // Portrait and any other angle: only a CLI display with a cutout, or a cutout the
                // layout manager asks to clear, moves the strip off x 0.
                if (!isBottomCutoutExist) {
                    if (isCliNotchBottom) {
                        if (!isRtl) {
                            marginStart
                        } else {
                            -marginStart
                        }
                    } else {
                        // Not done in RTL or 21:9 layouts; the strip then starts CUTOUT_MARGIN
                        // past the cutout's right edge.
                        if (!isRtl && !(mEventHandler.getLayoutManager() as LayoutManager).isLayout21_9 && mEventHandler.getLayoutManager().shouldTranslateForCutout(rightmostCutoutRect)) {
                            (rightmostCutoutRect.right + IndicatorBarComponent.CUTOUT_MARGIN).toFloat()
                        } else {
                            0f
                        }
                    }
                } else {
                    // Aligns the strip to the right edge in LTR. Example: parent 1080, margin 24
                    // and width 300 give 1080-24-300 = 756 px.
                    if (isRtl) {
                        -marginStart
                    } else {
                        parentLayoutWidth.toFloat() - marginStart - currentView.measuredWidth
                    }
                }
            }
        }
        translateX = offsetStartPos

        return translateX
    }

    /**
     * Builds the y offset from the same mirrored orientation as getTranslateX; split screen then
     * moves the result up in every orientation.
     */
    private fun getTranslateY(): Float {
        var translationY: Float
        val currentView = mParentView
        val layoutManager = mEventHandler.getLayoutManager()
        val isCliNotchBottom = mEventHandler.isCliDisplay() && layoutManager.hasCliCutout()
        val isRtl = CameraApp.sInstance.isRtlLayout
        //get ui about component attributes we need to calculate
        val marginStart = currentView.resources.getDimension(R.dimen.indicator_bar_margin_start)
        val orientation = if (isRtl) {
            360 - mOrientation
        } else {
            mOrientation
        }
        // Only the 90, 180 and 270 cases move the strip in y before the split-screen step.
        val offsetStartPos = when (orientation) {
            // measuredWidth is added to every sub-case below. Example for a small CLI display with
            // width 400 and height 60: -30 - 400*0.3/2 = -90, plus 400 gives 310.
            90 -> {//bottom result orientation--->up
                (if (isCliNotchBottom) {
                    marginStart - currentView.measuredHeight
                } else if (isSmallCli()) {
                    -currentView.measuredHeight.toFloat() / 2 - currentView.measuredWidth * (1 - SMALL_CLI_INDICATOR_BAR_RATIO) / 2
                } else if (mEventHandler.isCliDisplay()) {
                    -currentView.measuredHeight.toFloat() + currentView.resources.getDimension(R.dimen.indicator_bar_margin_medium)
                } else {
                    // The plain case still gets + measuredWidth, so its result is the width
                    // itself.
                    0f
                }) + currentView.measuredWidth
            }
            180 -> {// upside down result orientation--->up
                if (isCliNotchBottom) {
                    // The tsb margin height is scaled by the surface density before it is
                    // subtracted.
                    val navigationHeight = layoutManager.getTsbMarginHeight() * (layoutManager as LayoutManager).mSurfaceDensity
                    // Places the strip two bar heights plus that margin above the bottom of the
                    // root view.
                    currentView.rootView.height - currentView.measuredHeight * 2 - navigationHeight
                } else if (!isSmallCli()) {
                    -currentView.measuredHeight.toFloat()
                } else {
                    0f
                }
            }
            270 -> { //anti-clockwise result orientation--->up
                if (isCliNotchBottom) {
                    marginStart - currentView.measuredHeight
                } else if (isSmallCli()) {
                    -currentView.measuredHeight.toFloat() / 2
                } else if (mEventHandler.isCliDisplay()) {
                    -currentView.measuredHeight.toFloat()
                } else {
                    0f
                }
            }
            else -> 0f
        }
        translationY = offsetStartPos

        // Example: top offset 100 and button size 48 give 124; with height 60 the strip moves up
        // by 124 + 30 = 154, and by marginStart more in 90 and 270.
        if (mEventHandler.isSplitScreen() && !mEventHandler.isCliDisplay() && !CameraApp.sInstance.mDesktopMode) {
            val viewfinderTopPadding = currentView.context.resources
                    .getDimension(R.dimen.guideline_viewfinder_top_offset) + currentView.context.resources.getDimension(R.dimen.indicator_bar_btn_size) / 2
            translationY -= viewfinderTopPadding + currentView.measuredHeight / 2f
            // Landscape orientations also remove the start margin.
            translationY -= when (orientation) {
                90, 270 -> marginStart
                else -> 0f
            }
        }

        return translationY
    }

    /**
     * The branches are an else-if chain, so only the first key matched by an event is handled; the
     * video keys are tested before HIDE_STATES.
     */
    override fun stateChanged(changeEvent: ChangeEvent) {
        super.stateChanged(changeEvent)
        // Show entry: enables re-show, registers the 21:9 flash listeners and the slow-motion
        // listeners, shows the strip unless the panel is up or a DV posture flow is running, then
        // registers the panel listener.
        if (changeEvent.isEntering(SHOW_STATES)) {
            isIndicationWakeUpEnable = true
            if ((mEventHandler.getLayoutManager() as LayoutManager).isLayout21_9) {
                ComponentVisibilityControl.registerControlPanelListener(true, mAutoDisplayFlashListener, Notifier.TYPE.AUTO_DISPLAY_FLASH_FIRE)
                SettingsManager.registerChangeListener(SettingsManager.SW_FLASH, settingChangedListener)
            }
            if (SettingsHelper.isSuperSlowMotionAllowed()) {
                registerSlowMotionSettingsChangeListener(true)
            }
            // A missing MODE bundle counts as not in the DV flow.
            val isDVTutorial = (changeEvent.mFsmContext as FsmContext).getBundle(FsmContext.BundleType.MODE)?.getBoolean("DV_POSTURE") ?: false
            if (!isControlPanelShown && !isDVTutorial) {
                runOnUiThread {
                    animateShow()
                }
            }
            // Registered on every show entry, but removed only when the app closes.
            ComponentVisibilityControl.registerControlPanelListener(true, panelTriggeredListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED)
        } else if (changeEvent.isEntering(VideoStates.VIDEO_DV_TIMER_KEY)
                || changeEvent.isEntering(VideoStates.VIDEO_DV_TUTORIAL_KEY)) {
            // DV timer or tutorial: the strip is reset to its idle look and hidden, with any
            // running animation cancelled first.
            runOnUiThread {
                setIdleUi(true)
                cancelAnimation()
                hide()
            }
        } else if (changeEvent.isExiting(VideoStates.VIDEO_DV_TIMER_KEY)) {
            // INVISIBLE keeps the strip's layout space, unlike GONE, and the parent is relaid out.
            runOnUiThread {
                mParentView.visibility = View.INVISIBLE
                mParentView.parent.requestLayout()
            }
        } else if (changeEvent.isEntering(VideoStates.VIDEO_PREPARE_CAPTURE_KEY)) {
            //add the tasks
            recorderTimingTask.addAllTask()
            return
        } else if (changeEvent.isEntering(VideoStates.VIDEO_START_CAPTURE_KEY)) {
            // A new capture always starts unpaused.
            isPaused = false
            if (isControlPanelShown) {
                return
            }
            runOnUiThread {
                animateShow()
            }

        } else if (changeEvent.isEntering(VideoStates.VIDEO_PAUSING_KEY)) {
            // Read at event time on the calling thread; a knife-switch pause stops the counter but
            // skips the paused icon and the blinking.
            val pausingForKnifeSwitch = SettingsHelper.isPausingForKnifeSwitch(changeEvent.mFsmContext as FsmContext)
            runOnUiThread {
                if (!pausingForKnifeSwitch) {
                    recordingIcon.setSelected(true)
                    animateUIPause(true)
                }
                stopCounter()
            }
            return
        } else if (changeEvent.isEntering(VideoStates.VIDEO_RESUMING_KEY) &&
                !(CameraModeSwitch.isUseCase((changeEvent.mFsmContext as FsmContext), UseCase.SAME_FACING_SWITCH) &&
                        SettingsHelper.isVideoRecording(changeEvent.mFsmContext as FsmContext))) {
            // Only the icon and blinking change here; the counter restarts when VIDEO_CAPTURING is
            // entered.
            runOnUiThread {
                recordingIcon.setSelected(false)
                animateUIPause(false)
            }
        } else if (changeEvent.isEntering(VideoStates.VIDEO_CAPTURING_KEY)) {
            // Lets the ticks run due tasks while capturing; cleared again on exiting
            // VIDEO_CAPTURING.
            recorderTimingTask.isReady = true
            // the recorder's start time, which the session holds once the recorder has started
            val sessionTime = (changeEvent.mFsmContext as FsmContext).mVideoSessionData!!.mSessionTime
            runOnUiThread {
                // Shows zero text and hides the max-duration tag until the first tick replaces it.
                resetCounter()
                startCounter(sessionTime)
                // Builds the notation if an earlier path left it hidden.
                if (SettingsHelper.isSuperSlowMotionAllowed() && slowMotionNotation.visibility != View.VISIBLE) {
                    updateSlowMotionNotation()
                }
            }
            return
        } else if (changeEvent.isExiting(VideoStates.VIDEO_CAPTURING_KEY)) {
            // Tasks pause here, but the counter keeps ticking until stopCounter runs.
            recorderTimingTask.isReady = false
            return
        } else if (changeEvent.isEntering(VideoStates.VIDEO_STOP_CAPTURE_KEY)) {
            runOnUiThread {
                recordingIcon.setVisibility(View.GONE)
                stopCounter()
            }
        } else if (changeEvent.isExiting(VideoStates.VIDEO_STOP_CAPTURE_KEY) && SettingsHelper.isVideoServiceMode()) {
            runOnUiThread { animateHide() }
        } else if (changeEvent.isEntering(VideoStates.VIDEO_IDLE_KEY)) {
            // Idle: counter stopped and reset, blinking cleared, strip shown unless the panel is
            // up; the tasks are dropped, and a next time of 0 makes runDueTasks return at once.
            runOnUiThread {
                recordingIcon.setVisibility(View.GONE)
                stopCounter()
                setIdleUi(true)
                if (!isControlPanelShown) {
                    runOnUiThread {
                        animateShow()
                    }
                }
                recorderTimingTask.taskList.clear()
                recorderTimingTask.nextTaskScheduledTime = 0
            }
        } else if (changeEvent.isEntering(VideoStates.CODEC_VIDEO_PREPARE_KEY)) {
            // Reuses one RecordingTime: clears its times and pause total, then stamps the start.
            // The counter measures from this prepare time, not from entering
            // CODEC_VIDEO_RECORDING.
            runOnUiThread {
                setIdleUi(false)
                if (codecVideoRecordingTime == null) {
                    codecVideoRecordingTime = RecordingTime()
                } else {
                    codecVideoRecordingTime?.apply {
                        mStartTime = NOT_SET
                        mPauseTime = NOT_SET
                        mPauseDuration = 0L
                        mEndTime = NOT_SET
                    }
                }
                codecVideoRecordingTime?.mStartTime = SystemClock.elapsedRealtime()
                resetCounter()
                recorderTimingTask.addAllTask()
            }
        } else if (changeEvent.isEntering(VideoStates.CODEC_VIDEO_RECORDING_KEY)) {
            // Codec recording: enables tasks, shows the active UI and starts ticking from the
            // prepare stamp.
            recorderTimingTask.isReady = true
            runOnUiThread {
                setIdleUi(false)
                animateUIPause(false)
                if (!isControlPanelShown) {
                    animateShow()
                }
                startCounter(codecVideoRecordingTime!!)
            }
        } else if (changeEvent.isExiting(VideoStates.CODEC_VIDEO_RECORDING_KEY)) {
            // Stops due tasks from running; the counter itself is stopped by the stop and pause
            // branches.
            recorderTimingTask.isReady = false
            return
        } else if (changeEvent.isEntering(VideoStates.CODEC_VIDEO_STOP_KEY)) {
            // Stamps the end time, then stops and zeroes the counter and restores the idle look.
            runOnUiThread {
                codecVideoRecordingTime?.setEndTime(SystemClock.elapsedRealtime())
                stopCounter()
                resetCounter()
                setIdleUi(true)
            }
        } else if (changeEvent.isEntering(VideoStates.CODEC_VIDEO_PAUSING_KEY)) {
            // The pause time lets a tick subtract the ongoing pause; the counter is stopped here
            // anyway.
            val pausingForKnifeSwitch = SettingsHelper.isPausingForKnifeSwitch(changeEvent.mFsmContext as FsmContext)
            runOnUiThread {
                codecVideoRecordingTime?.setPauseTime(SystemClock.elapsedRealtime())
                if (!pausingForKnifeSwitch) {
                    recordingIcon.setSelected(true)
                    animateUIPause(true)
                }
                stopCounter()
            }
            return
        } else if (changeEvent.isEntering(VideoStates.CODEC_VIDEO_RESUME_KEY)) {
            // Only the pause bookkeeping and the icon change here; blinking is cleared and the
            // counter restarted on entering CODEC_VIDEO_RECORDING.
            runOnUiThread {
                codecVideoRecordingTime?.setResumeTime(SystemClock.elapsedRealtime())
                recordingIcon.setSelected(false)
            }
        } else if (changeEvent.isEntering(HIDE_STATES) &&
                // If we are use case SAME_FACING_SWITCH and it's during video recording, we don't need to hide.
                !(changeEvent.isEntering(CameraModeSwitch.MODE_CHANGE_KEY) &&
                        CameraModeSwitch.isUseCase(changeEvent.mFsmContext as FsmContext, UseCase.SAME_FACING_SWITCH) &&
                        SettingsHelper.isVideoRecording(changeEvent.mFsmContext as FsmContext))) {
            // Hide: stops re-show, clears all animations and tags, and removes the listeners that
            // the show branch added under the same conditions.
            isIndicationWakeUpEnable = false
            runOnUiThread {
                cancelAnimation()
                pauseAnimationViews?.forEach { view -> view.clearAnimation() }
                setAllViewVisibleToGone()
                hide()
            }
            if ((mEventHandler.getLayoutManager() as LayoutManager).isLayout21_9) {
                ComponentVisibilityControl.registerControlPanelListener(false, mAutoDisplayFlashListener, Notifier.TYPE.AUTO_DISPLAY_FLASH_FIRE)
                SettingsManager.unregisterChangeListener(SettingsManager.SW_FLASH, settingChangedListener)
            }
            if (SettingsHelper.isSuperSlowMotionAllowed()) {
                registerSlowMotionSettingsChangeListener(false)
            }
            // App closing is in HIDE_STATES, so it is normally handled here; the later app-closing
            // branch runs only when the exclusion above skipped this one.
            if (changeEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
                ComponentVisibilityControl.registerControlPanelListener(false, panelTriggeredListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED)
                videoTimerCallbackList.clear()
            }
        } else if (changeEvent.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
            // Only hide here when the gallery is set up with a custom animation
            val bundle = (changeEvent.mFsmContext as FsmContext).getBundle(FsmContext.BundleType.GALLERY)
            // A missing bundle or flag leaves the strip as it is.
            if (bundle?.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false) != true) {
                return
            }
            // Re-show is disabled so closing the control panel does not bring the strip back over
            // the gallery.
            isIndicationWakeUpEnable = false
            runOnUiThread {
                hide()
            }
        } else if (changeEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            ComponentVisibilityControl.registerControlPanelListener(false, panelTriggeredListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED)
            videoTimerCallbackList.clear()
            return
        }
    }

    /**
     * Removes any earlier tick so only one chain runs; the new runnable binds the given
     * RecordingTime, and post makes the first tick run on the next loop turn.
     */
    private fun startCounter(videoRecordingMilliseconds: RecordingTime) {
        updateCounterRunnable?.let { lengthTextView.removeCallbacks(it) }

        updateCounterRunnable = UpdateCounterRunnable(this, videoRecordingMilliseconds,
                lengthTextView,
                elapsedTimeTextView,
                timelapseGroup)

        lengthTextView.post(updateCounterRunnable)
    }

    /**
     * The counter text freezes at its last value; resetCounter zeroes it.
     */
    private fun stopCounter() {
        lengthTextView.removeCallbacks(updateCounterRunnable)
    }

    /**
     * black_80 while the display flash is on, white otherwise; only the counter text changes
     * color.
     */
    private fun reverseColor(enable: Boolean) {
        lengthTextView?.let { textview ->
            val color = if (enable) R.color.black_80 else R.color.white
            textview.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(mParentView.context, color)))
        }
    }


    /**
     * Registration and removal must be paired; settingChangedListener is also used for SW_FLASH on
     * 21:9 layouts.
     */
    private fun registerSlowMotionSettingsChangeListener(register: Boolean) {
        if (register) {
            SettingsManager.registerChangeListener(SettingsManager.VIDEO_SLOW_MO_FRAME_RATE,
                    settingChangedListener)
            SettingsManager.registerChangeListener(SettingsManager.VIDEO_SLOW_MO_RESOLUTION,
                    slowMotionResolutionChangedListener)
            SettingsManager.registerChangeListener(SettingsManager.SUPER_SLOW_MOTION_ENABLE,
                    superSlowMotionChangedListener)
        } else {
            SettingsManager.unregisterChangeListener(SettingsManager.VIDEO_SLOW_MO_FRAME_RATE,
                    settingChangedListener)
            SettingsManager.unregisterChangeListener(SettingsManager.VIDEO_SLOW_MO_RESOLUTION,
                    slowMotionResolutionChangedListener)
            SettingsManager.unregisterChangeListener(SettingsManager.SUPER_SLOW_MOTION_ENABLE,
                    superSlowMotionChangedListener)
        }
    }


    /**
     * The resolution and frame-rate settings store a string resource id as decimal text, parsed
     * with toInt and resolved; the notation is then formatted with Locale.US and made visible.
     */
    private fun updateSlowMotionNotation() {
        if (!SettingsHelper.isSuperSlowMotionAllowed()) {
            return
        }
        runOnUiThread {
            val textview = slowMotionNotation
            val context = slowMotionNotation.context
            val resolutionSetting = SettingsManager.get(SettingsManager.VIDEO_SLOW_MO_RESOLUTION)
            val resolution = context.resources.getString(resolutionSetting.getString(resolutionSetting.mValue).toInt())
            val frameRate = if (SettingsHelper.isSuperSlowMotionEnabled()) {
                context.resources.getString(R.string.super_slow_motion_notation_960)
            } else {
                val frameRateSetting = SettingsManager.get(SettingsManager.VIDEO_SLOW_MO_FRAME_RATE)
                context.resources.getString(frameRateSetting.getString(frameRateSetting.mValue).toInt())
            }

            textview.text = String.format(Locale.US, context.resources.getString(R.string.super_slow_motion_indicator_bar_notation), resolution, frameRate)
            slowMotionNotation.visibility = View.VISIBLE
        }
    }

    /**
     * Reset the counter.
     */
    private fun resetCounter() {
        // Zeroes the counter and its spoken text, refreshes the timelapse speed and hides the
        // max-duration tag until its task shows it again.
        val context = mParentView.context

        // Zero seconds formats as "00:00".
        val defaultTimerText = DateUtils.formatElapsedTime(null, 0)
        lengthTextView.text = defaultTimerText
        lengthTextView.contentDescription = getTimerDescription(context, 0L)
        timelapseRatioTextView.text = getTimelapseSpeed()
        elapsedTimeTextView.text = DateUtils.formatElapsedTime(null, 0)
        videoMaxDuration.visibility = View.GONE
        // On 21:9 layouts the text color is re-synced to the current SW_FLASH setting.
        if ((mEventHandler.getLayoutManager() as LayoutManager).isLayout21_9) {
            reverseColor(SettingsHelper.isDisplayFlashEnabled(SettingsManager.get(SettingsManager.SW_FLASH)))
        }
    }

    /**
     * Hides only the mode tags; the counter and icon keep their visibility.
     */
    private fun setAllViewVisibleToGone() {
        if (!isViewStubInflated()) {
            return
        }
        timelapseSeparator.visibility = View.GONE
        timelapseRatioTextView.visibility = View.GONE
        elapsedTimeTextView.visibility = View.GONE
        slowMotionNotation.visibility = View.GONE
        videoHdr10Tag.visibility = View.GONE
    }

    /**
     * Idle resets the counter and stops blinking; the icon follows isIdle. Timelapse, then super
     * slow motion, then HDR10 decides which tag shows, and only the timelapse tags are hidden
     * again when idle.
     */
    private fun setIdleUi(isIdle: Boolean) {
        if (isIdle) {
            resetCounter()
            animateUIPause(false)
        }
        recordingIcon.setVisibility(if (isIdle) View.GONE else View.VISIBLE)
        if (SettingsHelper.isTimelapseMode()) {
            val visibility = if (isIdle) View.GONE else View.VISIBLE
            timelapseRatioTextView.text = getTimelapseSpeed()
            timelapseSeparator.visibility = visibility
            timelapseRatioTextView.visibility = visibility
            elapsedTimeTextView.visibility = visibility
        } else if (SettingsHelper.isSuperSlowMotionAllowed()) {
            updateSlowMotionNotation()
        } else if (SettingsHelper.isVideoHDR10Mode()) {
            videoHdr10Tag.setText(if (SettingsHelper.isVideoHDR10PlusSupported()) R.string.main_setting_video_hdr10_plus else R.string.main_setting_video_hdr10)
            videoHdr10Tag.visibility = View.VISIBLE
        }

        // Placement needs measured sizes, so it runs now if the strip is laid out; otherwise a
        // one-shot listener runs it after the next layout and removes itself.
        mParentView?.apply {
            if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                refreshUIAnimation()
            } else {
                // Refresh once the next layout pass is done
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        v.removeOnLayoutChangeListener(this)
                        refreshUIAnimation()
                    }
                })
            }
        }
    }

    /**
     * One-shot tasks keyed by real recorded time in ms, kept sorted ascending;
     * nextTaskScheduledTime lets a tick skip the list until the earliest pending time is reached.
     */
    private inner class RecorderTimingTask {
        val taskList = ArrayList<Task>()
        var nextTaskScheduledTime: Long = 0 //the nearest task scheduled timing
        var isReady: Boolean = false //whether the recorder is running
        private var maxDurationShowTime: Int = 0 //the delta time will show indicator when recording time to the max duration, transfer the minute to millisecond
        private var maxDuration: Int = 0 //transfer the minute to millisecond
        private val mAutoFpsTimer: Int //the delta time to trigger auto fps, transfer the minute to millisecond

        /**
         * Example feature [9, 10]: the tag shows at 540000 ms and the limit event fires at 600000
         * ms. If reading fails, both values stay 0 and no max-duration tasks are added.
         */
        init {
            // Two values in minutes: when to show the max duration, and the max duration itself.
            val array = AppFeatures.LazyLoader.INSTANCE.getArray(AppFeatures.Feature.CLI_VIDEO_MAX_DURATION)
            val durationArr: IntArray?
            if (array != null && array.length() == 2) {
                durationArr = IntArray(2)
                try {
                    durationArr[0] = array.getInt(0)
                    durationArr[1] = array.getInt(1)
                } catch (e: JSONException) {
                    Log.w("SettingsHelper", "cannot get support video max duration param")
                }
            } else {
                durationArr = null
            }

            if (durationArr != null) {
                maxDurationShowTime = durationArr[0] * 60 * 1000
                maxDuration = durationArr[1] * 60 * 1000
            }
            //the minute to trigger auto fps, transfer the minute to millisecond
            mAutoFpsTimer = (AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.VIDEO_AUTO_FPS, -1) as Int) * 60 * 1000
        }

        /**
         * Runs, once each, the tasks whose time has come while the recorder runs; elapsed is the
         * recorded time in ms. nextTaskScheduledTime moves to the next task left, 0 when none is.
         */
        fun runDueTasks(elapsed: Long) {
            // Example: tasks at 540000 and 600000; a tick at 541000 runs the first, and the next
            // time becomes 600000.
            if (!isReady || nextTaskScheduledTime == 0L || elapsed < nextTaskScheduledTime) {
                return
            }
            taskList.forEach { it.runIfDue(elapsed) }
            // The list is sorted, so the first task not yet run is the earliest one left.
            nextTaskScheduledTime = taskList.firstOrNull { !it.executed }?.scheduledTime ?: 0
        }

        /**
         * Appends the max-duration tasks (CLI camera in video mode, limit set) and the auto-FPS
         * task, then sorts and sets the earliest time. A task at 0 leaves the gate at 0, which
         * runDueTasks reads as nothing pending.
         */
        fun addAllTask() {
            // A local alias of the same list.
            val taskList = this.taskList
            if (maxDuration != 0 && SettingsManager.isCurrentCliCamera() && SettingsHelper.isVideoMode()) { //add task to dispatch the max duration reached event
                taskList.add(Task(Runnable {
                    mEventHandler.dispatchEvent(Trigger(Trigger.Event.VIDEO_REACH_MAX_DURATION))
                }, maxDuration.toLong()))

                //add task for video max duration UI show
                taskList.add(Task(Runnable {
                    runOnUiThread {
                        // Example: a limit of 600000 ms gives 600 s and the text "/ 10:00"; the
                        // strip is re-placed after the post because its width changes.
                        videoMaxDuration.text = VIDEO_MAX_DURATION_UI_PREFIX + DateUtils.formatElapsedTime((maxDuration / 1000).toLong())
                        videoMaxDuration.visibility = View.VISIBLE
                        videoMaxDuration.post { refreshUIAnimation() }
                    }
                }, maxDurationShowTime.toLong()))
            }

            //add task to trigger the AUTO_FPS event
            if (SettingsHelper.isVideoMode() && SettingsHelper.isVideoAutoFpsAllowed() &&
                    SettingsHelper.isVideoAutoFpsSupport(SettingsManager.getCurrentCameraType())) {
                taskList.add(Task(Runnable {
                    mEventHandler.dispatchEvent(Trigger(Trigger.Event.VIDEO_AUTO_FPS))
                }, mAutoFpsTimer.toLong()))
            }

            if (!taskList.isEmpty()) {
                if (taskList.size > 1) {
                    // Sorts by scheduledTime; Collections.sort is stable, so tasks with the same
                    // time keep their order.
                    Collections.sort(taskList)
                }
                nextTaskScheduledTime = taskList[0].scheduledTime
            }
        }

        /**
         * Pairs a Runnable with its due time in recorded ms; ordering uses only that time.
         */
        inner class Task(private val task: Runnable, val scheduledTime: Long) : Comparable<Task> {
            private var isExecuted: Boolean = false

            val executed: Boolean
                get() = isExecuted

            /** Runs the task once, when elapsed recording time (ms) has reached its time. */
            fun runIfDue(elapsed: Long) {
                // The flag is set before the task runs, so each task runs at most once.
                if (!isExecuted && scheduledTime <= elapsed) {
                    isExecuted = true
                    task.run()
                }
            }

            /**
             * Same ordering as Long.compare on scheduledTime.
             */
            override fun compareTo(other: Task): Int {
                return if (this.scheduledTime < other.scheduledTime) {
                    -1
                } else if (this.scheduledTime == other.scheduledTime) {
                    0
                } else
                    1
            }
        }
    }

    /**
     * Ticks the recording counter each second while recording: the length view shows the recorded
     * time (for timelapse the played-back length, at the capture rate against 30 fps), the
     * elapsed view the real time; due recorder tasks run and videoTimerCallbackList is told.
     * Times are SystemClock.elapsedRealtime ms, as the codec path and the recorder store them.
     */
    private class UpdateCounterRunnable(
        private val component: VideoRecordingIndicationComponent,
        private val time: RecordingTime,
        private val lengthView: TextView,
        private val elapsedView: TextView,
        private val timelapseGroup: View
    ) : Runnable {
        /**
         * With no start time the tick returns without re-posting, which ends the chain until
         * startCounter runs again.
         */
        override fun run() {
            if (time.mStartTime == time.NOT_SET) {
                return
            }
            val now = SystemClock.elapsedRealtime()
            // A pause still in progress is subtracted too, so the shown time does not grow during
            // it.
            val paused = if (time.mPauseTime != time.NOT_SET) now - time.mPauseTime else 0L
            // Example: start 10000, now 75500, 3000 ms paused before: 62500 ms, shown as "01:02",
            // next tick in 500 ms. For timelapse at rate 3.75 the recorded time is 62500*3.75/30 =
            // 7812 ms, shown as "00:07".
            val elapsed = (now - time.mStartTime - time.mPauseDuration - paused).coerceAtLeast(0L)
            val recorded = if (SettingsHelper.isTimelapseMode()) {
                val rate = SettingsManager.get(SettingsManager.VIDEO_TIMELAPSE).mValue as Float
                (elapsed * rate / 30f).toLong()
            } else {
                elapsed
            }
            lengthView.text = DateUtils.formatElapsedTime(recorded / 1000)
            lengthView.contentDescription = getTimerDescription(lengthView.context, recorded)
            // Real elapsed time is shown only while the timelapse group is visible.
            if (timelapseGroup.visibility == View.VISIBLE) {
                elapsedView.text = DateUtils.formatElapsedTime(elapsed / 1000)
            }
            // Tasks are timed by real elapsed time, not by timelapse playback length.
            component.recorderTimingTask.runDueTasks(elapsed)
            // Every registered callback is called once per tick on the thread that runs the tick.
            videoTimerCallbackList.forEach { it.invoke() }
            // The next tick lands on the next whole second of recorded time.
            lengthView.postDelayed(this, 1000L - elapsed % 1000L)
        }
    }

    companion object {
        /**
         * The view stub is inflated on entering VIDEO_KEY.
         */
        @JvmField
        val INFLATION_STATES = arrayListOf<StateKey>(VideoStates.VIDEO_KEY)

        // The key of state use to show indication bar.
        private val SHOW_STATES = ArraySet<StateKey>().apply { addAll(listOf(VideoStates.VIDEO_KEY)) }

        // The key of states for the indication bar to hide.
        private val HIDE_STATES = ArraySet<StateKey>().apply {
            // Hide triggers are first-use states, app closing, mode change and mode show-UI;
            // stateChanged exempts a same-facing switch while recording.
            addAll(StateHelper.STATE_KEYS_FIRST_USE)
            addAll(StateHelper.STATE_KEYS_APP_CLOSING)
            addAll(listOf(CameraModeSwitch.MODE_CHANGE_KEY))
            addAll(listOf(CameraModeSwitch.MODE_SHOW_UI_KEY))
        }

        /**
         * toSet drops duplicates, e.g. VIDEO_KEY, which is both an inflation and a show key.
         */
        private val LISTENED_STATES = (INFLATION_STATES + SHOW_STATES + HIDE_STATES +
                listOf(GalleryStates.GALLERY_OPEN_KEY, VideoStates.VIDEO_IDLE_KEY, VideoStates.VIDEO_DV_TIMER_KEY,
                        VideoStates.VIDEO_DV_TUTORIAL_KEY, VideoStates.VIDEO_START_CAPTURE_KEY, VideoStates.VIDEO_PREPARE_CAPTURE_KEY,
                        VideoStates.VIDEO_CAPTURING_KEY, VideoStates.VIDEO_PAUSING_KEY, VideoStates.VIDEO_RESUMING_KEY,
                        VideoStates.VIDEO_STOP_CAPTURE_KEY, VideoStates.CODEC_VIDEO_PREPARE_KEY, VideoStates.CODEC_VIDEO_RECORDING_KEY,
                        VideoStates.CODEC_VIDEO_STOP_KEY, VideoStates.CODEC_VIDEO_PAUSING_KEY, VideoStates.CODEC_VIDEO_RESUME_KEY
                )).toSet()

        /**
         * Scale for small CLI displays, also used for the pivot and in the Y offset.
         */
        private const val SMALL_CLI_INDICATOR_BAR_RATIO = 0.7F
        /**
         * Put before the formatted limit, e.g. "/ 10:00".
         */
        private const val VIDEO_MAX_DURATION_UI_PREFIX = "/ "

        /**
         * Shared by all instances, called on each tick and cleared on app closing;
         * CopyOnWriteArrayList allows adding or removing while a tick iterates.
         */
        @JvmField
        val videoTimerCallbackList = CopyOnWriteArrayList<() -> Unit >()
    }
}

/** Spoken form of a recording time in ms, e.g. 65000 gives "1 minute, 5 seconds". */
private fun getTimerDescription(context: Context, millis: Long): String {
    // Hours appear from 3600 s, minutes from 60 s (mod 60), and seconds always. Example 3725000 ms
    // gives 1 hour, 2 minutes, 5 seconds; 3605 s gives 1 hour, 0 minutes, 5 seconds. The first
    // locale of the configuration picks the language.
    val seconds = millis / 1000
    val format = MeasureFormat.getInstance(context.resources.configuration.locales[0],
            MeasureFormat.FormatWidth.WIDE)
    val measures = ArrayList<Measure>()
    if (seconds >= 3600) {
        measures.add(Measure(seconds / 3600, MeasureUnit.HOUR))
    }
    if (seconds >= 60) {
        measures.add(Measure(seconds / 60 % 60, MeasureUnit.MINUTE))
    }
    measures.add(Measure(seconds % 60, MeasureUnit.SECOND))
    return format.formatMeasures(*measures.toTypedArray())
}

/**
 * The timelapse speed shown next to the counter: 30 fps playback over the capture rate setting,
 * e.g. 3.75 gives "8x" (as the timelapse slider shows it).
 */
private fun getTimelapseSpeed(): String {
    // The setting must hold a Float or the cast throws. toInt truncates, so rate 4 gives 30/4 =
    // 7.5 and shows "7x"; Locale.US keeps the digits ASCII.
    val rate = SettingsManager.get(SettingsManager.VIDEO_TIMELAPSE).mValue as Float
    return String.format(Locale.US, "%dx", (30 / rate).toInt())
}
