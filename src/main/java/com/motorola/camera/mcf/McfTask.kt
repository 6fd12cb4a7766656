/*
 * Runs many small deferred jobs from across the camera app, such as closing capture sessions,
 * watchdog cleanup of background transfers, releasing codec and EGL resources, the codec event
 * loop, save-queue dispatch, service unbinding and UI animations. Each McfTask pairs a target
 * object with an integer kind, and run casts the target to the type that kind expects and then
 * acts on it. No state lives in the task itself: every job reads and writes fields of its target
 * or of app-wide singletons, and it takes the lock the target uses for that data. A kind and
 * target that do not match fail with a ClassCastException when the task runs. One job schedules
 * another: kind 22 submits a kind 23 task to the JMS executor.
 */
package com.motorola.camera.mcf

import android.animation.ValueAnimator
import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import android.util.Size
import android.view.View

import androidx.room.DispatchRunnable

import com.motorola.camera.CameraApp
import com.motorola.camera.CameraData
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.Util.ActivityLaunchRequestInfo
import com.motorola.camera.capturedmediadata.CapturedVideoData
import com.motorola.camera.capturedmediadata.CodecVideoMediaData
import com.motorola.camera.cli.content.presentation.CliAnimationPresentation
import com.motorola.camera.cli.content.presentation.CliCountdownPresentation
import com.motorola.camera.device.CameraService
import com.motorola.camera.device.CameraStateManager
import com.motorola.camera.device.callables.AbortCapturesRequestCallable
import com.motorola.camera.device.callables.CameraListener
import com.motorola.camera.device.callables.CloseCaptureSessionCallable
import com.motorola.camera.fsm.RequestWrapper
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.fsm.camera.modes.PhotoMode
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.RoiLockUnlockRunnable
import com.motorola.camera.fsm.camera.states.runnables.ClearBundleRunnable
import com.motorola.camera.fsm.camera.states.runnables.CloseAppRunnable
import com.motorola.camera.fsm.camera.states.runnables.McfCaptureRequestRunnable
import com.motorola.camera.fsm.camera.states.runnables.SceneLockRunnable
import com.motorola.camera.fsm.camera.states.runnables.SetRepeatingRequestRunnable
import com.motorola.camera.fsm.camera.states.runnables.WaitForAeRunnable
import com.motorola.camera.fsm.camera.subfsms.AutoFocusStateMachine
import com.motorola.camera.fsm.camera.subfsms.ExposureStateMachine
import com.motorola.camera.jms.BgJobManager
import com.motorola.camera.jms.BgJobRunnable
import com.motorola.camera.jms.BgJobTransferService
import com.motorola.camera.mediacodec.MediaCodecEngine
import com.motorola.camera.mediacodec.MediaCodecHelper
import com.motorola.camera.saving.SaveImageService
import com.motorola.camera.service.CameraForegroundServiceManagerListener
import com.motorola.camera.service.JmsServiceInterface
import com.motorola.camera.service.JmsServiceInterfaceListener
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.storage.MediaFile
import com.motorola.camera.storage.MediaVolumesHolder
import com.motorola.camera.storage.StorageUtils
import com.motorola.camera.superslowmotion.SuperSlowMotionProcess
import com.motorola.camera.superslowmotion.SuperSlowMotionViewModel
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.RotationAwareFlexboxLayoutManager
import com.motorola.camera.ui.controls_2020.UIGuidelinesComponent
import com.motorola.camera.ui.controls_2020.VideoPortraitToastComponent
import com.motorola.camera.saving.MemoryListener
import com.motorola.camera.ui.layoutmanager.LayoutManager
import com.motorola.camera.ui.uicomponents.ToastUIComponent
import com.motorola.camera.ui.widgets.AlertPopup
import com.motorola.camera.ui.widgets.gl.EglToolBox
import com.motorola.camera3.R

import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Objects

import javax.microedition.khronos.egl.EGL10

import com.motorola.camera.utility.animatedSetGuidelineBegin
import com.motorola.camera.ui.layoutmanager.controlPanelGuidelineBottom
import com.motorola.camera.utility.SizeUtility
import kotlin.math.roundToInt
import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Instances are plain Runnables, so they can be posted to a Handler, an executor or a thread, and
 * the job runs on whatever thread executes run.
 */
class McfTask(
    /**
     * Object the selected task works on.
     */
    val target: Any?,
    /**
     * Selects which task [run] performs.
     */
    val kind: Int
) : Runnable {

    /**
     * Dispatches on kind alone; every kind not matched by an explicit branch, including negative
     * values and values above 28, falls to the else branch, which casts the target to
     * VideoPortraitToastComponent.
     */
    override fun run() {
        when (kind) {
            0 -> Mcf.handleInitConfig(target as Mcf.InitConfigHolder)
            1 -> (target as CliAnimationPresentation).acquireCliWakeLock()
            2 -> (target as CliCountdownPresentation).showBlinkAnimationAndClose()
            3 -> (target as PhotoMode).mHighResAutoSwitchAllowed = true
            // Reports to the state machine that the tone has finished, sent as a plain trigger
            // with no extra bundle.
            4 -> (target as RoiLockUnlockRunnable).mFsmContext
                .sendTrigger(Trigger(Trigger.Event.TONE_FINISHED))
            5 -> {
                val runnable = target as ClearBundleRunnable
                runnable.mFsmContext.clearBundle(runnable.mBundleType as FsmContext.BundleType)
            }
            6 -> (target as CloseAppRunnable).close(true)
            7 -> (target as CloseAppRunnable).close(false)
            8 -> {
                // Closes the capture session of the next camera id from the iterator
                val effect = target as SessionCloseChain
                // Each run advances the shared iterator by one element, so repeated runs close
                // successive camera ids; next() throws NoSuchElementException once the iterator is
                // exhausted.
                val cameraId = (effect.color as ListIterator<*>).next() as String
                // The one-shot error callback for this camera is removed before the session is
                // torn down, so it does not fire during the close.
                SetRepeatingRequestRunnable.removePreviousOneShotErrorCallback(effect.radius as FsmContext, cameraId)
                // The abort, when needed, is queued ahead of the close callable on the same
                // CameraService queue, and it uses the same listener and FSM handler.
                if (SettingsHelper.shouldAbortCaptureBeforeClose(effect.radius as FsmContext, cameraId)) {
                    CameraService.LazyLoader.INSTANCE.addCallable(
                        AbortCapturesRequestCallable(
                            cameraId, null,
                            effect.direction as CameraListener<*>, (effect.radius as FsmContext).mHandler
                        )
                    )
                }
                // The camera state manager marks the session CLOSING before the close callable is
                // queued, so it already shows the close as in progress.
                CameraService.getCameraStateManager().setCameraSession(cameraId, CameraStateManager.Status.CLOSING)
                // The session is kept open only when a same-facing switch happens during video
                // recording; in every other case closeSession is true.
                val closeSession = !CameraModeSwitch.isUseCase(effect.radius as FsmContext, UseCase.SAME_FACING_SWITCH)
                        || !SettingsHelper.isVideoRecording(effect.radius as FsmContext)
                CameraService.LazyLoader.INSTANCE.addCallable(
                    CloseCaptureSessionCallable(
                        cameraId, effect,
                        effect.direction as CameraListener<*>, (effect.radius as FsmContext).mHandler, closeSession
                    )
                )
            }
            9 -> (target as LinkedHashMap<*, *>).clear()
            10 -> {
                val runnable = target as SceneLockRunnable
                val data = AlertPopup.AlertPopupData()
                data.title = R.string.dialog_sdcard_available_title
                data.message = R.string.dialog_sdcard_available
                data.negativeOnCancel = false
                // Runs only if the user accepts the popup; it clears the first-time flag in either
                // case of the storage check.
                data.positiveCallback = AlertPopup.OnClickListener {
                    // Make this sd card mounted ftue done, then switch to sd card storage if it is
                    // still allowed for the current camera type
                    SettingsManager.set(SettingsManager.FIRST_TIME_SDCARD_INSERTED, false)
                    if (SettingsManager.get(SettingsManager.STORAGE)
                            .getAllowedSupportedValues(SettingsManager.getCurrentCameraType()).contains(2)) {
                        SettingsManager.set(SettingsManager.STORAGE, 2)
                    }
                    val params = Bundle()
                    params.putBoolean("SDCARD_MOUNTED", true)
                    params.putSerializable("USE_CASE", UseCase.MODE_SWITCH)
                    // The trigger carries SDCARD_MOUNTED and a MODE_SWITCH use case, so the state
                    // machine handles the storage change as a mode switch.
                    runnable.mFsmContext.sendTrigger(Trigger(Trigger.Event.STORAGE_CHANGED, params, false))
                }
                data.positiveButtonText = R.string.dialog_im_in
                // Declining also ends the first-time prompt; storage stays as it is
                data.negativeCallback = AlertPopup.OnClickListener { SettingsManager.set(SettingsManager.FIRST_TIME_SDCARD_INSERTED, false) }
                data.negativeButtonText = R.string.dialog_no_thanks
                Notifier.sNotifier.notify(Notifier.TYPE.SYSTEM_POPUP, data)
            }
            11 -> {
                val runnable = target as McfCaptureRequestRunnable.CreateFullFrameRequestsRunnable
                var index = 0
                // Requests are handled in list order, and for each index onRequest comes before
                // onComplete.
                while (index < runnable.mRequests.size) {
                    val wrapper = runnable.mRequests[index] as RequestWrapper
                    // A request that already has a camera id keeps it; only null ids get the
                    // runnable's camera id.
                    if (wrapper.mCameraId == null) {
                        wrapper.mCameraId = runnable.mCameraId
                    }
                    val requestListener = runnable.mRequestListener
                    requestListener.onRequest(index, wrapper)
                    (requestListener as McfCaptureRequestRunnable.CreateRequestsRunnable).onComplete(index)
                    index++
                }
            }
            12 -> {
                val runnable = target as SetRepeatingRequestRunnable
                (runnable.mFsmContext.getSubStateMachine(FsmContext.SubStateMachineType.AUTO_FOCUS) as AutoFocusStateMachine)
                    .removeStateListener(runnable.mAutoFocusStateListener)
            }
            13 -> {
                val runnable = target as WaitForAeRunnable
                (runnable.mFsmContext.getSubStateMachine(FsmContext.SubStateMachineType.EXPOSURE) as ExposureStateMachine)
                    .removeStateListener(runnable)
            }
            14 -> {
                val service = target as BgJobTransferService
                val builder = StringBuilder("BgJobTransferService: WatchDog triggered - JobRefCount = ")
                // Each read and write of mJobRefCount and mTransferJmsList happens under the
                // service monitor, but in separate blocks, so other threads can change them
                // between the steps.
                val jobRefCount = synchronized(service) { service.mJobRefCount }
                Log.e("BgJobTransferService", builder.append(jobRefCount).toString())
                try {
                    val jmsInterface = CameraApp.sInstance.jmsInterface
                    if (jmsInterface.isServiceBounded) {
                        val pid = jmsInterface.mBgService.pid
                        // The background service is killed only when it is bound, reports a pid
                        // other than -1, and jobs are still counted as pending.
                        if (pid != -1) {
                            val pendingJobs = synchronized(service) { service.mJobRefCount }
                            if (pendingJobs > 0) {
                                Log.e(
                                    "BgJobTransferService",
                                    "BgJobTransferService: WatchDog triggered - killing JobMgrService pid = " + pid
                                )
                                android.os.Process.killProcess(pid)
                            }
                        }
                    }
                } catch (e: RemoteException) {
                    Log.e("BgJobTransferService", "JMS not responding")
                }
                synchronized(service) {
                    // Every transfer still listed is reported as failed (false) with an empty
                    // bundle, before the list is cleared.
                    for (seqId in service.mTransferJmsList) {
                        Log.e("BgJobTransferService", "Watch Dog: exception: for seq ID: " + seqId)
                        val bundle = Bundle()
                        BgJobTransferService.notifyTransferJobStatus(seqId as Long, false, bundle)
                    }
                }
                // The reset leaves the service with no counted jobs and no pending transfers,
                // ready for new work.
                synchronized(service) {
                    service.mJobRefCount = 0
                    service.mTransferJmsList.clear()
                }
            }
            15 -> {
                val engine = target as MediaCodecEngine
                val videoCodecHelper = engine.mVideoCodecHelper
                // The engine releases the codec helper first, then the EGL surface, then the codec
                // surface, and nulls each field, so a second run skips what the first one freed.
                if (videoCodecHelper != null) {
                    videoCodecHelper.stop()
                    engine.mVideoCodecHelper = null
                }
                val eglHelper = engine.mEglHelper
                if (eglHelper != null) {
                    // The surface is checked and destroyed under the helper's monitor; the
                    // identity check against EGL_NO_SURFACE skips a surface that is already gone
                    // and leaves the field marked as empty.
                    synchronized(eglHelper) {
                        val eglSurface = eglHelper.mEGLSurface
                        if (eglSurface !== EGL10.EGL_NO_SURFACE) {
                            EglToolBox.destroySurface(eglHelper.mEGL10, eglHelper.mEGLDisplay, eglSurface)
                            eglHelper.mEGLSurface = EGL10.EGL_NO_SURFACE
                        }
                    }
                    engine.mEglHelper = null
                }
                val codecSurface = engine.mCodecSurface
                if (codecSurface != null) {
                    codecSurface.release()
                    engine.mCodecSurface = null
                }
            }
            16 -> {
                // Codec looper: handles queued events and pumps input/output while idle
                val helper = target as MediaCodecHelper
                var stopped = false
                var started = false
                var inputDone = false
                var outputDone = false
                var outputPaused = false
                while (!stopped) {
                    try {
                        // poll does not block, so when the queue is empty the loop keeps spinning;
                        // it pumps the codec only after a start event.
                        val type = helper.eventQueue.poll()
                        if (type == null) {
                            if (started) {
                                if (!inputDone) {
                                    // Input and output are pumped once per empty poll, and each
                                    // side stops on its own once its done event has arrived.
                                    helper.processInput()
                                }
                                if (!outputDone && !outputPaused) {
                                    helper.processOutput()
                                }
                                // The loop ends either on the stop event or once both input and
                                // output have been marked done.
                                if (inputDone && outputDone) {
                                    stopped = true
                                }
                            }
                        } else {
                            // The event's ordinal picks the branch: 0 starts and pumps input at
                            // once, 1 stops, 2 and 3 pause and resume output, 4 and 5 mark input
                            // and output done; any other ordinal is ignored.
                            when (type.ordinal) {
                                0 -> {
                                    started = true
                                    helper.processInput()
                                }
                                1 -> stopped = true
                                2 -> outputPaused = true
                                3 -> outputPaused = false
                                4 -> inputDone = true
                                5 -> outputDone = true
                            }
                        }
                    } catch (e: Exception) {
                        Log.e(helper.TAG, "exception in codecLooper: " + e.message, e)
                        if (helper.showToast) {
                            val builder = ToastUIComponent.ToastFeatureBuilder(R.string.dialog_video_prepare_failure)
                            builder.mToastStyle = 4
                            Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, builder.build())
                        }
                        helper.callback.handleError(e)
                    }
                }
            }
            17 -> {
                val service = target as SaveImageService
                // The save queue is polled under its lock, and the same block may wake a waiting
                // memory listener when canSave accepts the width and height recorded on the
                // listener.
                val container = synchronized(service.mSaveQueue) {
                    val polled = service.mSaveQueue.poll()
                    val memoryListener = service.mMemoryAvailableListener
                    if (memoryListener != null && SaveImageService.canSave(
                            memoryListener.width,
                            memoryListener.height, null
                        )
                    ) {
                        // The listener is reached through a WeakReference, so a listener that has
                        // been collected is skipped.
                        val listenerTask = (service.mMemoryAvailableListener.bytes as WeakReference<*>)
                            .get() as MemoryListener?
                        if (listenerTask != null) {
                            listenerTask.onMemoryAvailable()
                        }
                    }
                    polled
                }
                // An empty queue yields null here, and requireNonNull then throws
                // NullPointerException.
                Objects.requireNonNull(container)
                if (container.mIsOnlyCaptureRecord) {
                    val captureRecord = container.mMediaData.mCaptureRecord as ImageCaptureRecord
                    val seqId = captureRecord.mSeqId
                    val task = DispatchRunnable(14, service, container, captureRecord)
                    // The capture sequence id is passed as the token, so the posted job can later
                    // be matched by that id; the zero delay queues it without waiting.
                    service.mProcessingHandler.postDelayed(task, seqId, 0L)
                } else {
                    val captureRecord = container.mMediaData.mCaptureRecord as ImageCaptureRecord
                    // Full capture records go to neither path in this branch.
                    if (!captureRecord.mIsFull) {
                        val noBackupJpeg =
                            !(captureRecord.mShouldSaveExifJpegAsBackupImage && captureRecord.mSavingSwJpeg)
                        if (captureRecord.mExtraOutput == null && noBackupJpeg && captureRecord.mIsAutoEnhance) {
                            // Auto-enhance processing runs on its own executor, and only when the
                            // record has no extra output.
                            service.mAutoEnhanceProcessingExecutor.submit(BgJobRunnable(16, service, container))
                        } else {
                            service.addImage(container)
                        }
                    }
                }
            }
            18 -> {
                val file = target as MediaFile
                // Every registered save listener gets the same MediaFile, in the list's order.
                for (listener in SaveImageService.LazyLoader.INSTANCE.mSaveListeners) {
                    listener.onMediaSaveComplete(file)
                }
            }
            19 -> SaveImageService.finishVideoFile(target as CapturedVideoData)
            20 -> {
                val data = target as CodecVideoMediaData
                try {
                    // finish is called first; if it throws IOException, no save completion is
                    // reported and the file is deleted instead.
                    data.mMediaFile.finish()
                    val mediaFile = data.mMediaFile
                    val mediaFilePath = mediaFile.mediaFilePath
                    val mediaStoreUri = mediaFile.mediaStoreUri
                    val filePath = StorageUtils.getMediaFilePath(mediaFilePath, data.mFileName.name)
                    // Height and width are swapped before orientation is applied, so for example
                    // an output size of 1920x1080 enters convertSize as 1080x1920.
                    val size = SizeUtility.convertSize(
                        Size(data.mOutputSize.height, data.mOutputSize.width),
                        data.mOrientation
                    )
                    // The saved time is taken here, when completion is reported, while the capture
                    // time comes from the media data.
                    SaveImageService.notifySaveComplete(
                        CameraData(
                            data.mUUID, mediaStoreUri,
                            data.mFileName.name, filePath, data.mCaptureTime, System.currentTimeMillis(),
                            size.width, size.height, data.mOrientation, 1, data.mSeqId, data.mCaptureMode
                        ),
                        data.mMediaFile.isFinished
                    )
                } catch (e: IOException) {
                    StorageUtils.deleteSilently(data.mMediaFile)
                    Log.e("SaveImageService", e.message, e)
                }
            }
            21 -> (target as EventListener).startActivity(ActivityLaunchRequestInfo(null, 8, 0, null))
            22 -> {
                val listener = target as CameraForegroundServiceManagerListener
                // The listener is removed from BgJobManager first, then the unbind is handed to
                // the JMS executor as a kind 23 task.
                BgJobManager.LazyLoader.INSTANCE.mBjJobMgrListener.remove(listener)
                val jmsInterface = CameraApp.sInstance.jmsInterface
                jmsInterface.executor.submit(McfTask(jmsInterface, 23))
            }
            23 -> {
                val jmsInterface = target as JmsServiceInterface
                // The interface lock guards the bind flags, the service reference and the
                // connection, and clearBgServiceState uses the same lock.
                synchronized(jmsInterface.lock) {
                    jmsInterface.mBgBindPending = false
                    val applicationContext = CameraApp.sInstance.applicationContext
                    // Unbinding happens only with a live application context and a bound service;
                    // if the service reference is null, mBgServiceBound is left as it is.
                    if (applicationContext != null && jmsInterface.mBgServiceBound) {
                        val bgService = jmsInterface.mBgService
                        if (bgService != null) {
                            try {
                                // A RemoteException from unregistering is logged, and the
                                // connection is still unbound afterwards.
                                bgService.unregisterClient(jmsInterface.mBgServiceClientId)
                            } catch (e: RemoteException) {
                                Log.e(JmsServiceInterface.TAG, "JobMgrService registerClient() exception: ", e)
                            }
                            applicationContext.unbindService(jmsInterface.mBgServiceConnection)
                            jmsInterface.mBgServiceBound = false
                        }
                    }
                }
            }
            24 -> clearBgServiceState()
            25 -> (target as MediaVolumesHolder).refreshMediaVolumes()
            26 -> {
                val encoder = target as SuperSlowMotionProcess.SuperSlowMotionVideoEncoder
                // Reaches the enclosing SuperSlowMotionProcess through the encoder's
                // outer-instance field.
                val process = encoder.`this$0`
                // The process is stopped and its status set before the view model is told that
                // processing is complete.
                process.stop()
                process.transcodeStatus = 5
                (process.processingCallback as SuperSlowMotionViewModel).onProcessingComplete()
            }
            27 -> {
                // Animates all children to the rotation of the current UI orientation
                val manager = target as RotationAwareFlexboxLayoutManager
                val views = ArrayList<View>()
                val childCount = manager.childCount
                // The range includes childCount, and indexes that return no child are skipped by
                // the null check.
                for (index in 0..childCount) {
                    val child = manager.getChildAt(index)
                    if (child != null) {
                        views.add(child)
                    }
                }
                // Any rotation still running is cancelled first; its cancel listener snaps its own
                // views to that animation's target.
                manager.currentAnimation?.cancel()
                if (views.isNotEmpty()) {
                    // All children are animated from the first child's rotation, so the children
                    // are assumed to share one angle.
                    val rotation = views[0].rotation
                    // The delta is first brought into the range 0 to 360, and a delta above 180
                    // becomes a negative turn, so the views turn the short way; for example,
                    // rotation 0 and uiOrientation 90 give delta 270, which becomes -90, so the
                    // target is -90.
                    var delta = 360 - manager.uiOrientation - rotation
                    if (delta < 0.0f) {
                        delta += 360.0f
                    }
                    // The target can fall outside 0 to 360; for example, rotation 350 and
                    // uiOrientation 0 give delta 10, so the target is 360.
                    val targetRotation = rotation + if (delta > 180.0f) delta - 360.0f else delta
                    val animator = ValueAnimator.ofFloat(views[0].rotation, targetRotation)
                    animator.setDuration(manager.animDuration)
                    animator.addUpdateListener { animation ->
                        val value = animation.animatedValue as Float
                        for (view in views) {
                            view.rotation = value
                        }
                    }
                    animator.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationCancel(animation: Animator) {
                            // A cancelled animation would leave the views part way round; this
                            // snaps them to the final angle.
                            for (view in views) {
                                view.rotation = targetRotation
                            }
                        }
                    })
                    animator.start()
                    // The animator is stored so the next run can cancel it.
                    manager.currentAnimation = animator
                }
            }
            28 -> {
                val component = target as UIGuidelinesComponent
                val controlPanelBottomGuideline = component.controlPanelBottomGuideline
                val eventHandler = component.mEventHandler
                // Each guideline is updated on its own and skipped when it is null.
                if (controlPanelBottomGuideline != null) {
                    val layoutManager = eventHandler.layoutManager
                    val context = controlPanelBottomGuideline.context
                    animatedSetGuidelineBegin(
                        context.controlPanelGuidelineBottom(layoutManager),
                        controlPanelBottomGuideline, false
                    )
                }
                val controlPanelTopGuideline = component.controlPanelTopGuideline
                if (controlPanelTopGuideline != null) {
                    val layoutManager = eventHandler.layoutManager
                    val indicatorBarMarginHeight = layoutManager.indicatorBarMarginHeight
                    val manager = layoutManager as LayoutManager
                    // The top guideline sits below the indicator bar plus its margin, both scaled
                    // by display density; for example, a height of 40 and a margin of 8 at density
                    // 2.75 give 110 + 22, rounded to 132.
                    val margin = indicatorBarMarginHeight * manager.mDisplayDensity
                    animatedSetGuidelineBegin(
                        (layoutManager.indicatorBarHeight * manager.mDisplayDensity + margin).roundToInt(),
                        controlPanelTopGuideline, false
                    )
                }
            }
            else -> {
                val component = target as VideoPortraitToastComponent
                // The toast is shown only when all four conditions hold; otherwise it is hidden.
                val showToast = component.processResult == 4 && SettingsHelper.isPortraitVideoMode()
                        && component.shouldShowUI && !component.isMenuMode
                val videoPortraitToast = component.videoPortraitToast
                if (showToast) {
                    videoPortraitToast?.visibility = View.VISIBLE
                } else {
                    // INVISIBLE keeps the toast's layout space, unlike GONE, and the safe call
                    // skips a toast view that is null.
                    videoPortraitToast?.visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * Used for kind 24; it takes the same lock as kind 23, so the two never interleave their flag
     * updates.
     */
    private fun clearBgServiceState() {
        // Marks the bg service as unbound and a rebind as pending
        val listener = target as JmsServiceInterfaceListener
        synchronized(listener.outer.lock) {
            val jmsInterface = listener.outer
            jmsInterface.mBgService = null
            jmsInterface.mBgServiceBound = false
            // Drops the service reference and marks a rebind as pending; kind 23 clears that
            // pending flag again.
            jmsInterface.mBgBindPending = true
        }
    }
}
