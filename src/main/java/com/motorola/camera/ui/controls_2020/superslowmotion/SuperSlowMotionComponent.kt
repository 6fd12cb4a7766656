/*
 * Shows a super slow motion instruction label while video is idle, and passes a finished super
 * slow motion recording to SuperSlowMotionActivity. stateChanged reacts to camera state events:
 * the inflation state registers the control panel, environment info and setting listeners, and the
 * app closing states remove them again. When capture is called, the name of the current video file
 * is stored. The save listener waits for a save with that name, keeps its data and file, and
 * trySlowMotionReady polls until the file can be opened, then dispatches SLOW_MOTION_READY or
 * CAPTURE_CANCEL. The postprocess state then checks storage and starts the activity, and the label
 * is shown only while none of three hide flags is set.
 */
package com.motorola.camera.ui.controls_2020.superslowmotion

import android.content.Intent
import android.util.ArraySet
import android.util.Log
import android.view.View
import android.widget.TextView
import com.motorola.camera.CameraApp
import com.motorola.camera.CameraData
import com.motorola.camera.EnvInfoListenerDispatch
import com.motorola.camera.EventListener
import com.motorola.camera.IqConfigManager
import com.motorola.camera.Notifier
import com.motorola.camera.ShotType
import com.motorola.camera.Util
import com.motorola.camera.VideoHelper
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.saving.SaveImageService
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingChangeListener
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.storage.SharedMediaFile
import com.motorola.camera.storage.StorageUtils
import com.motorola.camera.storage.backend.MediaStoreFile
import com.motorola.camera.superslowmotion.SuperSlowMotionActivity
import com.motorola.camera.superslowmotion.SuperSlowMotionData
import com.motorola.camera.ui.controls_2020.RotationAwareComponent
import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl.createControlVisibilityByNotifier
import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl.registerControlPanelListener
import com.motorola.camera.ui.uicomponents.ToastUIComponent
import com.motorola.camera3.R
import java.io.FileNotFoundException

class SuperSlowMotionComponent(parentView: View, eventListener: EventListener) : RotationAwareComponent(parentView, eventListener) {

    companion object {
        /**
         * Entering a state in this list inflates the view stub and sets up every listener, so it
         * must be reached before any other branch of stateChanged can work.
         */
        val INFLATION_STATES = ArrayList<StateKey>().apply {
            add(CameraModeSwitch.MODE_WAIT_LOADING_KEY)
        }

        /**
         * Entering one of these states clears the remove-state flag and shows the label, but only
         * when super slow motion is allowed and no other hide flag is set.
         */
        val SHOW_STATES = ArraySet<StateKey>().apply {
            addAll(listOf(VideoStates.VIDEO_IDLE_KEY))
        }

        /**
         * Entering any of these states hides the label at once and keeps it hidden until a
         * SHOW_STATES entry clears the flag.
         */
        val REMOVE_STATES = ArraySet<StateKey>().apply {
            addAll(listOf(CameraModeSwitch.MODE_CHANGE_KEY))
            addAll(listOf(CameraModeSwitch.MODE_SHOW_UI_KEY))
            addAll(arrayOf(
                VideoStates.VIDEO_CAPTURING_KEY
            ).toList())
        }

        /**
         * Union of every state stateChanged tests for. VIDEO_CAPTURING_KEY is added twice, once
         * directly and once through REMOVE_STATES, but the set keeps it only once.
         */
        val LISTENED_STATES = ArraySet<StateKey>().apply {
            addAll(arrayOf(
                VideoStates.VIDEO_CAPTURING_KEY
            ).toList())
            addAll(INFLATION_STATES)
            addAll(SHOW_STATES)
            addAll(REMOVE_STATES)
            addAll(listOf(
                GalleryStates.GALLERY_OPEN_KEY,
                VideoStates.VIDEO_SUPER_SLOW_MOTION_POSTPROCESS,
                VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY,
                VideoStates.VIDEO_CALL_CAPTURE_KEY
            ))
            addAll(StateHelper.STATE_KEYS_IDLE)
            addAll(StateHelper.STATE_KEYS_APP_CLOSING)
        }
    }

    private var superSlowMotionInstruction: TextView? = null
    /**
     * Set when the awaited save arrives without a file. Only the save listener writes it, so a
     * later postprocess entry still cancels until a save that carries a file arrives.
     */
    private var slowMotionError = false
    private var slowMotionFile: SharedMediaFile? = null
    private var slowMotionData: CameraData? = null
    private var shouldKeepHiddenByPanel = false
    /**
     * A public field with no accessors; this class only reads it, through shouldKeepHidden.
     */
    @JvmField var shouldKeepHiddenByLux = false
    private var shouldKeepHiddenByRemoveStates = false
    // Name of the video file expected to become the Slow Motion video
    private var expectedSlowMotionFileName: String? = null

    // Hide SSM while the control panel is shown
    private val controlPanelVisibilityListener =
        createControlVisibilityByNotifier({
            // First callback, run when the panel trigger fires to hide the label. The flag check
            // means repeated triggers do not hide the label again.
            if (SettingsHelper.isSuperSlowMotionAllowed()
                && !shouldKeepHiddenByPanel
            ) {
                runOnUiThread { animateHide() }
                shouldKeepHiddenByPanel = true
            }
        }, {
            // Second callback, which releases the panel hold. The label comes back only if the lux
            // and remove-state flags are clear too.
            if (SettingsHelper.isSuperSlowMotionAllowed()
                && shouldKeepHiddenByPanel
            ) {
                shouldKeepHiddenByPanel = false
                if (!shouldKeepHidden()) {
                    runOnUiThread { animateShow() }
                }
            }
        }, Notifier.TYPE.CONTROL_PANEL_TRIGGERED)

    // Picks up the saved video that is expected to become the Slow Motion video
    @JvmField
    val slowMotionSaveListener = object : SaveImageService.SaveListener {
        override fun onSaveComplete(data: CameraData, file: SharedMediaFile?) {
            // Every completed save reaches this method, so saves whose name differs from the one
            // stored at capture are ignored.
            if (data.fileName != expectedSlowMotionFileName) {
                return
            }
            slowMotionData = data
            slowMotionFile = file
            // A missing file makes the next postprocess pass send CAPTURE_CANCEL instead of
            // starting the activity.
            slowMotionError = file == null
            // Polling starts at attempt 0, which allows five checks in all.
            trySlowMotionReady(0)
        }
    }

    /**
     * The new value passed in is not used; the setting is read again so that the save listener is
     * attached only while the feature is enabled.
     */
    private val settingChangedListener = SettingChangeListener<Any?> {
        if (SettingsHelper.isSuperSlowMotionEnabled()) {
            SaveImageService.addSaveListener(slowMotionSaveListener)
        } else {
            SaveImageService.removeSaveListener(slowMotionSaveListener)
        }
    }

    override fun inflateViewStub() {
        // The stub is cleared after inflating, so this method can run only once for each
        // component.
        mParentView = mViewStub.inflate()
        superSlowMotionInstruction = mParentView.findViewById(R.id.super_slow_motion_instructional)
        mViewStub = null
    }

    override fun getRotatedViews(): List<View> {
         // Empty until the stub is inflated, because the label is null before that.
         return superSlowMotionInstruction?.let { listOf(it) } ?: listOf()
    }

    override fun getStatesToListenFor(): MutableCollection<StateKey> {
        // Every instance gets this same companion set object.
        return LISTENED_STATES
    }

    override fun viewStubInflationStates(): List<StateKey> {
        return INFLATION_STATES
    }

    fun shouldKeepHidden() : Boolean {
        // The label may be shown only when all three flags are false. Each flag is set and cleared
        // by its own path, so one source cannot undo another source's hide.
        return shouldKeepHiddenByPanel || shouldKeepHiddenByLux || shouldKeepHiddenByRemoveStates
    }

    override fun stateChanged(event: ChangeEvent) {
        super.stateChanged(event)

        // Only the first matching branch runs. A state found in more than one set is handled by
        // the earlier branch alone, for example VIDEO_CAPTURING_KEY by the REMOVE_STATES branch.
        when {
            event.isEntering(INFLATION_STATES) -> {
                registerControlPanelListener(
                    true,
                    controlPanelVisibilityListener,
                    Notifier.TYPE.CONTROL_PANEL_TRIGGERED
                )

                (event.mFsmContext as FsmContext).getSubStateMachine(FsmContext.SubStateMachineType.ENV_INFO).addStateListener(envListener)
                SettingsManager.registerChangeListener(
                        SettingsManager.SUPER_SLOW_MOTION_ENABLE, settingChangedListener)

                // The setting listener reacts only to later changes, so the current value is
                // applied here by hand.
                if (!SettingsHelper.isSuperSlowMotionEnabled()) {
                    SaveImageService.removeSaveListener(slowMotionSaveListener)
                }
            }
            event.isEntering(REMOVE_STATES) -> {
                runOnUiThread { hide() }
                shouldKeepHiddenByRemoveStates = true
            }
            event.isEntering(GalleryStates.GALLERY_OPEN_KEY) -> {
                val data = (event.mFsmContext as FsmContext).getBundle(FsmContext.BundleType.GALLERY)
                // The label is hidden only for a gallery opened with the custom animation flag. A
                // missing bundle or a false flag leaves the visibility as it is.
                if (data != null &&
                        data.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false)) {
                    runOnUiThread { hide() }
                    shouldKeepHiddenByRemoveStates = true
                } else {
                    return
                }
            }
            event.isEntering(SHOW_STATES) -> {
                // Attaching the listener again on every idle entry keeps it in place after an idle
                // branch or a setting change removed it.
                if (SettingsHelper.isSuperSlowMotionEnabled()) {
                    SaveImageService.addSaveListener(slowMotionSaveListener)
                }
                shouldKeepHiddenByRemoveStates = false
                if (SettingsHelper.isSuperSlowMotionAllowed()) {
                    if (!shouldKeepHidden()) {
                        runOnUiThread { show() }
                    }
                } else {
                    runOnUiThread { hide() }
                }
            }
            // This runs only for idle states that no earlier branch has matched.
            event.isEntering(StateHelper.STATE_KEYS_IDLE) && !SettingsHelper.isSuperSlowMotionEnabled() -> {
                SaveImageService.removeSaveListener(slowMotionSaveListener)
            }
            event.isEntering(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY) -> {
                // The error flag is kept here; only the save listener resets it.
                slowMotionFile = null
                slowMotionData = null
            }
            event.isEntering(VideoStates.VIDEO_CALL_CAPTURE_KEY) -> {
                // Remember the name of the current video, which is about
                // to become the Slow Motion video.
                expectedSlowMotionFileName = (event.mFsmContext as
                        FsmContext).mVideoSessionData?.currentCaptureVideoData
                        ?.mCaptureRecord?.mMediaFile?.asSharedMediaFile()?.let {
                            ((it as MediaStoreFile).mediaFilePath)?.fileName
                        }
            }
            // Runs on both entry and re-entry. If space is short or the save failed,
            // CAPTURE_CANCEL is sent and the pending data is dropped, so no activity is launched.
            // Otherwise the activity is launched when data
            // and file are present. slowMotionData is always cleared afterwards, so each saved
            // video is handed over at most once.
            event.isEntering(VideoStates.VIDEO_SUPER_SLOW_MOTION_POSTPROCESS) ||
            event.isReentering(VideoStates.VIDEO_SUPER_SLOW_MOTION_POSTPROCESS) -> {
                var hasEnoughSpace = true
                // Free space is measured in the temporary directory, not in the final storage
                // location.
                val freeBytesInternal = StorageUtils.getTemporaryDirectory().usableSpace
                if (!StorageUtils.isFreeBytesSufficient(ShotType.VIDEO, freeBytesInternal)) {
                    hasEnoughSpace = false
                    Log.w("SuperSlowMotionComponent", "Not enough internal space for Super Slow Motion: $freeBytesInternal")
                }
                // The activity launch below is skipped when the capture is cancelled.
                if (!hasEnoughSpace || slowMotionError) {
                    (event.mFsmContext as FsmContext).sendTrigger(Trigger(Trigger.Event.CAPTURE_CANCEL))
                    // Clearing the data here makes the launch block below do nothing.
                    slowMotionData = null
                }
                // Example: with a base frame rate of 240, integer division gives 960 / 240 = 4.
                // The target date is the source dateTaken plus one.
                slowMotionData?.let { cameraData ->
                    val data = slowMotionFile?.let { file ->
                        SuperSlowMotionData(
                            file,
                            cameraData.fileName,
                            cameraData.dateTaken,
                            cameraData.dateTaken + 1,
                            VideoHelper.getSuperSlowMotionBaseFrameRate(),
                            960 / VideoHelper.getSuperSlowMotionBaseFrameRate()
                        )
                    } ?: run {
                        // Data without a file only logs here; no activity is started, and the data
                        // is still cleared below.
                        Log.e("SuperSlowMotionComponent", "saveSuperSlowMotion: SlowMotion original file is missing")
                        null
                    }

                    // The lambda parameter named slowMotionData is the built SuperSlowMotionData,
                    // not the field of the same name.
                    data?.let { slowMotionData ->
                        val context = CameraApp.sInstance.applicationContext
                        val i = Intent(context, SuperSlowMotionActivity::class.java)
                        // The file is sent as a memento because a SharedMediaFile cannot be put
                        // into an Intent directly.
                        i.putExtra(
                            "com.motorola.superslowmotion.intent.mediaFile",
                            slowMotionData.sourceVideoMediaFile.toMemento())
                        i.putExtra(
                            "com.motorola.superslowmotion.intent.videoName",
                            slowMotionData.sourceVideoName
                        )
                        i.putExtra(
                            "com.motorola.superslowmotion.intent.videoDate",
                            slowMotionData.sourceVideoDate
                        )
                        i.putExtra(
                            "com.motorola.superslowmotion.intent.targetVideoDate",
                            slowMotionData.targetVideoDate
                        )
                        i.putExtra(
                            "com.motorola.superslowmotion.intent.videoFrameRate",
                            slowMotionData.sourceVideoFrameRate
                        )
                        // This is the same value as the last constructor argument above, worked
                        // out again from the base frame rate.
                        i.putExtra(
                            "com.motorola.superslowmotion.intent.slowDownRate",
                            960 / VideoHelper.getSuperSlowMotionBaseFrameRate()
                        )
                        val info = Util.ActivityLaunchRequestInfo(i, 20, 0, null)
                        // The activity is started through the event handler instead of a direct
                        // context call.
                        mEventHandler.startActivity(info)
                    }
                }
                // Cleared on every pass, whether or not a launch happened, so a re-entry cannot
                // start the activity twice for the same save.
                slowMotionData = null
            }
            event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING) -> {
                // Undoes each registration made in the inflation branch.
                registerControlPanelListener(
                    false,
                    controlPanelVisibilityListener,
                    Notifier.TYPE.CONTROL_PANEL_TRIGGERED
                )
                SettingsManager.unregisterChangeListener(SettingsManager.SUPER_SLOW_MOTION_ENABLE, settingChangedListener)
                SaveImageService.removeSaveListener(slowMotionSaveListener)
                (event.mFsmContext as FsmContext).getSubStateMachine(FsmContext.SubStateMachineType.ENV_INFO).removeStateListener(envListener)
            }
        }
    }

    internal fun trySlowMotionReady(attempt: Int) {
        val checkAttempt = attempt + 1

        // Opening and closing a read descriptor shows whether MediaStore can already serve the
        // file. Only FileNotFoundException counts as not ready; a null file also counts as not
        // ready.
        val fileAccessible = slowMotionFile?.let {
            try {
                (it as MediaStoreFile).openReadParcelFileDescriptor().use { true }
            } catch (exception: FileNotFoundException) {
                false
            }
        } ?: false
        val trigger = if (fileAccessible) {
            Trigger(Trigger.Event.SLOW_MOTION_READY)
        } else if (checkAttempt < 5) {
            Log.w("SuperSlowMotionComponent","Slow motion " + (slowMotionFile as MediaStoreFile?)?.mediaStoreUri +
                    " still not in MediaStore, attempt: " + checkAttempt)
            // check again after 100 ms
            SaveImageService.LazyLoader.INSTANCE.mServiceHandler.postDelayed(
                Runnable { trySlowMotionReady(checkAttempt) },
                    100L)
            // Returning here means no trigger is sent until a later try succeeds or gives up.
            return
        } else {
            Log.e("SuperSlowMotionComponent", "Cannot find " + (slowMotionFile as MediaStoreFile?)?.mediaStoreUri + " in MediaStore")
            // The capture-failure toast is centered and set to ignore the visibility rules, so it
            // shows whatever the current UI state is.
            Notifier.sNotifier.notify(
                Notifier.TYPE.SHOW_TOAST,
                ToastUIComponent.ToastFeatureBuilder(R.string.capture_failure)
                    .apply { mAlignment = ToastUIComponent.Align.CENTER }
                    .apply { mIgnoreVisibilityRules = true }
                    .build()
            )
            // The final trigger is dispatched only on success or after the last failed try, never
            // on the retrying calls.
            Trigger(Trigger.Event.CAPTURE_CANCEL)
        }

        // dispatch if slow motion ready or to reset capture
        mEventHandler.dispatchEvent(trigger)
    }

    // Kind 9 hides or shows the view as the lux that the environment info reports crosses the
    // super slow motion low light threshold.
    private val envListener = EnvInfoListenerDispatch(this, 9)
}
