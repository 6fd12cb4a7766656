/*
 * Bundles a set of unrelated deferred actions into one Runnable. The integer classId fixed at
 * construction picks the branch of run() that executes, and arg0 through arg2 carry that branch's
 * inputs, each cast back to the type the branch expects. The branches cover camera state-machine
 * setup and event handling, handing a capture job to a foreground service or to a bound background
 * job service, registering a processing image with the media store, and several UI updates. A
 * classId paired with the wrong arguments fails with ClassCastException when run() executes. The
 * private SaveImageRemoveTask is queued by the background-transfer failure path to remove the
 * capture's processing record and thumbnail.
 */
package androidx.room

import android.app.ForegroundServiceStartNotAllowedException
import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
import android.os.SystemClock
import android.util.Log
import android.util.Pair
import android.util.SparseArray
import android.view.MotionEvent
import android.view.Window
import android.view.WindowManager

import androidx.media3.common.Format
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector.MediaPeriodQueueTracker
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.DrmSessionEventListener.EventDispatcher as DrmEventDispatcher
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.media3.exoplayer.video.VideoRendererEventListener.EventDispatcher as VideoEventDispatcher
import androidx.viewpager2.widget.ViewPager2

import com.adobe.xmp.impl.ByteBuffer
import com.motorola.camera.background.common.msg.MsgProcessJobImage
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.common.collect.ImmutableList
import com.motorola.camera.CameraApp
import com.motorola.camera.CameraData
import com.motorola.camera.FeaturesUtil
import com.motorola.camera.Notifier
import com.motorola.camera.Notifier.TYPE
import com.motorola.camera.Util
import com.motorola.camera.background.common.Priority
import com.motorola.camera.background.common.ReturnCode
import com.motorola.camera.background.common.TaskId
import com.motorola.camera.background.common.msg.IBgMsgIntf
import com.motorola.camera.background.common.msg.MsgType
import com.motorola.camera.capturedmediadata.CapturedImageMediaData
import com.motorola.camera.device.CameraService
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.Fsm
import com.motorola.camera.fsm.camera.CameraFsm
import com.motorola.camera.fsm.camera.CameraRunnable
import com.motorola.camera.fsm.camera.CameraState
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.FsmContext.BundleType
import com.motorola.camera.fsm.camera.FsmContext.SubStateMachineType
import com.motorola.camera.fsm.camera.StateChangeListener
import com.motorola.camera.fsm.camera.StateKey.Key
import com.motorola.camera.fsm.camera.SurfaceManager
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.Trigger.Event
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord
import com.motorola.camera.fsm.camera.record.SequenceIdentifier
import com.motorola.camera.fsm.camera.states.AlwaysAwareStates
import com.motorola.camera.fsm.camera.states.AutoFocusTrackingStates
import com.motorola.camera.fsm.camera.states.BokehStates
import com.motorola.camera.fsm.camera.states.CameraInit
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.ControlPanelStates
import com.motorola.camera.fsm.camera.states.ErrorState
import com.motorola.camera.fsm.camera.states.ExposureStates
import com.motorola.camera.fsm.camera.states.FirstUseStates
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.HistoryState
import com.motorola.camera.fsm.camera.states.Main
import com.motorola.camera.fsm.camera.states.MultiShotStates
import com.motorola.camera.fsm.camera.states.OnlineHelpStates
import com.motorola.camera.fsm.camera.states.PanoShotStates
import com.motorola.camera.fsm.camera.states.RoiStates
import com.motorola.camera.fsm.camera.states.SceneDetectionStates
import com.motorola.camera.fsm.camera.states.SecondUseStates
import com.motorola.camera.fsm.camera.states.SettingsStates
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.SmartCameraStates
import com.motorola.camera.fsm.camera.states.SpotColorState
import com.motorola.camera.fsm.camera.states.WideSelfieShotStates
import com.motorola.camera.fsm.camera.states.Zoom
import com.motorola.camera.fsm.camera.states.iCameraState
import com.motorola.camera.fsm.camera.states.modes.CinemagraphModeStates
import com.motorola.camera.fsm.camera.states.modes.PanoStates
import com.motorola.camera.fsm.camera.states.modes.PhotoStates
import com.motorola.camera.fsm.camera.states.modes.ProPhotoStates
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.fsm.camera.states.modes.WideSelfieStates
import com.motorola.camera.fsm.camera.states.runnables.McfCaptureRequestRunnable
import com.motorola.camera.fsm.camera.states.runnables.McfCaptureRequestRunnable.McfJobHolder
import com.motorola.camera.fsm.camera.states.runnables.RetryCheckRunnable
import com.motorola.camera.fsm.camera.subfsms.AutoFocusStateMachine
import com.motorola.camera.fsm.camera.subfsms.AutoFocusTrackingStateMachine
import com.motorola.camera.fsm.camera.subfsms.EnvInfoStateMachine
import com.motorola.camera.fsm.camera.subfsms.ExposureStateMachine
import com.motorola.camera.fsm.camera.subfsms.FaceDetectStateMachine
import com.motorola.camera.fsm.camera.subfsms.McfMlStateMachine
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine
import com.motorola.camera.fsm.camera.subfsms.MultiCameraStateMachine
import com.motorola.camera.fsm.camera.subfsms.MultiShotStateMachine
import com.motorola.camera.fsm.camera.subfsms.RoiStateMachine
import com.motorola.camera.fsm.camera.subfsms.TorchControlStateMachine
import com.motorola.camera.fsm.camera.subfsms.ZoomStateMachine
import com.motorola.camera.jms.BgJobManager.BgJobHolder
import com.motorola.camera.jms.BgJobTransferService
import com.motorola.camera.jms.BgJobTransferService.LazyLoader as BgJobLazyLoader
import com.motorola.camera.provider.photos.PhotosProvider
import com.motorola.camera.saving.ImageCaptureManager
import com.motorola.camera.saving.ImageCaptureManager.LazyLoader as ImageCaptureLazyLoader
import com.motorola.camera.saving.SaveImageService
import com.motorola.camera.saving.SaveImageService.LazyLoader as SaveImageLazyLoader
import com.motorola.camera.saving.SaveImageTask
import com.motorola.camera.service.CameraForegroundProcessingService
import com.motorola.camera.service.JmsServiceInterface
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.shared.PostProcTransferData
import com.motorola.camera.storage.StorageUtils
import com.motorola.camera.storage.backend.MediaStoreFile
import com.motorola.camera.ui.ModelUpdateDialogHelper.UpdateModelAlertPopupData
import com.motorola.camera.ui.controls_2020.capturebar.photo.CaptureBarGalleryComponent
import com.motorola.camera.ui.controls_2020.capturebar.shutter.CaptureBarShutterTouchHandler
import com.motorola.camera.ui.controls_2020.capturebar.shutter.ShutterEventAction
import com.motorola.camera.ui.controls_2020.capturebar.shutter.ShutterEventAction.EventType
import com.motorola.camera.ui.controls_2020.controlbar.ControlBarViewModel
import com.motorola.camera.ui.controls_2020.settings.activity.SettingsActivity
import com.motorola.camera.ui.controls_2020.settings.preferences.UpdateModelAlertClickListener as UpdateModelDialogAction
import com.motorola.camera.ui.controls_2020.settings.preferences.UpdateModelSwitchComponent
import com.motorola.camera.ui.controls_2020.tutorial.TutorialModeConfig
import com.motorola.camera.ui.controls_2020.tutorial.adapter.TutorialModeAdapter
import com.motorola.camera.ui.controls_2020.tutorial.component.TutorialModeComponent
import com.motorola.camera.ui.uicomponents.ToastUIComponent.Align
import com.motorola.camera.ui.uicomponents.ToastUIComponent.ToastFeatureBuilder
import com.motorola.camera3.R

import java.io.IOException
import java.net.UnknownServiceException
import java.util.EnumMap
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch

import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.IntRef

// Runs one of several actions, chosen by classId, on the three captured arguments.
public class DispatchRunnable : Runnable {
    @JvmField
    public val classId: Int

    /**
     * Inputs for the chosen branch, stored untyped and cast inside run(). Their meaning differs
     * per classId. For example, arg0 is the CameraFsm for branches 8 to 10 but the BooleanRef flag
     * for the default branch.
     */
    @JvmField
    public val arg0: Any?

    @JvmField
    public val arg1: Any?

    @JvmField
    public val arg2: Any?

    public constructor(classId: Int, arg0: Any?, arg1: Any?, arg2: Any?) {
        // This is the general constructor. The caller must pair classId with arguments of the
        // types that branch casts them to, or run() throws ClassCastException when it executes.
        this.classId = classId
        this.arg0 = arg0
        this.arg1 = arg1
        this.arg2 = arg2
    }

    /**
     * Tutorial constructor that fixes classId to 19. The slot order differs from the parameter
     * order: screens go to arg2, the component to arg0 and the start index to arg1, which is the
     * layout branch 19 reads.
     */
    public constructor(screens: List<*>?, component: TutorialModeComponent?, index: IntRef?) {
        classId = 19
        arg2 = screens
        arg0 = component
        arg1 = index
    }

    /**
     * Hands one capture's job off for further processing, with arg0 a BgJobHolder, arg1 its
     * SequenceIdentifier and arg2 its TaskId. Holders flagged as foreground service go to
     * CameraForegroundProcessingService through an Intent. Others are saved to a URI and sent as a
     * PROCESS_JOB_IMAGE message to the bound job service. Both paths first claim the pending entry
     * and raise the shared job count. They then report the outcome through
     * notifyTransferJobStatus, and finally drop the pending entry and run any stored
     * cancel-complete callback.
     */
    private fun transferJob() {
        val holder = arg0 as BgJobHolder
        val identifier = arg1 as SequenceIdentifier
        val id = arg2 as TaskId
        if (holder.mIsForegroundService) {
            val service = BgJobLazyLoader.INSTANCE
            @Suppress("UNCHECKED_CAST")
            val pendingTransferJobs = service.mPendingTransferJobs as HashMap<Int, Any?>
            // This is the claiming step. A missing entry, or one already set to null, makes this
            // return at once. Otherwise writing null marks the entry claimed, so a second run for
            // the same seq ID returns here.
            synchronized(pendingTransferJobs) {
                if (pendingTransferJobs.get(identifier.mSeqId) == null) {
                    return
                }
                pendingTransferJobs.put(identifier.mSeqId, null)
            }
            val seqId: Long = identifier.mSeqId.toLong()
            // The ref count and the transfer list are guarded by the service's own monitor,
            // separate from the pending-jobs lock held just above.
            synchronized(service) {
                service.mJobRefCount++
                service.mTransferJmsList.add(seqId)
            }
            val applicationContext = CameraApp.sInstance.applicationContext
            val intent = Intent().setClass(applicationContext, CameraForegroundProcessingService::class.java)
                .putExtra("CameraForegroundProcessingService.EXTRA_ALGO_CONTEXT", holder.mAlgoContext)
                .putExtra("CameraForegroundProcessingService.EXTRA_TASK_ID", id)
            // The media data and transfer data are put in shared structures keyed by the job
            // number rather than in the Intent. The Intent carries only the algo context and the
            // TaskId.
            try {
                val jobNum: Long = id.jobNum
                val mediaData: CapturedImageMediaData? = holder.mMediaData
                SaveImageLazyLoader.INSTANCE.mForegroundProcessingMediaDataMap.put(jobNum.toInt(), mediaData)
                PostProcTransferData.savePostProcTransferDataForForegroundProcessing(id.jobNum, holder.mTransferData)
                val processingCameraData: CameraData? = SaveImageService.getProcessingCameraData(identifier)
                if (processingCameraData != null) {
                    // Sets the USE_EXTENDED_TIMEOUT flag on the capture's processing bundle only
                    // when processing data is registered for this identifier.
                    processingCameraData.mBundle.putBoolean("USE_EXTENDED_TIMEOUT", true)
                }
                // The holder drops its reference once the media data sits in the
                // foreground-processing map under the job number.
                holder.mMediaData = null
                // Success is reported only when startForegroundService returns a component name. A
                // null return reports nothing, and the claimed entry is still removed below.
                if (applicationContext.startForegroundService(intent) != null) {
                    BgJobTransferService.notifyTransferJobStatus(identifier.mSeqId.toLong(), true, null)
                }
            } catch (e: RuntimeException) {
                // Only SecurityException and ForegroundServiceStartNotAllowedException become a
                // failure report, with the exception's simple class name in ERROR_TYPE and its
                // message in ERROR_MSG. Any other RuntimeException is rethrown.
                if (e !is SecurityException && e !is ForegroundServiceStartNotAllowedException) {
                    throw e
                }
                Log.e("BgJobTransferService", "transferToForegroundProcessing exception for seq ID" + identifier, e)
                val bundle = Bundle()
                bundle.putString("ERROR_TYPE", e.javaClass.simpleName)
                bundle.putString("ERROR_MSG", e.message)
                BgJobTransferService.notifyTransferJobStatus(identifier.mSeqId.toLong(), false, bundle)
            }
            // Reached after both success and a handled failure. Under the pending-jobs lock, it
            // removes the claimed entry, then runs and clears any cancel-complete callback stored
            // on the service, so that callback runs once.
            synchronized(pendingTransferJobs) {
                pendingTransferJobs.remove(identifier.mSeqId)
                val pendingCancelCompleteRunnable: Runnable? = service.mPendingCancelCompleteRunnable
                if (pendingCancelCompleteRunnable != null) {
                    pendingCancelCompleteRunnable.run()
                    service.mPendingCancelCompleteRunnable = null
                }
            }
        } else {
            val service = BgJobLazyLoader.INSTANCE
            @Suppress("UNCHECKED_CAST")
            val pendingTransferJobs = service.mPendingTransferJobs as HashMap<Int, Any?>
            // On the background-process path the claim, save, bind and send steps share one try.
            // Any of the caught exception types, from any step, ends in the same failure report
            // and cleanup.
            try {
                synchronized(pendingTransferJobs) {
                    if (pendingTransferJobs.get(identifier.mSeqId) == null) {
                        return
                    }
                    pendingTransferJobs.put(identifier.mSeqId, null)
                }
                val seqId: Long = identifier.mSeqId.toLong()
                synchronized(service) {
                    service.mJobRefCount++
                    service.mTransferJmsList.add(seqId)
                }
                val applicationContext = CameraApp.sInstance.applicationContext
                val jmsInterface: JmsServiceInterface = CameraApp.sInstance.jmsInterface
                // The capture's media data is saved under the numeric seq ID. The string form of
                // the returned URI is what the job message carries.
                val uri: Uri = BgJobTransferService.saveCaptureData(applicationContext, holder.mMediaData,
                    identifier.mSeqId.toLong())
                // Binds synchronously only when not already bound, then checks again. If it is
                // still unbound, UnknownServiceException is thrown; since it is an IOException, it
                // ends in the failure handling below.
                if (!jmsInterface.isServiceBounded()) {
                    jmsInterface.startAndBindJMSSync()
                }
                if (!jmsInterface.isServiceBounded()) {
                    throw UnknownServiceException("Unable to send JMS message (transferToJMS) ")
                }
                // The getPid and setPriority calls are best effort. A RemoteException from either
                // is only logged, and the transfer goes on.
                try {
                    jmsInterface.mBgService.getPid()
                } catch (e: RemoteException) {
                    Log.e("BgJobTransferService", "Process Manager Service getPid exception: ", e)
                }
                try {
                    val priority = Priority.DEFAULT
                    jmsInterface.mBgService.setPriority(jmsInterface.mBgServiceClientId, priority)
                } catch (e: RemoteException) {
                    Log.e("BgJobTransferService", "Process Manager Service setPriority exception: ", e)
                }
                val msg: String = MsgProcessJobImage.createMsg(uri.toString(), holder.mAlgoContext)
                // code stays null when mBgService is null. That case is turned into
                // IllegalStateException below, so it takes the same failure route as a rejected
                // job.
                val code: ReturnCode?
                if (jmsInterface.mBgService != null) {
                    // The processing record gets the task id and is added to the background
                    // records before the message is sent, so it is registered even when processMsg
                    // then reports failure.
                    val processingCameraData: CameraData? = SaveImageService.getProcessingCameraData(identifier)
                    if (processingCameraData != null) {
                        processingCameraData.mBundle.putParcelable("task_id", id)
                        SaveImageService.addBgRecord(processingCameraData)
                    }
                    val msgIntf: IBgMsgIntf = jmsInterface.mBgService.msgIntf()
                    code = msgIntf.processMsg(1, ReturnCode.OK, id, MsgType.PROCESS_JOB_IMAGE, msg)
                } else {
                    code = null
                }
                if (code == null) {
                    Log.e("BgJobTransferService", "JobMgrService is null. Probably killed by lowmemorykiller")
                    throw IllegalStateException("Jms is null")
                }
                // Any return code other than ReturnCode.OK counts as a failed hand-off.
                if (code != ReturnCode.OK) {
                    Log.e("BgJobTransferService", "Jms Can not process Job")
                    throw IllegalStateException("Jms can not process Job")
                }
                // The watchdog is reset only after the job service has accepted the job.
                service.mJobMgrServiceWatchDog.reset()
            } catch (e: Exception) {
                // RemoteException, IllegalStateException, IOException (including
                // UnknownServiceException) and NullPointerException become a failure report. Every
                // other exception is rethrown.
                if (e !is RemoteException && e !is IllegalStateException && e !is IOException
                        && e !is NullPointerException) {
                    throw e
                }
                Log.e("BgJobTransferService", "Process Manager Service processJob exception: for seq ID" + identifier, e)
                val bundle = Bundle()
                bundle.putString("ERROR_TYPE", e.javaClass.simpleName)
                bundle.putString("ERROR_MSG", e.message)
                // On failure, the processing record and its thumbnail are removed through a
                // SaveImageRemoveTask queued on the save service. The task gets the record id and
                // THUMB_PATH read at this moment.
                val processingCameraData: CameraData? = SaveImageService.getProcessingCameraData(identifier)
                if (processingCameraData != null) {
                    val cameraDataId: Long = processingCameraData.id
                    val thumbPath: String? = processingCameraData.mBundle.getString("THUMB_PATH")
                    val saveImageService = SaveImageLazyLoader.INSTANCE
                    saveImageService.addSaveRunnable(SaveImageRemoveTask(saveImageService, cameraDataId, thumbPath))
                }
                BgJobTransferService.notifyTransferJobStatus(identifier.mSeqId.toLong(), false, bundle)
            }
            // This is the same cleanup as the foreground path. It drops the claimed entry and runs
            // any stored cancel-complete callback once, under the pending-jobs lock.
            synchronized(pendingTransferJobs) {
                pendingTransferJobs.remove(identifier.mSeqId)
                val pendingCancelCompleteRunnable: Runnable? = service.mPendingCancelCompleteRunnable
                if (pendingCancelCompleteRunnable != null) {
                    pendingCancelCompleteRunnable.run()
                    service.mPendingCancelCompleteRunnable = null
                }
            }
        }
    }

    /**
     * Dispatches on classId. Each branch casts arg0 to arg2 to its own types, so the instance must
     * have been built with matching arguments.
     */
    public override fun run() {
        when (classId) {
            // Initialises the camera FSM, with arg0 the CameraFsm and arg2 the ChangeEvent that
            // collects built states. The states, listeners, bundles and sub-state-machine maps are
            // replaced with fresh instances, so running this again discards anything registered
            // earlier.
            8 -> {
                val fsm = arg0 as CameraFsm
                val lambda = arg1 as CameraFsm.LoadCallback
                val event = arg2 as ChangeEvent
                val elapsedRealtime = SystemClock.elapsedRealtime()
                val length = Key.values().size
                val cameraFsm: Fsm = fsm.mCameraFsm
                cameraFsm.mStates = HashMap<Any?, Any?>(length)
                cameraFsm.mChangeListenersMap = HashMap<Any?, Any?>()
                val fsmContext = cameraFsm.mFsmContext as FsmContext
                fsmContext.mModeSetupMap = SparseArray<Any?>()
                fsmContext.mSurfaceManager = SurfaceManager()
                fsmContext.mBundles = ConcurrentHashMap<Any, Any>(BundleType.values().size)
                // LinkedHashMap keeps the sub-state-machines in the put order below. MCF_ML is
                // present only when SUPPORT_AI is set, and TORCH_CONTROL only when
                // TorchControlStateMachine.mEnable is set, so a get for either key can return
                // null.
                fsmContext.mSubStateMachineMap = LinkedHashMap<Any?, Any?>(SubStateMachineType.values().size)
                fsmContext.mSubStateMachineMap.put(SubStateMachineType.AUTO_FOCUS, AutoFocusStateMachine())
                fsmContext.mSubStateMachineMap.put(SubStateMachineType.ENV_INFO, EnvInfoStateMachine())
                fsmContext.mSubStateMachineMap.put(SubStateMachineType.EXPOSURE, ExposureStateMachine())
                fsmContext.mSubStateMachineMap.put(SubStateMachineType.MULTISHOT, MultiShotStateMachine())
                fsmContext.mSubStateMachineMap.put(SubStateMachineType.ROI, RoiStateMachine())
                fsmContext.mSubStateMachineMap.put(SubStateMachineType.ZOOM, ZoomStateMachine())
                fsmContext.mSubStateMachineMap.put(SubStateMachineType.FACE_DETECT, FaceDetectStateMachine())
                fsmContext.mSubStateMachineMap.put(SubStateMachineType.MCF, McfStateMachine())
                fsmContext.mSubStateMachineMap.put(SubStateMachineType.AUTO_FOCUS_TRACKING, AutoFocusTrackingStateMachine())
                if (FeaturesUtil.SUPPORT_AI) {
                    fsmContext.mSubStateMachineMap.put(SubStateMachineType.MCF_ML, McfMlStateMachine())
                }
                fsmContext.mSubStateMachineMap.put(SubStateMachineType.MULTI_CAMERA, MultiCameraStateMachine())
                if (TorchControlStateMachine.mEnable) {
                    fsmContext.mSubStateMachineMap.put(SubStateMachineType.TORCH_CONTROL, TorchControlStateMachine())
                }
                // Every BundleType receives its own empty Bundle here, so the bundles map has an
                // entry for each type before any state runs.
                for (type in BundleType.values()) {
                    fsmContext.mBundles.put(type, Bundle())
                }
                // Every state group is built against the same ChangeEvent. Its mFsmContext is read
                // afterwards as a map from Key to iCameraState.
                event.buildState(Main())
                event.buildState(ErrorState())
                event.buildState(CameraInit())
                event.buildState(CameraModeSwitch())
                event.buildState(SingleShotStates())
                event.buildState(Zoom())
                event.buildState(SettingsStates())
                event.buildState(FirstUseStates())
                event.buildState(SecondUseStates())
                event.buildState(MultiShotStates())
                event.buildState(RoiStates())
                event.buildState(ExposureStates())
                event.buildState(PhotoStates())
                event.buildState(ProPhotoStates())
                event.buildState(VideoStates())
                event.buildState(PanoStates())
                event.buildState(PanoShotStates())
                event.buildState(WideSelfieStates())
                event.buildState(WideSelfieShotStates())
                event.buildState(ControlPanelStates())
                event.buildState(HistoryState())
                event.buildState(AlwaysAwareStates())
                event.buildState(SmartCameraStates())
                event.buildState(CinemagraphModeStates())
                event.buildState(GalleryStates())
                event.buildState(BokehStates())
                event.buildState(OnlineHelpStates())
                event.buildState(SceneDetectionStates())
                event.buildState(SpotColorState())
                event.buildState(AutoFocusTrackingStates())
                // All built groups are first placed in an EnumMap keyed by Key. Only RESET and
                // then MODE are taken out and configured now. The rest stay in mDelayStates
                // unconfigured.
                fsm.mDelayStates = EnumMap<Key, Any?>(Key::class.java)
                @Suppress("UNCHECKED_CAST")
                fsm.mDelayStates.putAll(event.mFsmContext as Map<Key, iCameraState>)
                val resetState = fsm.mDelayStates.remove(Key.RESET) as iCameraState?
                if (resetState != null) {
                    // The group is configured into a fresh ChangeEvent. Every CameraState it
                    // collects in mState is then added to the FSM.
                    val resetEvent = ChangeEvent(null)
                    resetState.configure(resetEvent)
                    @Suppress("UNCHECKED_CAST")
                    for (cameraState in resetEvent.mState as Set<CameraState>) {
                        cameraFsm.addState(cameraState)
                    }
                }
                val modeState = fsm.mDelayStates.remove(Key.MODE) as iCameraState?
                if (modeState != null) {
                    val modeEvent = ChangeEvent(null)
                    modeState.configure(modeEvent)
                    @Suppress("UNCHECKED_CAST")
                    for (cameraState in modeEvent.mState as Set<CameraState>) {
                        cameraFsm.addState(cameraState)
                    }
                }
                // The auto-advance trigger is set last, once the RESET and MODE states are in the
                // FSM.
                cameraFsm.mAutoTransEvent = Trigger(Event.AUTO_ADVANCE)
                // Under KPI_DEBUG, logs the elapsed init time in milliseconds. For example, a
                // start of 1200 and an end of 1245 logs 45.
                if (Util.KPI_DEBUG) {
                    Log.d("CameraFsm", "fsm init dur:" + (SystemClock.elapsedRealtime() - elapsedRealtime))
                }
            }
            // Handles one trigger for a waiting caller. The latch in arg2 is counted down only
            // after the result is stored in trigger.mResult, so a thread returning from await can
            // read it. Holding the CameraFsm monitor keeps handleEvent calls made through this
            // branch from overlapping.
            9 -> {
                val fsm = arg0 as CameraFsm
                val trigger = arg1 as Trigger
                val latch = arg2 as CountDownLatch
                synchronized(fsm) {
                    trigger.mResult = fsm.mCameraFsm.handleEvent(trigger, trigger.mData)
                }
                latch.countDown()
            }
            // Unregisters one listener from each given key. Keys with no entry in the listener map
            // are skipped, and a key mapped to null makes requireNonNull throw.
            10 -> {
                val fsm = arg0 as CameraFsm
                val listener = arg1 as StateChangeListener?
                val keys = arg2 as Collection<*>
                val cameraFsm: Fsm = fsm.mCameraFsm
                @Suppress("UNCHECKED_CAST")
                val changeListenersMap = cameraFsm.mChangeListenersMap as Map<Any?, *>
                for (key in keys) {
                    if (changeListenersMap.containsKey(key)) {
                        @Suppress("UNCHECKED_CAST")
                        val listeners = Objects.requireNonNull(changeListenersMap.get(key)) as MutableSet<Any?>
                        listeners.remove(listener)
                    }
                }
            }
            // Reports a failed MCF capture. It clears SEQ_ID and sets MCF_PROCESSING to false
            // first. It then puts arg2's identifier, which may be null, back into the SINGLE_SHOT
            // bundle that rides along with the CAPTURE_FAILED trigger.
            11 -> {
                val runnable: CameraRunnable = arg0 as McfCaptureRequestRunnable
                val holder = arg1 as McfJobHolder
                val identifier = arg2 as SequenceIdentifier?
                val type = BundleType.SINGLE_SHOT
                runnable.mFsmContext.getBundle(type).remove("SEQ_ID")
                runnable.mFsmContext.getBundle(BundleType.SESSION).putBoolean("MCF_PROCESSING", false)
                // A successful removal of the in-progress image marks the backup as saved. The
                // flag is then read back, so a flag set earlier also counts as saved.
                if (SaveImageService.removeImageProcessing(holder.mRootRecord)) {
                    holder.mRootRecord.mBackupImageSaved = true
                }
                val backupImageSaved = holder.mRootRecord.mBackupImageSaved
                val align = Align.CENTER
                // Without a saved backup, the user sees the capture_failure toast. With one, a
                // backup-saved toast appears only under STABILITY_DEBUG. Both toasts are centred
                // and ignore visibility rules.
                if (!backupImageSaved) {
                    val notifier = Notifier.sNotifier
                    val toastType = TYPE.SHOW_TOAST
                    val builder = ToastFeatureBuilder(R.string.capture_failure)
                    builder.mAlignment = align
                    builder.mIgnoreVisibilityRules = true
                    notifier.notify(toastType, builder.build())
                } else if (Util.STABILITY_DEBUG) {
                    val notifier = Notifier.sNotifier
                    val toastType = TYPE.SHOW_TOAST
                    val builder = ToastFeatureBuilder(R.string.capture_failure_backup_saved)
                    builder.mAlignment = align
                    builder.mIgnoreVisibilityRules = true
                    notifier.notify(toastType, builder.build())
                }
                val bundle = runnable.mFsmContext.getBundle(type)
                bundle.putParcelable("SEQ_ID", identifier)
                runnable.mFsmContext.sendTrigger(Trigger(Event.CAPTURE_FAILED, bundle, false))
            }
            // Retries FSM init after an error. The retry happens only while the activity is
            // visible and the active FSM is either absent or the very object identifying this
            // context. A null getter skips the retry and logs a warning.
            12 -> {
                val runnable = arg0 as RetryCheckRunnable
                val context = arg1 as FsmContext
                val bundle = arg2 as Bundle
                var isValid = false
                val getActiveFsmMethod = runnable.mGetActiveFsmMethod
                if (getActiveFsmMethod != null) {
                    val activeFsm = getActiveFsmMethod.invoke()
                    if ((activeFsm == null || activeFsm === context.mIdentifier) && CameraApp.sInstance.mIsActivityVisible) {
                        isValid = true
                    }
                }
                if (isValid) {
                    // The pre-increment stores the new count before INIT is sent. For example,
                    // mRetryCount 2 becomes 3, and 3 is written to error_retry_count.
                    bundle.putInt("error_retry_count", ++runnable.mRetryCount)
                    context.sendTrigger(Trigger(Event.INIT))
                } else {
                    Log.w("RetryCheckRunnable", "Activity or fsm are no longer valid, skip retry")
                }
            }
            13 -> transferJob()
            // Registers a capture's processing image with the media store, using the
            // SaveImageService in arg0 and the ImageCaptureRecord in arg2. If no processing data
            // is registered for the record's seq ID yet, only a warning is logged.
            14 -> {
                val service = arg0 as SaveImageService
                val record = arg2 as ImageCaptureRecord
                val processingCameraData: CameraData? = SaveImageService.getProcessingCameraData(record.mSeqId)
                if (processingCameraData == null) {
                    Log.w("SaveImageService", "Image canceled before processing could register!")
                } else {
                    val bundle = processingCameraData.mBundle
                    // The descriptor is created and processingMediaUri is read under mMediaLock.
                    // IOException or IllegalStateException yields null, which leads to the failure
                    // branch. A non-shared media file also yields null.
                    val processingMediaUri: Uri? = synchronized(service.mMediaLock) {
                        try {
                            if (record.mMediaFile.asSharedMediaFile() != null) {
                                StorageUtils.createFileDescriptorWithFallback(record)
                            }
                            val file = record.mMediaFile.asSharedMediaFile()
                            if (file != null) {
                                (file as MediaStoreFile).processingMediaUri
                            } else {
                                null
                            }
                        } catch (e: IOException) {
                            Log.e("SaveImageService", "Failed to create processing media URI", e)
                            null
                        } catch (e: IllegalStateException) {
                            Log.e("SaveImageService", "Failed to create processing media URI", e)
                            null
                        }
                    }
                    // On success, the processing bundle gets the id and URI. Observers of the
                    // matching processing URI are notified, and a SaveImageTask for the data is
                    // posted.
                    if (processingMediaUri != null) {
                        bundle.putLong(ContentUris.parseId(processingMediaUri), "ID")
                        bundle.putParcelable("URI", processingMediaUri)
                        val processingUri = PhotosProvider.getProcessingUri(ContentUris.parseId(processingMediaUri))
                        CameraApp.sInstance.contentResolver.notifyChange(processingUri, null)
                        CameraApp.sInstance.postRunnable(SaveImageTask(processingCameraData, 1))
                        // The keys are copied first, so removing entries inside the loop does not
                        // disturb iteration. Each pending capture whose processing data now has a
                        // URI starts its background job and leaves the pending map. The others
                        // stay in the map.
                        val pendingIdentifiers = ArrayList(ImageCaptureLazyLoader.INSTANCE.mPendingUriMediaData.keys)
                        for (index in pendingIdentifiers.indices) {
                            val identifier = pendingIdentifiers.get(index) as SequenceIdentifier
                            val manager: ImageCaptureManager = ImageCaptureLazyLoader.INSTANCE
                            val mediaData = manager.mPendingUriMediaData.get(identifier) as CapturedImageMediaData?
                            val pendingCameraData: CameraData? = SaveImageService.getProcessingCameraData(identifier)
                            if (pendingCameraData != null && pendingCameraData.uri != null) {
                                ImageCaptureManager.startBackgroundJob(mediaData, identifier)
                                manager.mPendingUriMediaData.remove(identifier)
                            }
                        }
                    } else {
                        // Failure is handled only when the media file is null or not finished. A
                        // finished file with a null processing URI leads to no further action
                        // here.
                        val mediaFile = record.mMediaFile
                        if (mediaFile == null || !mediaFile.isFinished) {
                            Log.e("SaveImageService", "addProcessingImage: failed to insert in MediaStore")
                            val failedCameraData: CameraData? = SaveImageService.getProcessingCameraData(record.mSeqId)
                            val seqId = record.mSeqId.mSeqId
                            var failedMediaData: CapturedImageMediaData? = null
                            // Matches entries on the numeric seq ID rather than on the identifier
                            // object, and takes the first match found.
                            for (entry in (ImageCaptureLazyLoader.INSTANCE.mPendingUriMediaData as Map<*, *>).entries) {
                                if ((entry.key as SequenceIdentifier).mSeqId == seqId) {
                                    failedMediaData = entry.value as CapturedImageMediaData?
                                    break
                                }
                            }
                            bundle.putInt(2, "ERROR_CASE")
                            // The failed-shot notice needs both the processing data and the
                            // pending media data. If either is absent, nothing is notified.
                            if (failedCameraData != null && failedMediaData != null) {
                                SaveImageService.notifyFailedBgShot(record, failedMediaData)
                            }
                        }
                    }
                }
            }
            // Updates the capture-bar thumbnail from arg1's bitmap for arg2's capture, and does
            // nothing while the component is full screen. The bitmap is kept as a large thumbnail
            // only under custom gallery animation or for RAW captures whose key is not yet cached.
            // Otherwise it is recycled here.
            15 -> {
                val component = arg0 as CaptureBarGalleryComponent
                val bitmap = arg1 as Bitmap?
                val cameraData = arg2 as CameraData?
                if (!component.fullScreen) {
                    if (bitmap != null && cameraData != null) {
                        if (Util.setupGalleryWithCustomAnimation() || cameraData.isRaw) {
                            val key: String = PhotosProvider.getLargeKindThumbnailKey(cameraData, true)
                            if (!PhotosProvider.mLargeKindFiles.containsKey(key)) {
                                PhotosProvider.updateLargeKindThumbnail(key, bitmap,
                                    cameraData.mBundle.getInt(-1, "CAPTURE_MODE"), true)
                            } else {
                                bitmap.recycle()
                            }
                        } else {
                            bitmap.recycle()
                        }
                    }
                    // The last-capture query is posted to the UI thread whenever the component is
                    // not full screen, even when the bitmap or the data is null.
                    component.runOnUiThread(Runnable { component.thumbnailChangeController?.queryLastCapture() })
                }
            }
            // Ends a shutter press as cancelled. It runs the CANCEL action mapped for the current
            // shutter state, if there is one, with the event's down and event times plus the
            // handler's press duration and count.
            16 -> {
                val handler = arg0 as CaptureBarShutterTouchHandler
                val event = arg2 as MotionEvent
                val actions = handler.actionMap.get(handler.shutter.shutterState) as Map<*, *>?
                if (actions != null) {
                    val action = actions.get(EventType.CANCEL) as ShutterEventAction?
                    if (action != null) {
                        action.execute(event.downTime, event.eventTime, handler.downDuration,
                            handler.downCount, handler.eventListener)
                    }
                }
                // downEvent is cleared even when no action was mapped, so the handler drops the
                // press in every case.
                handler.downEvent = null
            }
            // Updates the control bar's flash indicator. With auto display flash on, halFlash
            // mirrors whether it is lit. Otherwise nothing changes while capturing. Outside
            // capture, it updates when state is non-null and not 1, or when state is 1 and
            // otherState is 4, and halFlash becomes state == 4. For example, state 4 gives true,
            // state 1 with otherState 4 gives false, and a null state returns.
            17 -> {
                val state = arg0 as Int?
                val model = arg1 as ControlBarViewModel
                val otherState = arg2 as Int?
                val stateChanged = state != null && state != 1
                if (SettingsHelper.isAutoDisplayFlash()) {
                    model.halFlash = SettingsHelper.isAutoDisplayFlashLit()
                } else {
                    if (model.isInCapture || !stateChanged && (otherState == null || 4 != otherState
                            || state == null || 1 != state)) {
                        return
                    }
                    model.halFlash = state != null && state == 4
                }
                // The FLASH auto-setting is written and the items refreshed only when the branch
                // did not return above.
                model.autoSetting.put(SettingsManager.FLASH.mName, model.halFlash)
                model.updateItems()
            }
            // Shows the model-update alert only when the popup's feature is the same object as the
            // component's target feature. A button is added only for a non-zero text resource,
            // with action 0 for positive and 1 for negative.
            18 -> {
                val popupData = arg0 as UpdateModelAlertPopupData?
                val component = arg1 as UpdateModelSwitchComponent
                val activity = arg2 as SettingsActivity
                if (popupData != null && popupData.feature === component.targetFeature) {
                    val builder = MaterialAlertDialogBuilder(activity)
                    val title = popupData.title
                    builder.setTitle(title)
                    val message = popupData.message
                    builder.setMessage(message)
                    val positiveButtonText = popupData.positiveButtonText
                    if (positiveButtonText != 0) {
                        builder.setPositiveButton(positiveButtonText, UpdateModelDialogAction(popupData, 0))
                    }
                    val negativeButtonText = popupData.negativeButtonText
                    if (negativeButtonText != 0) {
                        builder.setNegativeButton(negativeButtonText, UpdateModelDialogAction(popupData, 1))
                    }
                    builder.create().show()
                    // Clearing the target means the same popup data no longer matches afterwards,
                    // so each dialog is shown once per target.
                    component.targetFeature = null
                }
            }
            // Sets up the tutorial pager. An empty screen list removes the component. Otherwise
            // the pager gets an adapter holding the screens and the navbar height. Page changes
            // update the controls, and the pager jumps without animation to the saved index.
            19 -> {
                @Suppress("UNCHECKED_CAST")
                val screens = arg2 as List<TutorialModeConfig>
                val component = arg0 as TutorialModeComponent
                val index = arg1 as IntRef
                if (screens.isEmpty()) {
                    component.remove()
                } else {
                    // The start index is read from the IntRef before any view setup, so later
                    // changes to it do not affect this run.
                    val element = index.element
                    component.inflateViewStub()
                    val viewPager = component.viewPager
                    if (viewPager != null) {
                        val adapter = TutorialModeAdapter()
                        adapter.screenList = screens
                        adapter.navbarHeight = component.navbarHeight
                        viewPager.setAdapter(adapter)
                        viewPager.getChildAt(0).setOverScrollMode(2)
                        val controlDots = component.controlDots
                        if (controlDots != null) {
                            controlDots.attachTo(viewPager)
                        }
                        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() { override fun onPageSelected(position: Int) = component.updateControl(position, screens.size) })
                    }
                    // The controls start at page 0 before the pager jumps to the saved index; both
                    // calls use the full screen count as the total.
                    component.updateControl(0, screens.size)
                    val pager = component.viewPager
                    if (pager != null) {
                        pager.setCurrentItem(element, false)
                    }
                    // A first screen marked as video delays the content fade-in by 300 ms;
                    // otherwise animateShow is posted with no delay. The content starts at alpha 0
                    // while the parent starts at alpha 1.
                    val delay: Long = if ((screens.get(0) as TutorialModeConfig).mIsVideo) 300L else 0L
                    component.mParentView.setVisibility(0)
                    component.mParentView.setAlpha(1.0f)
                    val contentLayout = component.contentLayout
                    if (contentLayout != null) {
                        contentLayout.setVisibility(0)
                        contentLayout.setAlpha(0.0f)
                        contentLayout.postDelayed(Runnable { component.animateShow() }, delay)
                    }
                }
            }
            else -> {
                // Default branch for every classId without its own case. It applies arg2's layout
                // params to the window in arg1 only when arg0's BooleanRef is true.
                val isChanged = arg0 as BooleanRef
                val window = arg1 as Window
                val params = arg2 as WindowManager.LayoutParams?
                if (isChanged.element) {
                    window.setAttributes(params)
                }
            }
        }
    }
}

/**
 * Drops the processing record of a capture whose transfer failed, together with its thumbnail
 * file, on the save thread. A record already gone leaves only the thumbnail to delete.
 */
private class SaveImageRemoveTask(
    private val service: SaveImageService,
    private val cameraDataId: Long,
    private val thumbPath: String?
) : Runnable {
    /**
     * The record is looked up under the records map's lock, but removeCameraData runs after that
     * lock is released. Only the first record with a matching id is removed, and the result of the
     * file delete is not checked.
     */
    override fun run() {
        val cameraData = synchronized(service.mProcessingRecords) {
            service.mProcessingRecords.values.firstOrNull { it.id == cameraDataId }
        }
        if (cameraData != null) {
            service.removeCameraData(cameraData)
        }
        if (thumbPath != null) {
            java.io.File(thumbPath).delete()
        }
    }
}
