/*
 * Shows an in-app update banner and drives it from camera state changes, control panel
 * notifications and update status callbacks. Entering an idle state runs an update check at most
 * once a day, unless a download has started, and registers the control panel listener.
 * InAppUpdateUtils reports status through onStateUpdateChange, which shows the banner when an
 * update is available. Capture and mode states hide the banner and leaving them restores it. Every
 * view change is posted to the UI thread as an UpdatePromptRunnable, and bannerDismissed,
 * controlPanelOpen and shouldKeepHidden decide whether the banner may reappear.
 */
package com.motorola.camera.ui.controls_2020

import android.app.Activity
import android.content.pm.PackageManager
import android.util.ArraySet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl
import com.motorola.camera.CameraApp
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.Main
import com.motorola.camera.fsm.camera.states.PanoShotStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.WideSelfieShotStates
import com.motorola.camera.fsm.camera.states.modes.CinemagraphModeStates
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.shared.Util
import com.motorola.camera.ui.uicomponents.AbstractComponent
import com.motorola.camera.utility.InAppUpdateUtils
import com.motorola.camera.utility.AppUpdateStatusValue
import com.motorola.camera3.R
import kotlin.LazyThreadSafetyMode
import com.motorola.camera.utility.resolveActivityCompat

class UpdatePromptComponent(
    view: View,
    eventListener: EventListener
) : AbstractComponent(view, eventListener) {
    companion object {
        @JvmField
        val INFLATION_STATES = arrayListOf(
            CameraModeSwitch.MODE_WAIT_LOADING_KEY
        )

        /**
         * Entering any of these hides the banner and sets shouldKeepHidden, so closing the control
         * panel during capture won't bring it back.
         */
        val HIDE_STATES = arrayListOf(
            CameraModeSwitch.MODE_SHOW_UI_KEY,
            WideSelfieShotStates.WS_CAPTURE_KEY,
            VideoStates.VIDEO_START_CAPTURE_KEY,
            VideoStates.CODEC_VIDEO_RECORDING_KEY,
            PanoShotStates.PS_CAPTURE_KEY,
            CinemagraphModeStates.CINEMAGRAPH_CAPTURING_KEY
        )

        /**
         * CINEMAGRAPH_CAPTURING_KEY is also in HIDE_STATES, so entering it hides the banner and
         * leaving it restores the banner.
         */
        val SHOW_STATES = arrayListOf(
            CameraModeSwitch.MODE_HIDE_UI_KEY,
            CameraModeSwitch.MODE_CHANGE_KEY,
            WideSelfieShotStates.WS_STOPPING_CAPTURE_KEY,
            VideoStates.VIDEO_STOP_CAPTURE_KEY,
            VideoStates.CODEC_VIDEO_STOP_KEY,
            PanoShotStates.PS_STOP_CAPTURE_KEY,
            CinemagraphModeStates.CINEMAGRAPH_CAPTURING_KEY
        )

        /**
         * Union of every state stateChanged reacts to; the set keeps one copy of the key that
         * HIDE_STATES and SHOW_STATES share.
         */
        val LISTENED_STATES: Set<StateKey> = ArraySet<StateKey>().apply {
            addAll(INFLATION_STATES)
            addAll(HIDE_STATES)
            addAll(SHOW_STATES)
            add(Main.CLOSE_KEY)
            addAll(StateHelper.STATE_KEYS_IDLE)
        }
    }

    /**
     * NONE mode does no locking, and if this is first read while mParentView is null, the cached
     * result stays null.
     */
    val snackbarProgress: ProgressBar? by lazy(LazyThreadSafetyMode.NONE) {
        mParentView?.findViewById(R.id.update_snackbar_progress)
    }

    /**
     * The view stub's context must be an Activity or construction throws ClassCastException.
     */
    val activityContext = mViewStub.context as Activity

    val packageName = activityContext.packageName
    /**
     * Built on first use; status changes come back through onStateUpdateChange.
     */
    val inAppUpdateUtils: InAppUpdateUtils by lazy(LazyThreadSafetyMode.NONE) {
        InAppUpdateUtils(activityContext, ::onStateUpdateChange)
    }
    lateinit var acceptButton: Button
    lateinit var refuseButton: Button
    lateinit var snackbarButton: Button
    lateinit var bannerGroup: Group
    lateinit var snackbarGroup: Group
    lateinit var snackbarIcon: ImageView
    lateinit var snackbarText: TextView
    /**
     * While true, the idle-state check is skipped and leaving a show state does not restore the
     * banner.
     */
    var controlPanelOpen = false
    @JvmField
    var bannerHidden = false
    @JvmField
    var updateAvailable = false
    /**
     * Set on entering a hide state and cleared on leaving a show state; while set, closing the
     * panel leaves the banner hidden.
     */
    var shouldKeepHidden = false
    @JvmField
    var bannerDismissed = false

    /**
     * The first handler marks the panel open and hides the banner; the second marks it closed and,
     * unless the banner is dismissed or held hidden, refreshes its layout, forces an update check
     * and clears bannerHidden.
     */
    val panelTriggeredListener =
        ComponentVisibilityControl.createControlVisibilityByNotifier({
            bannerHidden = true
            controlPanelOpen = true
            runOnUiThread(UpdatePromptRunnable(this, 11))
        }, {
            if (!(bannerDismissed || shouldKeepHidden)) {
                runOnUiThread(UpdatePromptRunnable(this, 12))
                maybeCheckAndEnqueueUpdate(true)
                bannerHidden = false
            }
            controlPanelOpen = false
        }, Notifier.TYPE.CONTROL_PANEL_TRIGGERED)

    /**
     * Processing is posted to the UI thread whatever thread delivers the status.
     */
    private fun onStateUpdateChange(state: InAppUpdateUtils.UpdateStateData) {
        runOnUiThread { processStateUpdate(state) }
    }

    private fun processStateUpdate(state: InAppUpdateUtils.UpdateStateData) {
        // An available update shows the banner; downloading and downloaded only refresh its
        // layout; other statuses are ignored.
        when (state.appUpdateStatus) {
            AppUpdateStatusValue.APP_AVAILABLE -> {
                updateAvailable = true
                runOnUiThread(UpdatePromptRunnable(this, 1))
            }
            AppUpdateStatusValue.APP_DOWNLOADING -> {
                runOnUiThread(UpdatePromptRunnable(this, 7))
            }
            AppUpdateStatusValue.APP_DOWNLOADED -> {
                runOnUiThread(UpdatePromptRunnable(this, 7))
            }
            else -> {}
        }
    }

    /**
     * Hides the banner, stops the update manager, counts the refusal, marks the banner dismissed,
     * then opens the app's store page.
     */
    fun cancelUpdate() {
        runOnUiThread(UpdatePromptRunnable(this, 8))

        inAppUpdateUtils.finishUpdateManager()
        SettingsManager.set(
            SettingsManager.UPDATE_PROMPT_TIMES_SHOWN, (SettingsManager.get(
                SettingsManager.UPDATE_PROMPT_TIMES_SHOWN
            ).mValue as Int + 1)
        )
        bannerDismissed = true
        val intent = Util.createGooglePlayStoreIntent(packageName)
        // The activity starts only when something resolves the intent, which avoids
        // ActivityNotFoundException where no handler exists.
        activityContext.packageManager.resolveActivityCompat(intent,
            PackageManager.MATCH_ALL)?.apply {
            activityContext.startActivity(intent)
        }
    }

    override fun getStatesToListenFor(): Collection<StateKey> {
        return LISTENED_STATES
    }

    /**
     * Rotates, flips and shifts the parent view about its bottom corner to follow the device
     * orientation.
     */
    fun refreshUIAnimation() {
        mParentView?.also {
            val isRtl = CameraApp.sInstance.isRtlLayout
            var correctedOrientation = mOrientation

            if (isRtl) {
                // RTL mirrors the orientation: 90 becomes 270, 270 becomes 90, and 0 becomes 360
                // and falls to the default branch.
                correctedOrientation = 360 - correctedOrientation
            }

            val angle: Float
            var transX = 0.0f
            var transY = 0.0f
            var scaleX = 1.0f
            var scaleY = 1.0f

            // Each target angle is reached by the shortest turn from the current rotation
            when (correctedOrientation) {
                // Scaling by -1 on both axes equals an extra half turn about the pivot.
                90 -> {
                    val finalOrientation = if (isRtl) {
                        90
                    } else {
                        270
                    }
                    // The target is 360 - finalOrientation (90 in LTR), and aux is the clockwise
                    // distance modulo 360; above 180 it turns the other way: from rotation 180,
                    // aux = -90 + 360 = 270, so angle = 180 - 90 = 90.
                    var aux: Float = (360 - finalOrientation - it.rotation)
                    aux = if (aux<0) aux+360 else aux
                    angle = it.rotation + (if(aux>180) aux-360 else aux)
                    transX = if (isRtl) { -it.width.toFloat() } else { it.width.toFloat() }
                    transY = it.width.toFloat() - it.height
                    // flipped on both axes
                    scaleX = -1.0f
                    scaleY = -1.0f
                }
                270 -> {
                    // Uses the raw mOrientation, so LTR (raw 270) targets rotation 90 while RTL
                    // (raw 90) targets 270.
                    var aux: Float = (360 - mOrientation - it.rotation)
                    aux = if (aux<0) aux+360 else aux
                    angle = it.rotation + (if(aux>180) aux-360 else aux)
                    transX = if (!isRtl) {
                        it.width.toFloat() - it.height
                    } else {
                        it.height - it.width.toFloat()
                    }
                    transY = (-it.height).toFloat()
                }
                else -> {
                    // Returns to an upright rotation with no shift or flip; from rotation 270, aux
                    // = 90 and the angle is 360.
                    var aux: Float = (360 - it.rotation)
                    aux = if (aux<0) aux+360 else aux
                    angle = it.rotation + (if(aux>180) aux-360 else aux)
                }
            }

            // The pivot is the bottom-left corner in LTR and the bottom-right corner in RTL.
            it.pivotX = if (isRtl) {
                it.measuredWidth.toFloat()
            } else {
                0.0f
            }
            it.pivotY = it.height.toFloat()

            // A view that is not visible takes the values at once, so they are already in place
            // when it is next shown; a visible view animates to them.
            if (it.visibility != View.VISIBLE) {
                it.rotation = angle
                it.scaleX = scaleX
                it.scaleY = scaleY
                it.translationX = transX
                it.translationY = transY
            } else {
                it.animate()
                    .rotation(angle)
                    .scaleY(scaleY)
                    .scaleX(scaleX)
                    .translationX(transX)
                    .translationY(transY)
                    .start()
            }
        }
    }

    /**
     * The orientation is stored before posting, so the runnable's refresh reads the new value.
     */
    override fun rotate(orientation: Int) {
        mOrientation = orientation
        runOnUiThread(UpdatePromptRunnable(this, 3))
    }

    override fun stateChanged(event: ChangeEvent) {
        super.stateChanged(event)

        // Only the first matching branch runs, so an event entering an idle state is not also
        // tested against the hide or show lists.
        when {
            event.isEntering(StateHelper.STATE_KEYS_IDLE) -> {
                if (!(bannerDismissed || controlPanelOpen)) {
                    val updateLastCheckTime = SettingsManager.get(SettingsManager.UPDATE_LAST_CHECK).mValue as Long
                    val currentMilis = System.currentTimeMillis()
                    // 86,400,000 ms fits in an Int before widening; a check 25 hours ago exceeds
                    // it, while one 23 hours ago does not and is skipped unless a download has
                    // started.
                    val oneDayMiliseconds: Long = 1000 * 60 * 60 * 24
                    val timerExceeded : Boolean = currentMilis - updateLastCheckTime > oneDayMiliseconds
                    val downloadStarted : Boolean = SettingsManager.get(SettingsManager.UPDATE_DOWNLOAD_STARTED).mValue as Boolean
                    if(timerExceeded || downloadStarted) {
                        maybeCheckAndEnqueueUpdate(true)
                        ComponentVisibilityControl.registerControlPanelListener(true,
                            panelTriggeredListener,
                            Notifier.TYPE.CONTROL_PANEL_TRIGGERED)
                    }
                }
            }
            event.isEntering(HIDE_STATES) -> {
                runOnUiThread(UpdatePromptRunnable(this, 0))
                bannerHidden = true
                shouldKeepHidden = true
            }
            event.isExiting(SHOW_STATES) -> {
                // Leaving MODE_CHANGE during camera init is ignored, so startup neither shows the
                // banner nor clears shouldKeepHidden.
                if (!(event.isExiting(CameraModeSwitch.MODE_CHANGE_KEY) &&
                            CameraModeSwitch.isUseCase(event.mFsmContext as FsmContext, UseCase.CAMERA_INIT))
                ) {
                    if (!controlPanelOpen) {
                        // animateShow runs only for an available, undismissed update whose view
                        // isn't already visible; the layout refresh and the bannerHidden reset
                        // happen either way while the panel is closed.
                        if (updateAvailable && !bannerDismissed &&
                            mParentView.visibility != View.VISIBLE
                        ) {
                            runOnUiThread(UpdatePromptRunnable(this, 1))
                        }
                        runOnUiThread(UpdatePromptRunnable(this, 2))
                        bannerHidden = false
                    }
                    // Cleared even while the panel is open, so closing the panel later may restore
                    // the banner.
                    shouldKeepHidden = false
                }
            }
            // Unregisters the panel listener and completes an update that has already downloaded.
            event.isExiting(Main.CLOSE_KEY) -> {
                ComponentVisibilityControl.registerControlPanelListener(false,
                    panelTriggeredListener,
                    Notifier.TYPE.CONTROL_PANEL_TRIGGERED)

                checkUpdateDownloadedAndInstall()
            }
        }
    }

    private fun checkUpdateDownloadedAndInstall() {
        if (inAppUpdateUtils.updateDownloaded)
            inAppUpdateUtils.completeUpdate();
    }

    /**
     * forced goes straight to checkUpdate; each call in this class passes true.
     */
    private fun maybeCheckAndEnqueueUpdate(forced: Boolean = false) {
        inAppUpdateUtils.checkUpdate(forced)
    }

    override fun viewStubInflationStates(): List<StateKey> {
        return INFLATION_STATES
    }
}
