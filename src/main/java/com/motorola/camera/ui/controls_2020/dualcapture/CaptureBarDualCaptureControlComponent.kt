/*
 * Shows, hides and enables the capture bar's dual-capture lens-group button by reacting to camera
 * state-machine transitions. The stub is inflated while mode loading waits. Leaving that state
 * registers a listener on the audio-lens-switch setting, and entering an app-closing state
 * unregisters it. stateChanged maps each listened entry or exit to at most one UI action (show,
 * remove or a clickable change) and posts it to the UI thread. show() derives visibility from the
 * dual-capture support, mode and audio-lens-switch settings, and clicks are handed to the shared
 * DualCaptureStateHelper.
 */
package com.motorola.camera.ui.controls_2020.dualcapture

import android.util.ArraySet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.motorola.camera.AppFeatures
import com.motorola.camera.CtaPrivacyClickListener
import com.motorola.camera.EventListener
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.fsm.camera.states.CameraInit
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.MultiShotStates
import com.motorola.camera.fsm.camera.states.PanoShotStates
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.SmartCameraStates
import com.motorola.camera.fsm.camera.states.SpotColorState
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.WideSelfieShotStates
import com.motorola.camera.fsm.camera.states.modes.CinemagraphModeStates
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.settings.Setting
import com.motorola.camera.settings.SettingChangeListener
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.RotationAwareComponent
import com.motorola.camera3.R

/**
 * Displays a dual capture control.
 */
class CaptureBarDualCaptureControlComponent(parentView: View?, eventListener: EventListener, stateHelper: DualCaptureStateHelper,
                                                 ) : RotationAwareComponent(parentView, eventListener) {

    companion object {
        private val INFLATION_STATES = arrayListOf( // View will be created during these states:
                CameraModeSwitch.MODE_WAIT_LOADING_KEY
        )

        /* View will be visible. */
        private val SHOW_STATES = ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_IDLE)
        }

        /* These states can temporarily hide the control. */
        private val HIDE_STATES = ArraySet<StateKey>().apply {
            add(CameraModeSwitch.MODE_SHOW_UI_KEY)
            add(CameraModeSwitch.MODE_SLIDER_EDIT)
            add(CinemagraphModeStates.CINEMAGRAPH_CAPTURING_KEY)
            add(MultiShotStates.MULTI_SHOT_KEY)
            add(PanoShotStates.PS_CAPTURE_KEY)
            add(SingleShotStates.SS_CAPTURE_TIMER_KEY)
            add(SingleShotStates.SS_REVIEW_KEY)
            add(SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY)
            add(SpotColorState.SPOT_COLOR_DRAGGING_KEY)
            add(WideSelfieShotStates.WS_CAPTURE_KEY)
            add(VideoStates.CODEC_VIDEO_PREPARE_KEY)
            addAll(arrayOf(
                VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY,
            ))
        }

        /* These states can disable input on the control. */
        private val DISABLE_STATES = ArraySet<StateKey>().apply {
            addAll(listOf(CameraModeSwitch.MODE_CHANGE_KEY))
            addAll(listOf(SingleShotStates.SINGLE_SHOT_KEY))
            // VIDEO_WAIT_FOR_MEMORY_KEY is also in HIDE_STATES. The hide branch is tested first in
            // stateChanged, so entering it removes the control.
            addAll(arrayOf(
                VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY,
            ).asList())
        }

        /* These will re-enable input. */
        private val ENABLE_STATES = ArraySet<StateKey>().apply {
            addAll(listOf(CameraModeSwitch.MODE_SETUP_KEY))
        }

        /* These states should be listened to. */
        private val LISTENED_STATES = ArraySet<StateKey>().apply {
            // Holds every set tested in stateChanged plus the gallery, memory-wait and
            // characteristics keys checked one by one. SS_CAPTURE_TIMER_KEY and MODE_CHANGE_KEY
            // need no separate entry because HIDE_STATES and DISABLE_STATES already hold them.
            addAll(StateHelper.STATE_KEYS_APP_CLOSING)
            addAll(INFLATION_STATES)
            addAll(SHOW_STATES)
            addAll(HIDE_STATES)
            addAll(DISABLE_STATES)
            addAll(ENABLE_STATES)
            addAll(listOf(GalleryStates.GALLERY_OPEN_KEY))
            addAll(listOf(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY))
            addAll(listOf(CameraInit.INIT_GET_CHARACTERISTICS_KEY))
        }

    }

    protected var lensGroupSelect: ImageButton? = null
    internal val dualCaptureStateHelper = stateHelper
    /**
     * Recomputed on each show(); false keeps the button gone and skips the base show.
     */
    protected var selectAllowed = true
    /**
     * Runs when DUAL_CAPTURE_AUDIO_LENS_SWITCH changes. It refreshes the spoken description and
     * re-runs show(), which hides the button while the audio lens switch is enabled.
     */
    private val settingChangedListener = SettingChangeListener<Any?> { _ ->
        updateCameraGroupDrawable(SettingsManager.getDualCaptureCameraGroupType())
        show()
    }

    override fun inflateViewStub() {
        // Makes repeated entries into the inflation state a no-op; mViewStub is nulled right after
        // inflating.
        if (isViewStubInflated()) {
            // no need to inflate view again
            return
        }
        mParentView = mViewStub.inflate()
        mViewStub = null
        lensGroupSelect = mParentView.findViewById(R.id.capture_bar_lens_select)
        if (!mEventHandler.isCliDisplay) {
            // When the main display lacks the 2023 capture-bar layout, the button's LinearLayout
            // parent is pinned to the top, bottom and start of its parent and ends at the left
            // guideline. The casts require those parent and params types.
            if (!AppFeatures.LazyLoader.supports(AppFeatures.Feature.CAPTURE_BAR_LAYOUT_2023)) {
                val parent = lensGroupSelect?.parent as LinearLayout
                parent.layoutParams =
                    parent.layoutParams.apply {
                        (this as ConstraintLayout.LayoutParams).bottomToBottom =
                            ConstraintLayout.LayoutParams.PARENT_ID
                        this.endToEnd = R.id.capture_bar_left_guideline
                        this.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        this.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    }
            }
        }
        // On touch down the button is forced into its pressed look, and a runnable that clears it
        // is handed to the state helper. Returning false lets the normal click handling continue,
        // so the click listener below still fires.
        lensGroupSelect?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                setShowOnClick()
                dualCaptureStateHelper.setPostClickRunnable {
                    mParentView?.detectTouchOutside(event)
                    unsetShowOnClick()
                }
            }
            return@setOnTouchListener false
        }
        lensGroupSelect?.setOnClickListener {
            CtaPrivacyClickListener(this, 19).onClick(it)
            dualCaptureStateHelper.onCameraGroupsClicked()
        }
        //Inflate the correct drawable on init
        SettingsManager.get(SettingsManager.DUAL_CAPTURE_CAMERA_GROUP_TYPE).run {
            // Loads the persisted group type into the setting before getDualCaptureCameraGroupType
            // reads it on the next line.
            mPersistBehavior.performRead(this)
        }
        updateCameraGroupDrawable(SettingsManager.getDualCaptureCameraGroupType())
        show()
    }

    /** Keeps the lens button's pressed look from its touch down until the click has run. */
    private fun setShowOnClick() {
        lensGroupSelect?.isPressed = true
    }

    private fun unsetShowOnClick() {
        lensGroupSelect?.isPressed = false
    }

    private fun registerSettingsChangeListener(register: Boolean) {
        // The same support check gates both registering and unregistering, and both use the one
        // listener field, so the calls pair on the same object.
        if (!SettingsHelper.isDualCaptureAudioLensSwitchSupported(mEventHandler.isCliDisplay)) {
            return
        }
        val listener = settingChangedListener
        if (register) {
            SettingsManager.registerChangeListener(SettingsManager.DUAL_CAPTURE_AUDIO_LENS_SWITCH, listener)
        } else {
            SettingsManager.unregisterChangeListener(SettingsManager.DUAL_CAPTURE_AUDIO_LENS_SWITCH, listener)
        }
    }

    override fun show() {
        // Example: with RR supported, dual-capture mode on and the audio lens switch off, the
        // result is true and the button is visible and clickable. Turning the switch on gives
        // false, so the button goes GONE and super.show() is skipped.
        selectAllowed = SettingsHelper.isDualCaptureRRSupported() && SettingsHelper.isDualCaptureMode() &&
                        !SettingsHelper.isDualCaptureAudioLensSwitchEnabled()
        if (selectAllowed) {
            lensGroupSelect?.apply {
                isClickable = true
                visibility = View.VISIBLE
            }
        } else {
            lensGroupSelect?.visibility = View.GONE
        }
        if (selectAllowed) {
           super.show()
        }
    }

    override fun viewStubInflationStates() = INFLATION_STATES

    override fun getStatesToListenFor() = LISTENED_STATES

    /**
     * Only the lens button rotates, and only when RR dual capture is supported.
     */
    override fun getRotatedViews(): List<View> {
            if (SettingsHelper.isDualCaptureRRSupported()) {
                val list = ArrayList<View>()
                lensGroupSelect?.let { list.add(it) }
                return list
            }
            return emptyList()
        }

    override fun stateChanged(change: ChangeEvent) {
        super.stateChanged(change)
        // Branches are tested in order and only the first match acts, so a state found in several
        // sets gets the earliest branch's action.
        var command: Runnable? = null

        // Once the characteristics step is done, the group type is read again to refresh the
        // description and visibility.
        if (change.isExiting(CameraInit.INIT_GET_CHARACTERISTICS_KEY)) {
            command = Runnable {
                updateCameraGroupDrawable(SettingsManager.getDualCaptureCameraGroupType())
                show()
            }
        } else if (change.isExiting(INFLATION_STATES)) {
            // Registration runs here directly, not through the UI-thread post at the end.
            registerSettingsChangeListener(true)
            return
        } else if (change.isEntering(SHOW_STATES)) {
            // show() is posted, but the helper is told to allow clicks right away on the calling
            // thread.
            runOnUiThread(Runnable { show() })
            dualCaptureStateHelper.setAllowClickState(true)
            return
        } else if (change.isEntering(HIDE_STATES)) {
            command = Runnable { remove() }
        } else if (change.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
            // The control is removed only when the gallery opens with the custom-animation flag
            // set; otherwise nothing is posted.
            val bundle = (change.mFsmContext as FsmContext).getBundle(FsmContext.BundleType.GALLERY)
            if (bundle != null && bundle.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false)) {
                command = Runnable { remove() }
            }
        } else if (change.isExiting(GalleryStates.GALLERY_OPEN_KEY)) {
            val bundle = (change.mFsmContext as FsmContext).getBundle(FsmContext.BundleType.GALLERY)
            // Only a cancelled gallery open brings the control back here.
            if (bundle.getBoolean("OPEN_GALLERY_CANCEL")) {
                command = Runnable { show() }
            }
        } else if (change.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            // Unregistered before removal, so later setting changes no longer call show() on a
            // closing app.
            registerSettingsChangeListener(false)
            command = Runnable { remove() }
        } else if (change.isEntering(DISABLE_STATES)) {
            // Only clickability is cleared; the button stays visible until show() or the
            // timer-exit branch makes it clickable again.
            command = Runnable { lensGroupSelect?.isClickable = false }
        } else if (change.isEntering(ENABLE_STATES)) {
            command = Runnable { show() }
        } else if (change.isExiting(SingleShotStates.SS_CAPTURE_TIMER_KEY)) {
            command = Runnable {
                lensGroupSelect?.apply {
                    isClickable = true
                }
            }
        } else if (change.isEntering(CameraModeSwitch.MODE_CHANGE_KEY) &&
                CameraModeSwitch.isUseCaseAny((change.mFsmContext as FsmContext), UseCase.MODE_SWITCH,
                                              UseCase.MONO_SWITCH, UseCase.CAMERA_AND_MODE_SWITCH)) {
            command = Runnable { show() }
        } else if (change.isEntering(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY)) {
            // Removal here depends on SingleShotStates deciding that all UI should hide.
            if (SingleShotStates.shouldHideAllUi((change.mFsmContext as FsmContext))) {
                command = Runnable { remove() }
            }
        }

        // Every branch that set a command is posted here; the registration and show-state branches
        // returned earlier.
        if (command != null) {
            runOnUiThread(command)
        }
    }

    fun updateCameraGroupDrawable(cameraGroupId: Int) {
        lensGroupSelect?.apply {
            // A group id of 2 describes the current lens as rear and the next as selfie; any other
            // id gives the reverse.
            val isRRCameraGroup = cameraGroupId == 2
            val facing = if (isRRCameraGroup) resources.getString(R.string.talkback_dual_capture_lens_rear)
                     else resources.getString(R.string.talkback_dual_capture_lens_selfie)
            val nextFacing = if (isRRCameraGroup) resources.getString(R.string.talkback_dual_capture_lens_selfie)
                    else resources.getString(R.string.talkback_dual_capture_lens_rear)

            contentDescription = resources.getString(R.string.talkback_dual_capture_lens, facing, nextFacing)
        }
    }

}

/**
 * True when the touch's screen position lies outside this view, e.g. a press that slid off the
 * button before its click ran.
 */
private fun View.detectTouchOutside(event: MotionEvent): Boolean {
    // getLocationOnScreen fills the view's top-left screen x and y, and the raw touch point is
    // compared against that box. Edges count as inside: a view at x 100 with width 50 keeps rawX
    // 150 inside, and 151 is outside.
    val location = IntArray(2)
    getLocationOnScreen(location)
    return event.rawX < location[0] || event.rawX > location[0] + width ||
            event.rawY < location[1] || event.rawY > location[1] + height
}
