/*
 * Drives the capture bar's gallery thumbnail from camera state machine events, turning each state
 * entry or exit into show or hide calls, click enabling and flag changes. stateChanged is one
 * if/else chain in which only the first matching branch runs. UI work is posted with
 * runOnUiThread. Flags such as isCapturing and fullScreen are mostly written through submitTask on
 * a single-thread executor, which the click listener and ThumbnailUpdateRunnable also use, so
 * their reads follow the same order. init must run first: it builds thumbnailUi, the preloader and
 * the GalleryThumbnailChangeController, which shares the executor. Opening the gallery starts the
 * activity only after a CyclicBarrier trips, and app closing cancels thumbnail loads and shuts the
 * executor down.
 */
package com.motorola.camera.ui.controls_2020.capturebar.photo

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import androidx.annotation.Keep
import androidx.constraintlayout.utils.widget.ImageFilterButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.motorola.camera.fsm.camera.StateKeyCollectionBuilder

import com.motorola.camera.ui.widgets.gl.photoroll.LaunchGalleryTask
import com.motorola.camera.AppFeatures
import com.motorola.camera.CameraApp
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.Util
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.fsm.camera.states.CameraInit
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.ErrorState
import com.motorola.camera.fsm.camera.states.FirstUseStates
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.HistoryState
import com.motorola.camera.fsm.camera.states.MultiShotStates
import com.motorola.camera.fsm.camera.states.PanoShotStates
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.SmartCameraStates
import com.motorola.camera.fsm.camera.states.SpotColorState
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.WideSelfieShotStates
import com.motorola.camera.fsm.camera.states.modes.CinemagraphModeStates
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.provider.photos.PhotosPreloader
import com.motorola.camera.provider.photos.PhotosProvider
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.ui.controls_2020.MultiVisibilitySubject
import com.motorola.camera.ui.controls_2020.sliderbar.TimeLapseSliderBar
import com.motorola.camera.ui.layoutmanager.LayoutManager
import com.motorola.camera.ui.uicomponents.AbstractComponent
import com.motorola.camera.ui.uicomponents.ToastUIComponent.ToastFeatureBuilder
import com.motorola.camera.ui.widgets.gl.DrawOrder
import com.motorola.camera.ui.widgets.gl.PostCapture
import com.motorola.camera.ui.widgets.gl.photoroll.ThumbnailManager
import com.motorola.camera.ui.widgets.gl.photoroll.ThumbnailType
import com.motorola.camera3.R

import java.lang.ref.WeakReference
import java.util.concurrent.CyclicBarrier
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import com.motorola.camera.utility.isTimerCapture

/**
 * Capture bar component that shows the last capture thumbnail and opens the gallery.
 */
class CaptureBarGalleryComponent(parentView: View, eventListener: EventListener) :
    AbstractComponent(parentView, eventListener), Notifier.Listener {
    /**
     * True while the gallery is open or being opened. While it is set, ThumbnailUpdateRunnable
     * drops thumbnail updates and the visibility listener skips animateShow. It is mostly written
     * from executor tasks.
     */
    var fullScreen = false

    /**
     * Created in init. It queries the last capture, exposes visibleCameraData and refreshing, and
     * reports new bitmaps back through the callbacks given in init.
     */
    var thumbnailChangeController: GalleryThumbnailChangeController? = null

    /**
     * Branch order matters because only the first match runs. For example, entering MODE_SETUP_KEY
     * during the CAMERA_INIT use case only registers PostCapture, and the later MODE_SETUP_KEY
     * branch that shows the thumbnail is never reached for that event.
     */
    override fun stateChanged(changeEvent: ChangeEvent) {
        super.stateChanged(changeEvent)

        // In service mode every event is ignored. This matches init, which starts hidden and
        // creates no executor in that mode.
        if (SettingsHelper.isServiceMode()) {
            return
        }

        val useCaseCamInit = CameraModeSwitch.isUseCase(
            changeEvent.mFsmContext as FsmContext,
            UseCase.CAMERA_INIT
        )

        if (changeEvent.isExiting(CameraInit.INIT_GET_CHARACTERISTICS_KEY)) {
            // startExecutor does nothing if an executor exists, so this only recreates one after
            // app closing has shut the old one down and cleared it.
            startExecutor()
            isDocWait = false
            // The timelapse flag is read at event time, before posting. When it is true the last
            // capture is not queried, and the thumbnail is only reset and shown.
            val shouldQueryLastCapture = TimeLapseSliderBar.isTimelapseReentry()
            runOnUiThread(Runnable {
                thumbnailUi?.reset()
                animateShow()
                if (!shouldQueryLastCapture) {
                    thumbnailChangeController?.queryLastCapture()
                }
            })
        } else if (changeEvent.isExiting(CameraModeSwitch.MODE_WAIT_UI_COMPONENT_KEY)) {
            // The preloader starts on the executor, off the UI thread. Service mode is checked
            // again because the task may run after the setting has changed.
            submitTask(Runnable {
                if (SettingsHelper.isServiceMode()) {
                    return@Runnable
                }

                photosPreloader.startPreloader(mParentView.context)
            })
        } else if (changeEvent.isEntering(INFLATION_STATES)) {
            // Visibility listeners are only registered on the cli display, and the app-closing
            // branch unregisters them on the same condition.
            if (mEventHandler.isCliDisplay) {
                multiVisibilitySubject.registerListeners(true)
            }
        } else if (changeEvent.isEntering(CameraModeSwitch.MODE_SETUP_KEY) && useCaseCamInit) {
            // If no controller exists yet, the whole stateChanged call returns here.
            val controller = thumbnailChangeController ?: return
            val postCapture = findGlComponent(DrawOrder.POST_CAPTURE) as PostCapture
            controller.submitTask(Runnable { controller.registerPostCapture(postCapture) })
        } else if (changeEvent.isEntering(CameraModeSwitch.MODE_SETUP_KEY) ||
            changeEvent.isExiting(CameraModeSwitch.MODE_SLIDER_EDIT) ||
            SingleShotStates.shouldShowAllUi(changeEvent)
        ) {
            // In auto NV mode, leaving the capture timer after a cancelled single shot re-enables
            // clicks, which were disabled on entering SINGLE_SHOT_KEY.
            if (changeEvent.isExiting(SingleShotStates.SS_CAPTURE_TIMER_KEY) && SettingsHelper.isAutoNVMode()) {
                (changeEvent.mFsmContext as FsmContext)
                    .getBundle(FsmContext.BundleType.SINGLE_SHOT)?.let {
                        if (it.getBoolean("CANCELLED")) {
                            runOnUiThread(Runnable { thumbnailUi?.setClickEnabled(true)})
                        }
                    }
            }

            // While video is recording the thumbnail stays hidden, and inHiddenState keeps its
            // previous value.
            if (!SettingsHelper.isVideoRecording(changeEvent.mFsmContext as FsmContext)) {
                inHiddenState = false
                runOnUiThread(Runnable { show() })
            }
        } else if (changeEvent.isEntering(StateHelper.STATE_KEYS_IDLE)) {
            // Idle clears the hidden and mode-change flags and shows the thumbnail. isCapturing
            // and fullScreen are cleared on the executor, so the reset is ordered after any
            // earlier queued task that set them.
            inHiddenState = false
            runOnUiThread(Runnable { modeChange = false; show() })
            submitTask(Runnable {
                isCapturing = false
                fullScreen = false
            })
        } else if (changeEvent.isEntering(HistoryState.HISTORY_KEY)) {
            (changeEvent.mFsmContext as FsmContext)
                .getBundle(FsmContext.BundleType.SINGLE_SHOT)?.let { bundle ->
                    if (bundle.getBoolean("CANCELLED")) {
                        runOnUiThread(Runnable { thumbnailUi?.setClickEnabled(true) })
                    }
                }
        } else if (changeEvent.isEntering(SingleShotStates.SINGLE_SHOT_KEY)) {
            // Clicks are disabled for the whole single shot. isCapturing also makes the touch
            // listener from init consume touches until it is cleared.
            runOnUiThread(Runnable { thumbnailUi?.setClickEnabled(false) })
            submitTask(Runnable { isCapturing = true})
        } else if (changeEvent.isExiting(SingleShotStates.SS_CAPTURE_CANCEL_KEY)) {
            runOnUiThread(Runnable { thumbnailUi?.setClickEnabled(true)})
        } else if (changeEvent.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)) {
            // modeChange is written on the UI thread, and the click listener reads it on the
            // executor. It blocks opening the gallery until idle clears it.
            runOnUiThread(Runnable { modeChange = true })
        } else if (changeEvent.isEntering(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY)) {
            // In this case visibility is left untouched when neither condition holds.
            if (SingleShotStates.shouldHideAllUi(changeEvent.mFsmContext as FsmContext)) {
                inHiddenState = true
                runOnUiThread(Runnable { hide() })
            } else if (isTimerCapture(changeEvent)) {
                inHiddenState = false
                runOnUiThread(Runnable { show() })
            }
        } else if (changeEvent.isExiting(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY)) {
            (changeEvent.mFsmContext as FsmContext)
                .getBundle(FsmContext.BundleType.SINGLE_SHOT)?.let { bundle ->
                    if (bundle.getBoolean("CANCELLED")) {
                        runOnUiThread(Runnable { thumbnailUi?.setClickEnabled(true) })
                    }
                }
        } else if (changeEvent.isEntering(SingleShotStates.SS_WAIT_FOR_MCF_PROCESS_KEY)) {
            // isCapturing is cleared as soon as MCF processing begins, before idle is reached, so
            // taps are no longer swallowed from that point.
            submitTask(Runnable { isCapturing = false })
        } else if (changeEvent.isEntering(CameraModeSwitch.MODE_SLIDER_EDIT)) {
            // Slider edit marks the thumbnail hidden and removes it. Exiting MODE_SLIDER_EDIT goes
            // through the show branch above.
            inHiddenState = true
            runOnUiThread(Runnable { remove() })
        } else if (changeEvent.isEntering(ErrorState.ERROR_KEY) ||
            changeEvent.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY) ||
            changeEvent.isEntering(SingleShotStates.SS_CAPTURE_TIMER_KEY) ||
            changeEvent.isEntering(SingleShotStates.SS_LP_CONTINUOUS_CAPTURE_KEY) ||
            changeEvent.isEntering(SingleShotStates.SS_LP_CONTINUOUS_SINGLE_CAPTURE_KEY) ||
            changeEvent.isEntering(SingleShotStates.SS_REVIEW_KEY) ||
            changeEvent.isEntering(SingleShotStates.SS_WAIT_FOR_DOC_KEY) ||
            changeEvent.isEntering(CinemagraphModeStates.CINEMAGRAPH_CAPTURING_KEY) ||
            changeEvent.isEntering(MultiShotStates.MULTI_SHOT_KEY) ||
            changeEvent.isEntering(SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY) ||
            changeEvent.isEntering(PanoShotStates.PS_CAPTURE_KEY) ||
            changeEvent.isEntering(WideSelfieShotStates.WS_CAPTURE_KEY) ||
            changeEvent.isEntering(StateHelper.STATE_KEYS_FIRST_USE) ||
            changeEvent.isEntering(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY) ||
            changeEvent.isEntering(VideoStates.VIDEO_REVIEW_KEY) ||
            changeEvent.isEntering(VideoStates.CODEC_VIDEO_PREPARE_KEY) ||
            changeEvent.isEntering(VideoStates.VIDEO_TIMER_KEY) ||
            changeEvent.isEntering(SpotColorState.SPOT_COLOR_DRAGGING_KEY) ||
            changeEvent.isEntering(FirstUseStates.FIRST_USE_CLI_KEY)
        ) {
            // Every listed state sets inHiddenState, so canShow stays false until an idle or show
            // branch clears it. The nested check picks an immediate hide for timers, mode UI,
            // spot-color dragging and the first-use cli screen, and an animated hide for the rest.
            inHiddenState = true
            if (changeEvent.isEntering(SpotColorState.SPOT_COLOR_DRAGGING_KEY) ||
                changeEvent.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY) ||
                changeEvent.isEntering(SingleShotStates.SS_CAPTURE_TIMER_KEY) ||
                changeEvent.isEntering(VideoStates.VIDEO_TIMER_KEY) ||
                changeEvent.isEntering(FirstUseStates.FIRST_USE_CLI_KEY)
            ) {
                runOnUiThread(Runnable { hide() })
            } else if (changeEvent.isEntering(SingleShotStates.SS_WAIT_FOR_DOC_KEY)) {
                // isDocWait also makes canShow return false. It is cleared only in init and on
                // exiting INIT_GET_CHARACTERISTICS_KEY.
                isDocWait = true
                runOnUiThread(Runnable { hide() })
            } else {
                runOnUiThread(Runnable { animateHide() })
            }
        } else if (ChangeEvent.Type.REENTERING == changeEvent.mType &&
            StateHelper.STATE_KEYS_IDLE.contains(changeEvent.mState)
        ) {
            // A local copy allows the smart cast. Re-entering idle in scan mode while the
            // thumbnail is not clickable re-shows it and, outside timelapse reentry, queries the
            // last capture again.
            val thumbnailUi = thumbnailUi
            if (thumbnailUi != null && !thumbnailUi.galleryThumbnail.isClickable &&
                SettingsHelper.isAdobeScanMode()
            ) {
                val shouldQueryLastCapture = TimeLapseSliderBar.isTimelapseReentry()
                runOnUiThread(Runnable {
                    animateShow()
                    if (!shouldQueryLastCapture) {
                        thumbnailChangeController?.queryLastCapture()
                    }
                })
            }
        } else if (changeEvent.isExiting(SingleShotStates.SS_CAPTURE_TIMER_KEY) ||
            changeEvent.isExiting(VideoStates.VIDEO_TIMER_KEY)
        ) {
            // Video family modes read the VIDEO bundle and the other modes read the SINGLE_SHOT
            // bundle. In both cases clicks are re-enabled only when CANCELLED is true.
            if (SettingsHelper.isCurrentVideoFamilyMode()) {
                (changeEvent.mFsmContext as FsmContext)
                    .getBundle(FsmContext.BundleType.VIDEO)?.let { bundle ->
                        if (bundle.getBoolean("CANCELLED")) {
                            runOnUiThread(Runnable { thumbnailUi?.setClickEnabled(true) })
                        }
                    }
            } else {
                (changeEvent.mFsmContext as FsmContext)
                    .getBundle(FsmContext.BundleType.SINGLE_SHOT)?.let { bundle ->
                        if (bundle.getBoolean("CANCELLED")) {
                            runOnUiThread(Runnable { thumbnailUi?.setClickEnabled(true) })
                        }
                    }
            }
        } else if (changeEvent.isExiting(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY)) {
            (changeEvent.mFsmContext as FsmContext)
                .getBundle(FsmContext.BundleType.VIDEO)?.let { bundle ->
                    if (bundle.getBoolean("VIDEO_START_FAILURE")) {
                        // On a video start failure, any running animation is cancelled before
                        // clicks are re-enabled.
                        runOnUiThread(Runnable {
                            cancelAnimation()
                            thumbnailUi?.setClickEnabled(true)
                        })
                    }
                }
        } else if (changeEvent.isEntering(GalleryStates.GALLERY_KEY)) {
            submitTask(Runnable { fullScreen = true })
        } else if (changeEvent.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
            val bundle = (changeEvent.mFsmContext as FsmContext)
                .getBundle(FsmContext.BundleType.GALLERY)
            val fsmForCustomOpenGalleryAnimation = bundle
                .getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION")
            // The visible data is captured once here, so the transition bitmap and the launch both
            // use the same capture.
            val cameraData = (thumbnailChangeController?.visibleCameraData)
            // With the custom animation, the gallery is started once both the animation and the launch are ready
            cyclicBarrier = CyclicBarrier(
                if (fsmForCustomOpenGalleryAnimation) 2 else 1,
                Runnable {
                    // The barrier action runs on the thread that trips it, so starting the
                    // activity is posted to the UI thread. It is skipped unless the activity is
                    // both resumed and on top.
                    runOnUiThread(Runnable {
                        val application = CameraApp.sInstance
                        if (application.mIsActivityOnResume && application.mIsActivityOnTop) {
                            launchRequestInfo?.let {
                                mEventHandler.startActivity(it)
                            }
                        } else {
                            Log.w(TAG, "Camera is not on top, skip to start photo activity")
                        }
                    })
                    // After the barrier is cleared, a later cyclicBarrier?.await() does nothing.
                    cyclicBarrier = null
                }
            )
            if (fsmForCustomOpenGalleryAnimation) {
                // The large-kind thumbnail is fetched on the current thread and then set on the UI
                // thread as the transition image. It is null when no capture is visible.
                val transitionBitmap = cameraData?.let {
                    PhotosProvider.getLargeKindThumbnail(it, true)
                }
                runOnUiThread(Runnable {
                    thumbnailUi?.galleryThumbnail?.setImageBitmap(transitionBitmap)
                })
            }
            // The callback stores launchRequestInfo before awaiting, so the barrier action sees
            // it. The await runs in an IO coroutine because it can block, and any failure of the
            // await is only logged.
            LaunchGalleryTask.start(
                cameraData,
                thumbnailUi?.galleryThumbnail,
                (mEventHandler.layoutManager as LayoutManager).hasTrait(4),
                mEventHandler.isCliDisplay,
                fsmForCustomOpenGalleryAnimation,
                { requestInfo: Util.ActivityLaunchRequestInfo? ->
                    launchRequestInfo = requestInfo
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                            cyclicBarrier?.await()
                        } catch (e: Exception) {
                            Log.e(TAG, e.message, e)
                        }
                    }
                }
            )
        } else if (changeEvent.isExiting(GalleryStates.GALLERY_OPEN_KEY)) {
            // The current orientation is applied again after leaving the gallery, and
            // updateRotation is posted to the thumbnail view.
            thumbnailUi?.run {
                orientation = mOrientation
                galleryThumbnail.post { updateRotation() }
            }

            val bundle = (changeEvent.mFsmContext as FsmContext)
                .getBundle(FsmContext.BundleType.GALLERY)
            // A cancelled open resets the thumbnail and drops the barrier, so an await arriving
            // afterwards starts nothing.
            val openGalleryCancelled = bundle.getBoolean("OPEN_GALLERY_CANCEL")
            if (openGalleryCancelled) {
                runOnUiThread(Runnable { thumbnailUi?.reset() })
                cyclicBarrier = null
            }

            submitTask(Runnable { fullScreen = false })

            // The last capture is queried again only after a cancelled open, when photos
            // processing is not supported and this is not a timelapse reentry.
            if (!LaunchGalleryTask.isPhotosProcessingSupported() &&
                !TimeLapseSliderBar.isTimelapseReentry() &&
                openGalleryCancelled
            ) {
                runOnUiThread(Runnable {
                    thumbnailChangeController?.queryLastCapture()
                })
            }
        } else if (changeEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            // Closing the preloader is queued before the executor is shut down below. A shutdown
            // ExecutorService still runs tasks it has already accepted, so this task runs.
            submitTask(Runnable {
                photosPreloader.closePreloader(mParentView.context)
            })

            inHiddenState = false
            modeChange = false
            thumbnailChangeController?.queryLastCaptureTask?.cancel(null)
            // Values are copied into ArrayLists before cancelling, so the live maps are not
            // iterated while they change. Cancelling and clearing both maps happen under the
            // ThumbnailManager instance lock.
            synchronized(ThumbnailManager.sInstance) {
                ArrayList(ThumbnailManager.sInstance.mLoadBitmapTaskMap.values)
                    .forEach { entry ->
                        entry.cancel(false)
                    }
                ThumbnailManager.sInstance.mLoadBitmapTaskMap.clear()
                ArrayList(ThumbnailManager.sInstance.mLargeKindBitmapTaskMap.values)
                    .forEach { entry ->
                        entry.cancel(false)
                    }
                ThumbnailManager.sInstance.mLargeKindBitmapTaskMap.clear()
            }

            // Unregistering PostCapture is queued through the controller, before the controller's
            // executor reference is cleared further below.
            thumbnailChangeController?.let { controller ->
                val postCapture = findGlComponent(DrawOrder.POST_CAPTURE) as PostCapture
                controller.submitTask(Runnable { controller.unregisterPostCapture(postCapture) })
            }

            if (mEventHandler.isCliDisplay) {
                multiVisibilitySubject.registerListeners(false)
            }

            // These fields are reset so the next session starts with canShow unaffected by this
            // one.
            isOtherComponentVisible = false
            runOnUiThread(Runnable { hide() })

            fullScreen = false
            cyclicBarrier = null
            launchRequestInfo = null

            // Shutdown holds the same lock as submitTask, so a concurrent submit either lands
            // before shutdown or sees isShutdown and returns. Clearing the field lets the next
            // INIT_GET_CHARACTERISTICS exit create a new executor.
            executor?.let { executor ->
                synchronized(executor) {
                    executor.shutdown()
                    this.executor = null
                }
            }
            thumbnailChangeController?.executor = null
        }
    }

    /**
     * Set by the visibility listener when a control panel or mode component is visible. While it
     * is true, canShow returns false.
     */
    var isOtherComponentVisible = false

    /**
     * The view lookups assume both views exist in mParentView. The !! operator throws if either
     * one is missing.
     */
    override fun init() {
        val thumbnailView = mParentView.findViewById<ImageFilterButton>(R.id.capture_bar_gallery)!!
        if (!mEventHandler.isCliDisplay) {
            /** Adjusting gallery position when not on the cli display */
            if (!AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.CAPTURE_BAR_LAYOUT_2023)) {
                // This pins the gallery frame between the right guideline and the parent end,
                // centred vertically. It only happens off the cli display and without the
                // CAPTURE_BAR_LAYOUT_2023 feature.
                val galleryLayout = thumbnailView?.parent as FrameLayout
                galleryLayout.layoutParams =
                    (galleryLayout.layoutParams as ConstraintLayout.LayoutParams).apply {
                        startToStart = R.id.capture_bar_right_guideline
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    }
            }
        }

        // Returning isCapturing consumes touches while a capture runs, so the click listener does
        // not fire then.
        thumbnailView?.setOnTouchListener { _, _ -> isCapturing }

        // The lambdas call the superclass versions, so the overrides below, which call into
        // thumbnailUi, end in the base behaviour rather than calling themselves again.
        thumbnailUi = GalleryThumbnailUI(
            mParentView,
            thumbnailView,
            mParentView.requireViewById(R.id.capture_bar_gallery_video_indication),
            {
                super.animateHide()
            },
            {
                super.animateShow()
            },
            {
                super.hide()
            },
            {
                super.show()
            })

        thumbnailUi?.run {
            orientation = mOrientation
            thumbnailView.post { updateRotation() }
        }

        val galleryButton = mParentView.findViewById<FrameLayout>(R.id.camera_gallery)!!
        // The frame and the thumbnail share one listener, so a tap on either one opens the
        // gallery.
        galleryButton.setOnClickListener(thumbnailClickListener)
        thumbnailView.setOnClickListener(thumbnailClickListener)

        // In service mode the component starts hidden and gets no executor, so submitTask drops
        // every task and no PostCapture is registered.
        val serviceModeEnabled = SettingsHelper.isServiceMode()
        inHiddenState = serviceModeEnabled
        isDocWait = false

        photosPreloader = PhotosPreloader(mParentView.context)
        if (!serviceModeEnabled) {
            startExecutor()
        }

        // New bitmaps are queued as ThumbnailUpdateRunnable with id 0 on this component's
        // executor. The second callback re-enables clicks on the UI thread. In service mode the
        // executor passed here is null.
        thumbnailChangeController =
            GalleryThumbnailChangeController(
                executor,
                mEventHandler,
                { bitmap: Bitmap?, type: ThumbnailType, customAnimation: Boolean ->
                    submitTask(ThumbnailUpdateRunnable(this, bitmap, type, customAnimation, 0))
                },
                { _, _ ->
                    runOnUiThread(Runnable { thumbnailUi?.setClickEnabled(true) })
                }
            )

        if (!serviceModeEnabled) {
            thumbnailChangeController?.run {
                val postCapture = findGlComponent(DrawOrder.POST_CAPTURE) as PostCapture
                // Inside run, submitTask resolves to the controller's own submitTask.
                submitTask(Runnable { registerPostCapture(postCapture) })

                val shouldQueryLastCapture = TimeLapseSliderBar.isTimelapseReentry()
                runOnUiThread(Runnable {
                    animateShow()
                    if (!shouldQueryLastCapture) {
                        thumbnailChangeController?.queryLastCapture()
                    }
                })
            }
        }
    }

    /**
     * True while some state requires the thumbnail hidden. canShow refuses to show while it is
     * set.
     */
    var inHiddenState = false

    /**
     * MultiVisibilitySubject only receives a WeakReference, so this field keeps the listener
     * strongly reachable for the life of the component.
     */
    @Keep
    private val otherComponentsVisibilityListener =
    object : MultiVisibilitySubject.OnVisibilityChangeListener {
        // When another component appears, the thumbnail hides at once. When it disappears,
        // fullScreen is checked on the executor and animateShow is posted only if the gallery is
        // not full screen.
        override fun onVisibilityChange(visible: Boolean) {
            isOtherComponentVisible = visible
            if (visible) {
                hide()
            } else {
                submitTask(Runnable {
                    if (!fullScreen) {
                        runOnUiThread(Runnable { animateShow() })
                    }
                })
            }
        }
    }

    val multiVisibilitySubject = MultiVisibilitySubject(
        LISTENED_VISIBILITY_NOTIFIERS,
        WeakReference(otherComponentsVisibilityListener)
    )

    /**
     * modeChange and isCapturing each block opening the gallery from the click listener. isDocWait
     * blocks canShow.
     */
    var modeChange: Boolean = false
    var isCapturing: Boolean = false
    var isDocWait: Boolean = false

    override fun getStatesToListenFor(): Collection<StateKey> {
        return LISTENED_STATES
    }

    /**
     * This creates a single-thread executor whose thread is named TAG, only when none exists, and
     * hands it to the controller.
     */
    fun startExecutor() {
        if (executor == null) {
            synchronized(Executors.newSingleThreadExecutor { Thread(it, TAG) }.also {
                executor = it
            }) {
                thumbnailChangeController?.executor = executor
            }
        }
    }

    /**
     * Only keyguard dismiss cancelled or failed is handled: a BACK_KEY trigger is sent and
     * fullScreen is cleared. This listener is registered between resume and pause.
     */
    override fun onUpdate(type: Notifier.TYPE?, data: Any?) {
        if (type == Notifier.TYPE.KEYGUARD_DISMISS_CANCELLED ||
            type == Notifier.TYPE.KEYGUARD_DISMISS_FAILED
        ) {
            mEventHandler.dispatchEvent(Trigger(Trigger.Event.BACK_KEY))
            submitTask(Runnable { fullScreen = false })
        }
    }

    override fun viewStubInflationStates(): List<StateKey?>? {
        return INFLATION_STATES
    }

    @JvmField
    var thumbnailUi: GalleryThumbnailUI? = null

    /**
     * This is assigned in init, so accessing it before init throws.
     */
    lateinit var photosPreloader: PhotosPreloader

    /**
     * The barrier is non-null only between entering GALLERY_OPEN_KEY and the barrier tripping, a
     * cancelled open, or app closing.
     */
    var cyclicBarrier: CyclicBarrier? = null
    var executor: ExecutorService? = null
    /**
     * Set by the LaunchGalleryTask callback and read by the barrier action, which starts the
     * activity from it.
     */
    var launchRequestInfo: Util.ActivityLaunchRequestInfo? = null

    /**
     * A task is silently dropped when there is no executor or it is shut down. Locking the
     * executor makes the check and the submit atomic with the shutdown during app closing.
     */
    fun submitTask(runnable: Runnable) {
        val executor = executor ?: return
        synchronized(executor) {
            if (executor.isShutdown) {
                return
            }
            executor.submit(runnable)
        }
    }

    /**
     * Only the show paths consult canShow. The hide paths always run.
     */
    override fun animateShow() {
        if (canShow()) {
            thumbnailUi?.animateShow?.invoke()
        }
    }

    override fun show() {
        if (canShow()) {
            thumbnailUi?.run {
                // A running view animation is cancelled first, so an in-flight animated hide or
                // show does not keep changing the view afterwards.
                parentView.animate().cancel()
                show.invoke()
            }
        }
    }

    override fun animateHide() {
        thumbnailUi?.animateHide?.invoke()
    }

    override fun hide() {
        thumbnailUi?.run {
            parentView.animate().cancel()
            hide.invoke()
        }
    }

    /**
     * All four conditions must hold. For example, on the cli display with no visibleCameraData
     * this returns false even when every flag is clear.
     */
    fun canShow(): Boolean {
        // On the cli display the thumbnail stays hidden while there is no capture to show
        return !isOtherComponentVisible &&
            !inHiddenState &&
            !(thumbnailChangeController?.visibleCameraData == null && mEventHandler.isCliDisplay) &&
            !isDocWait
    }

    override fun rotate(rotation: Int) {
        // mOrientation changes at once, while the thumbnail's orientation is applied on the
        // executor and the redraw is posted to the view.
        submitTask(Runnable {
            thumbnailUi?.run {
                orientation = rotation
                galleryThumbnail.post { updateRotation() }
            }
        })

        mOrientation = rotation
    }

    val thumbnailClickListener = View.OnClickListener {
        submitTask(Runnable {
            // The checks run on the executor. A null thumbnail or null controller does not block
            // opening, but a capture or a mode change does.
            val canAnimate = (thumbnailUi?.galleryThumbnail?.isClickable != false) &&
                (thumbnailChangeController?.refreshing != true)
                        && !isCapturing && !modeChange
            if (canAnimate) {
                // The gallery opens when no custom animation is set up, or when LaunchGalleryTask
                // reports the gallery as available for the visible data. Otherwise a toast is
                // shown.
                if (!Util.setupGalleryWithCustomAnimation() || LaunchGalleryTask.isGalleryAvailable(
                        thumbnailChangeController?.visibleCameraData
                    )
                ) {
                    // fullScreen is set before dispatching, so thumbnail updates queued afterwards
                    // are dropped while the gallery opens.
                    fullScreen = true

                    val bundle = Bundle()
                    val cameraData = thumbnailChangeController?.visibleCameraData
                    bundle.putBoolean("OPEN_GALLERY_HAS_VISIBLE_DATA", cameraData != null)
                    mEventHandler.dispatchEvent(Trigger(Trigger.Event.OPEN_PHOTO, bundle, false))
                } else {
                    // this state is inside thread pool
                    val builder = ToastFeatureBuilder(R.string.dialog_activity_not_found)
                    builder.mToastStyle = 4
                    Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, builder.build())
                }
            }
        })
    }

    override fun hasFocus() {
        val controller = thumbnailChangeController
        // The last capture is queried again only when there is a controller with no visible data
        // that is not already refreshing.
        if (controller == null || controller.visibleCameraData != null || controller.refreshing) {
            return
        }

        val shouldQueryLastCapture = TimeLapseSliderBar.isTimelapseReentry()
        runOnUiThread(Runnable {
            animateShow()
            if (!shouldQueryLastCapture) {
                thumbnailChangeController?.queryLastCapture()
            }
        })
    }

    /**
     * These listeners are removed on pause and added again on resume, so onUpdate only reacts
     * while the component is resumed.
     */
    override fun pause() {
        Notifier.removeListener(Notifier.TYPE.KEYGUARD_DISMISS_CANCELLED, this)
        Notifier.removeListener(Notifier.TYPE.KEYGUARD_DISMISS_FAILED, this)
    }

    override fun resume() {
        Notifier.addListener(Notifier.TYPE.KEYGUARD_DISMISS_CANCELLED, this)
        Notifier.addListener(Notifier.TYPE.KEYGUARD_DISMISS_FAILED, this)
    }

    companion object {
        /**
         * Used as the log tag and as the executor thread's name.
         */
        val TAG: String = CaptureBarGalleryComponent::class.java.simpleName

        /**
         * Entering these states registers the visibility listeners on the cli display. The same
         * list is returned by viewStubInflationStates.
         */
        val INFLATION_STATES = arrayListOf(
            CameraModeSwitch.MODE_WAIT_LOADING_KEY
        )

        /**
         * The builder's mKeys holds the collected keys as a set.
         */
        val LISTENED_STATES = StateKeyCollectionBuilder().apply {
            // The keys collected here are what getStatesToListenFor returns.
            add(StateHelper.STATE_KEYS_APP_CLOSING)
            add(StateHelper.STATE_KEYS_IDLE)
            add(INFLATION_STATES)
            add(CameraInit.INIT_GET_CHARACTERISTICS_KEY)
            add(CameraModeSwitch.MODE_CHANGE_KEY)
            add(CameraModeSwitch.MODE_SETUP_KEY)
            add(CameraModeSwitch.MODE_SHOW_UI_KEY)
            add(CameraModeSwitch.MODE_SLIDER_EDIT)
            add(CameraModeSwitch.MODE_WAIT_UI_COMPONENT_KEY)
            add(CinemagraphModeStates.CINEMAGRAPH_CAPTURING_KEY)
            add(ErrorState.ERROR_KEY)
            add(GalleryStates.GALLERY_KEY)
            add(GalleryStates.GALLERY_OPEN_KEY)
            add(HistoryState.HISTORY_KEY)
            add(MultiShotStates.MULTI_SHOT_KEY)
            add(PanoShotStates.PS_CAPTURE_KEY)
            add(SingleShotStates.SINGLE_SHOT_KEY)
            add(SingleShotStates.SS_CAPTURE_CANCEL_KEY)
            add(SingleShotStates.SS_CAPTURE_TIMER_KEY)
            add(SingleShotStates.SS_LP_CONTINUOUS_CAPTURE_KEY)
            add(SingleShotStates.SS_LP_CONTINUOUS_SINGLE_CAPTURE_KEY)
            add(SingleShotStates.SS_REVIEW_KEY)
            add(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY)
            add(SingleShotStates.SS_WAIT_FOR_DOC_KEY)
            add(SingleShotStates.SS_WAIT_FOR_MCF_PROCESS_KEY)
            add(SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY)
            add(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY)
            add(VideoStates.VIDEO_REVIEW_KEY)
            add(VideoStates.VIDEO_TIMER_KEY)
            add(WideSelfieShotStates.WS_CAPTURE_KEY)
            add(VideoStates.CODEC_VIDEO_PREPARE_KEY)
            add(SpotColorState.SPOT_COLOR_DRAGGING_KEY)
            add(FirstUseStates.FIRST_USE_CLI_KEY)
        }.mKeys as Set<StateKey>

        /**
         * Visibility changes of these notifiers reach otherComponentsVisibilityListener through
         * multiVisibilitySubject.
         */
        val LISTENED_VISIBILITY_NOTIFIERS: List<Notifier.TYPE> = listOf(
            Notifier.TYPE.CONTROL_PANEL_TRIGGERED,
            Notifier.TYPE.SHOW_MODE_COMPONENT,
        )
    }
}
