/*
 * Drives the dual-capture preview swap button: it inflates lazily, places the button with two
 * ConstraintLayout guidelines, rotates and flips it to show which preview is primary, and shows or
 * hides it as camera states, notifications and a setting change. Camera state changes come in
 * through stateChanged, PIP drag, layout and swap events through onUpdate, and zoom-slider and
 * audio-lens-switch events through the two listener fields. The flags previewDrag,
 * applyPreviewDone, shouldHide and needToShow, together with toggleBarsStateHelper, are shared by
 * all these paths and decide the result of shouldShow. Nothing is visible until inflateViewStub
 * has run, and subclasses register listeners when MODE_WAIT_LOADING exits and unregister them when
 * the app closes.
 */
package com.motorola.camera.ui.controls_2020.dualcapture

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.PointF
import android.os.Bundle
import android.util.ArraySet
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl
import com.motorola.camera.CameraApp
import com.motorola.camera.CtaPrivacyClickListener
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.Notifier.TYPE
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.FsmContext.BundleType
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.ErrorState
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.Zoom
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.settings.Setting
import com.motorola.camera.settings.SettingChangeListener
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.animation.DiagonalFlipAnimation
import com.motorola.camera.ui.controls_2020.sliderbar.ToggleBarStateHelper
import com.motorola.camera.ui.layoutmanager.LayoutManager
import com.motorola.camera.ui.uicomponents.AbstractComponent
import com.motorola.camera3.R
import com.motorola.camera.utility.animatedSetGuidelineBegin

/**
 * Subclasses supply registerListener. Visibility calls go through runOnUiThread because
 * notifications and state changes may arrive off the UI thread.
 */
abstract class PreviewSwapComponent(view: View?, eventListener: EventListener,
                                    stateHelper: DualCaptureStateHelper) : AbstractComponent(view, eventListener), Notifier.Listener {
    /**
     * Null until inflateViewStub runs, so every use before inflation is a safe-call no-op.
     */
    private var previewSwap: ImageButton? = null
    @JvmField
    val dualCaptureStateHelper: DualCaptureStateHelper = stateHelper
    /**
     * True from PIP_PREVIEW_DRAG until PIP_PREVIEW_DRAG_END. It suppresses repeated drag-start
     * notifications and makes shouldShow false while a drag is in progress.
     */
    private var previewDrag = false
    /**
     * Set once a drag ends or camera init finishes loading. It is cleared by MODE_CHANGE_KEY and
     * app closing, and shouldShow requires it.
     */
    private var applyPreviewDone = false
    /**
     * Set from the audio lens switch setting on show states, and forced true by hide states or a
     * gallery opened with a custom animation. When true it vetoes shouldShow.
     */
    @JvmField
    var shouldHide = false
    /**
     * Records whether the button was visible when a drag started, so the drag end can restore it
     * even if the other checks fail.
     */
    private var needToShow: Boolean = false

    /**
     * Looked up in the parent ConstraintLayout during inflation. Until then the positioning calls
     * do nothing.
     */
    private var dualCaptureComponentsHorizontalGuideline: Guideline? = null
    private var dualCaptureComponentsVerticalGuideline: Guideline? = null
    /**
     * Last rotation values applied. They are kept even before inflation so that a same-facing
     * switch in PIP can reapply them.
     */
    private var mRotationX = 0f
    private var mRotation = 0f
    /**
     * Collects the visibility gates used here: whether visibility is allowed, per-view expand
     * flags, and isOtherViewCollapseState.
     */
    val toggleBarsStateHelper = ToggleBarStateHelper()

    /**
     * Called with true when MODE_WAIT_LOADING exits and with false when the app closes.
     */
    protected abstract fun registerListener(register: Boolean)

    override fun viewStubInflationStates() = INFLATION_STATES
    override fun getStatesToListenFor(): Collection<StateKey> = LISTENED_STATES

    /**
     * Reacts to ZOOM_SLIDER_TRIGGERED, and only in dual capture mode. The first callback records
     * an expanded state with the helper and hides the button. The second clears that state and
     * shows the button only if shouldShow passes.
     */
    val zoomTriggeredListener = ComponentVisibilityControl.createControlVisibilityByNotifier(
            { if (SettingsHelper.isDualCaptureMode()) {
                toggleBarsStateHelper.setViewExpandState(8, true)
                runOnUiThread { hide() }
            }},
            { if (SettingsHelper.isDualCaptureMode()) {
                toggleBarsStateHelper.setViewExpandState(8, false)
                if (shouldShow()) {
                    runOnUiThread { show() }
                }
            }}, Notifier.TYPE.ZOOM_SLIDER_TRIGGERED)

    /**
     * Only the audio lens switch key matters here, and it is ignored while the gallery is open.
     * Turning the switch on forbids visibility and hides the button; turning it off allows
     * visibility and calls show, which still checks inflation and mode itself.
     */
    val settingChangedListener = SettingChangeListener<Any?> {
        notification ->
        val setting = notification
        when(setting.mKey) {
            SettingsManager.DUAL_CAPTURE_AUDIO_LENS_SWITCH.mName -> {
                if (SettingsHelper.isGalleryOpened()) return@SettingChangeListener
                toggleBarsStateHelper.setAllowVisibleState(!(setting.getValue() as Boolean))
                if (setting.getValue() as Boolean) {
                    runOnUiThread { hide() }
                } else {
                    runOnUiThread { show() }
                }
            }
        }
    }

    /**
     * Runs at most once. The stub's parent must be a ConstraintLayout, because the cast on the
     * container fails otherwise.
     */
    override fun inflateViewStub() {
        if (isViewStubInflated()) return

        mParentView = mViewStub!!.inflate()
        mViewStub = null
        val container = mParentView!!.parent as ConstraintLayout

        dualCaptureComponentsHorizontalGuideline = container.findViewById(R.id.guideline_dual_capture_swap_button_horizontal_components)
        dualCaptureComponentsVerticalGuideline = container.findViewById(R.id.guideline_dual_capture_swap_button_vertical_components)

        previewSwap = mParentView!!.findViewById(R.id.dual_capture_preview_swap)
        // Default face: 0 degrees in split layout, 45 degrees (diagonal) in PIP. getRotationX adds
        // a 180-degree X flip where that applies.
        updateRotation(if (SettingsManager.isDualCaptureSSLayout()) 0F else 45F, getRotationX())
        // A zero duration applies the current preview face at once and re-enables clicks through
        // startFlipAnimation.
        startFlipAnimation(previewSwap!!, 0)
        previewSwap?.setOnClickListener(CtaPrivacyClickListener(this, 20))
    }

    /**
     * Unlisted notification types return without effect.
     */
    override fun onUpdate(type: TYPE?, notification: Any?) {
        when (type) {
            TYPE.PIP_PREVIEW_DRAG -> {
                // The first drag notification hides the button. Later ones are ignored until the
                // drag end clears previewDrag.
                if (previewDrag) return
                previewDrag = true
                toggleBarsStateHelper.setAllowVisibleState(false)
                // Captured before hide() so that the drag end knows whether to bring the button
                // back.
                needToShow = mParentView?.visibility == View.VISIBLE
                hide()
            }
            TYPE.PIP_PREVIEW_DRAG_END -> {
                val extras = notification as Bundle
                val rotation = extras.getFloat("DUAL_PREV_SWAP_BTN_ROTATION")
                val rotationX = extras.getFloat("DUAL_PREV_SWAP_BTN_ROTATION_X")
                val actionUp = extras.getBoolean("DUAL_PREV_DRAG_ACTION_UP")
                val position = extras.getParcelable<PointF>("DUAL_PREVIEW_DRAG_POSITION")
                val previewDone = extras.getBoolean("DUAL_PREV_APPLY_PREVIEW_DONE")
                // Reads applyPreviewDone before it is set true below, so a first drag that has no
                // action-up still keeps visibility disallowed.
                toggleBarsStateHelper.setAllowVisibleState(actionUp || applyPreviewDone)
                runOnUiThread {
                    if (position != null) {
                        setDualCaptureSwapButtonGuideLinePosition(position.x, position.y, previewDone)
                    }
                    if (actionUp) {
                        updateRotation(rotation, rotationX)
                        dualCaptureStateHelper.setAllowClickState(true)
                    }
                    // && binds tighter than ||, so needToShow alone is enough. Otherwise the other
                    // views must be collapsed and shouldHide must be false.
                    if (needToShow || toggleBarsStateHelper.isOtherViewCollapseState() && !shouldHide) {
                        show()
                    }
                }
                previewDrag = false
                applyPreviewDone = true
            }
            TYPE.DUAL_CAPTURE_LAYOUT_SWITCH,
            TYPE.DUAL_CAPTURE_CAMERA_GROUP_SELECT -> toggleBarsStateHelper.setAllowVisibleState(false)

            // Only swaps that did not come from this button update the stored preview type and
            // flip instantly. Swaps triggered by the button are handled elsewhere.
            TYPE.DUAL_CAPTURE_PREVIEW_SWAP -> {
                val bundle = notification as Bundle
                val triggeredByButton = bundle.getBoolean("DUAL_CAPTURE_PREVIEW_SWAP_TRIGGER_BY_BUTTON")
                if (!triggeredByButton) {
                    val currentPreview = bundle.getInt("DUAL_CAPTURE_PREVIEW_TYPE")
                    SettingsManager.set(SettingsManager.DUAL_CAPTURE_PREVIEW_TYPE, currentPreview)
                    runOnUiThread { previewSwap?.let { startFlipAnimation(it, 0) } }
                }
            }

            else -> return
        }
    }

    /**
     * The x value goes into the horizontal guideline's begin and y into the vertical one.
     * previewDone chooses an animated move over an immediate jump.
     */
    private fun setDualCaptureSwapButtonGuideLinePosition(x: Float, y: Float, previewDone: Boolean) {
        if (previewDone) {
            dualCaptureComponentsHorizontalGuideline?.let { animatedSetGuidelineBegin(x.toInt(), it, true) }
            dualCaptureComponentsVerticalGuideline?.let { animatedSetGuidelineBegin(y.toInt(), it, true) }
        } else {
            dualCaptureComponentsHorizontalGuideline?.setGuidelineBegin(x.toInt())
            dualCaptureComponentsVerticalGuideline?.setGuidelineBegin(y.toInt())
        }
    }

    /**
     * All four conditions must hold: other views collapsed, no drag in progress, a preview already
     * applied, and no hide request.
     */
    fun shouldShow() = toggleBarsStateHelper.isOtherViewCollapseState()
            && !previewDrag && applyPreviewDone && !shouldHide

    /**
     * Does nothing before inflation. On a CLI display, or outside dual capture mode, the view is
     * removed instead of shown.
     */
    override fun show() {
        if (!isViewStubInflated()) return

        if (!mEventHandler.isCliDisplay() && SettingsHelper.isDualCaptureMode()) {
            previewSwap?.isClickable = true
            super.show()
        } else {
            remove()
        }
    }

    /**
     * fromDegrees is 180 for the MS preview and 0 otherwise, and toDegrees = 180 - fromDegrees.
     * The flip therefore always goes between 0 and 180: 180→0 for MS, 0→180 otherwise.
     */
    internal fun startFlipAnimation(view: View, duration: Long) {
        view.clearAnimation()
        val fromDegrees = if (SettingsManager.isDualCaptureMSPreview()) 180F else 0F
        val toDegrees = 180F - fromDegrees
        if (SettingsManager.isDualCaptureSSLayout()) {
            // In split layout a zero duration starts no animator; an instant flip sets rotationX
            // directly to the target face.
            if (duration != 0L) {
                view.animate()
                        .setDuration(duration)
                        .rotationX(toDegrees)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationStart(animation: Animator) {
                                view.visibility = View.VISIBLE
                            }
                            override fun onAnimationEnd(animation: Animator) {
                                view.visibility = View.VISIBLE
                            }
                        }).start()
            } else {
                view.rotationX = toDegrees
            }
        } else {
            // The diagonal axis follows the current X rotation: 0 gives +45, and anything else,
            // such as 180 from getRotationX, gives -45. This keeps the flip direction consistent
            // with the mirrored face.
            val rotationAxisX = if (view.rotationX == 0F) 45F else -45F
            view.animation = DiagonalFlipAnimation(fromDegrees, toDegrees, rotationAxisX, duration)
            view.animation.duration = duration
            view.animation.interpolator = LinearInterpolator()
            // Keeps the final flipped transform once the view animation ends. Without it the
            // button would snap back to its unflipped look.
            view.animation.fillAfter = true
            view.animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {}

                override fun onAnimationStart(animation: Animation?) {
                    view.visibility = View.VISIBLE
                }
            })
            view.animation.startNow()
        }
        // Only instant flips re-enable clicking here. An animated flip leaves the allow-click
        // state as it was.
        if (duration == 0L) {
            dualCaptureStateHelper.setAllowClickState(true)
        }
    }

    /**
     * The branches are exclusive and checked in order, so a state in SHOW_STATES never reaches the
     * hide, gallery or disable branches.
     */
    override fun stateChanged(changeEvent: ChangeEvent) {
        super.stateChanged(changeEvent)
        if (changeEvent.isEntering(SHOW_STATES)) {
            // Refreshed from the setting each time a show state is entered, so a hide left over
            // from an earlier hide state does not persist.
            shouldHide = SettingsManager.get(SettingsManager.DUAL_CAPTURE_AUDIO_LENS_SWITCH).mValue as Boolean
            toggleBarsStateHelper.setAllowVisibleState(true)
            var shouldShow = shouldShow()
            // Video prepare, paused and recording force the button visible without the drag and
            // apply checks. It still stays hidden while the audio lens switch is enabled.
            if (changeEvent.isEntering(VideoStates.CODEC_VIDEO_PREPARE_KEY)
                    || changeEvent.isEntering(VideoStates.CODEC_VIDEO_PAUSED_KEY)
                    || changeEvent.isReentering(VideoStates.CODEC_VIDEO_PAUSED_KEY)) {
                shouldShow = true
            } else if (changeEvent.isEntering(VideoStates.CODEC_VIDEO_RECORDING_KEY)
                    || changeEvent.isReentering(VideoStates.CODEC_VIDEO_RECORDING_KEY)) {
                shouldShow = true
            }
            if (shouldShow && !SettingsHelper.isDualCaptureAudioLensSwitchEnabled()) {
                runOnUiThread { show() }
            }
        } else if (changeEvent.isEntering(HIDE_STATES)) {
            shouldHide = true
            // Clearing applyPreviewDone keeps shouldShow false until the new mode finishes loading
            // and sets it again.
            if (changeEvent.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)) {
                applyPreviewDone = false
            }
            toggleBarsStateHelper.setAllowVisibleState(false)
            runOnUiThread {
                // Only a visible button is touched. Any running flip is cancelled first so it
                // cannot make the view visible again after hiding.
                if (mParentView?.visibility == View.VISIBLE) {
                    cancelAnimation()
                    hide()
                }
            }
        } else if (changeEvent.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
            // A gallery opened without the custom-animation flag leaves the button alone.
            val extras = (changeEvent.mFsmContext as FsmContext).getBundle(BundleType.GALLERY)
            if (extras != null && extras.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false)) {
                shouldHide = true
                toggleBarsStateHelper.setAllowVisibleState(false)
                runOnUiThread { hide() }
            }
        } else if (changeEvent.isEntering(DISABLE_STATES)) {
            // Clicks are blocked for the whole single-shot state and restored when it exits.
            runOnUiThread { previewSwap?.isClickable = false }
        } else if (changeEvent.isExiting(DISABLE_STATES)) {
            runOnUiThread { previewSwap?.isClickable = true }
        } else if (changeEvent.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
            // On camera init into dual capture mode, the guidelines are placed before inflation so
            // the button appears in position. In PIP, for example, a preview right of 1080 and
            // width of 1080 gives 1080 - 32.4 - 356.4 = 691.2 plus the offset dimension. Split
            // layout uses the layout manager's split guideline and the preview's centre Y.
            val modeBundle = (changeEvent.mFsmContext as FsmContext).getBundle(BundleType.MODE)
            if (modeBundle.getParcelable<UseCase>("USE_CASE") == UseCase.CAMERA_INIT
                    && SettingsHelper.isDualCaptureMode(modeBundle.getInt("MODE", SettingsHelper.getCurrentMode()))) {
                val isSSLayout = SettingsManager.isDualCaptureSSLayout()
                runOnUiThread {
                    val layoutManager = mEventHandler.getLayoutManager() as LayoutManager
                    val previewSwapOffset = if (isSSLayout) layoutManager.dualCaptureSplitVerticalGuideline else {
                            val mPreviewRect = CameraApp.sInstance.mPreviewRect
                            mPreviewRect.right - mPreviewRect.width() * 0.03f - mPreviewRect.width() * 0.33f + CameraApp.sInstance.resources.getDimensionPixelSize(R.dimen.dual_capture_preview_swap_button_offset)
                    }
                    setDualCaptureSwapButtonGuideLinePosition(previewSwapOffset, if (isSSLayout) CameraApp.sInstance.mPreviewRect.centerY().toFloat() else mEventHandler.getLayoutManager().dualCapturePIPVerticalGuideline, false)
                }
            }
        } else  if (changeEvent.isExiting(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
            // Listeners are registered each time loading ends, and any drag that was interrupted
            // by the mode change is discarded.
            registerListener(true)
            previewDrag = false
            val fsmContext = changeEvent.mFsmContext as FsmContext
            if (SettingsHelper.isDualCaptureMode()) {
                if (CameraModeSwitch.isUseCase(fsmContext, UseCase.CAMERA_INIT)) {
                    runOnUiThread { updateRotation(if (SettingsManager.isDualCaptureSSLayout()) 0F else 45F, getRotationX()) }
                    applyPreviewDone = true
                } else if (CameraModeSwitch.isUseCaseAny(fsmContext, UseCase.MODE_SWITCH, UseCase.SAME_FACING_SWITCH)) {
                    // A facing switch in PIP keeps the rotation last stored by updateRotation.
                    // Other mode or same-facing switches reset it to the layout default.
                    val isFacingSwitch = SettingsManager.switchCameraInPIPLayout(fsmContext.getBundle(BundleType.MODE))
                    runOnUiThread {
                        updateRotation(if (isFacingSwitch) mRotation else {
                            if (SettingsManager.isDualCaptureSSLayout()) 0F else 45F
                        }, if (isFacingSwitch) mRotationX else getRotationX())
                        previewSwap?.let { startFlipAnimation(it, 0) }
                    }
                }
            } else {
                runOnUiThread { hide() }
            }
        } else if (changeEvent.isEntering(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY)
                && SingleShotStates.shouldHideAllUi(changeEvent.mFsmContext as FsmContext)) {
            // Removes the button only when the single-shot memory wait asks for all UI to be
            // hidden.
            runOnUiThread { remove() }
        } else if (changeEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            runOnUiThread {
                previewSwap?.isSelected = false
                remove()
            }
            previewDrag = false
            applyPreviewDone = false
            shouldHide = false
            registerListener(false)
            toggleBarsStateHelper.setAllowVisibleState(false)
            toggleBarsStateHelper.resetFlags()
            synchronized(dualCaptureStateHelper) {dualCaptureStateHelper.allowClick = true }
        }
    }

    /**
     * Stores the values even when the button is not inflated yet, so later reuse of mRotation and
     * mRotationX still sees them.
     */
    private fun updateRotation(rotation: Float, rotationX: Float) {
        mRotationX = rotationX
        previewSwap?.rotationX = rotationX
        mRotation = rotation
        previewSwap?.rotation = rotation
    }

    /**
     * These state sets drive the branches of stateChanged.
     */
    companion object {
        val INFLATION_STATES = arrayListOf<StateKey>(CameraModeSwitch.MODE_WAIT_LOADING_KEY)
        val SHOW_STATES = ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_IDLE)
            addAll(listOf(VideoStates.CODEC_VIDEO_PREPARE_KEY))
            addAll(listOf(VideoStates.CODEC_VIDEO_RECORDING_KEY))
            addAll(listOf(VideoStates.CODEC_VIDEO_PAUSED_KEY))
        }

        val HIDE_STATES = ArraySet<StateKey>().apply {
            addAll(listOf(ErrorState.ERROR_KEY))
            addAll(listOf(SingleShotStates.SS_CAPTURE_TIMER_KEY))
            addAll(listOf(SingleShotStates.SS_REVIEW_KEY))
            addAll(listOf(CameraModeSwitch.MODE_SLIDER_EDIT))
            addAll(listOf(CameraModeSwitch.MODE_CHANGE_KEY))
            addAll(listOf(CameraModeSwitch.MODE_SHOW_UI_KEY))
            addAll(listOf(Zoom.ZOOM_KEY))
        }

        val DISABLE_STATES = ArraySet<StateKey>().apply {
            addAll(listOf(SingleShotStates.SINGLE_SHOT_KEY))
        }

        /**
         * The union of every state stateChanged reacts to. MODE_CHANGE_KEY is already in
         * HIDE_STATES, and ArraySet ignores the duplicate.
         */
        val LISTENED_STATES = ArraySet<StateKey>().apply {
            addAll(INFLATION_STATES)
            addAll(SHOW_STATES)
            addAll(HIDE_STATES)
            addAll(DISABLE_STATES)
            addAll(listOf(CameraModeSwitch.MODE_CHANGE_KEY))
            addAll(listOf(GalleryStates.GALLERY_OPEN_KEY))
            addAll(listOf(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY))
            addAll(StateHelper.STATE_KEYS_APP_CLOSING)
        }

        // 180 in split layout without the MS preview, or in PIP layout with a right-to-left layout
        private fun getRotationX() = if ((SettingsManager.isDualCaptureSSLayout() && !SettingsManager.isDualCaptureMSPreview())
                    || (SettingsManager.isDualCaptureSSLayout().not() && CameraApp.sInstance.isRtlLayout())) 180F else 0F
    }
}
