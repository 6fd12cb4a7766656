/*
 * Capture callback for still shots whose caseId selects the owner it casts to: 0 is a
 * CaptureRequestRunnable, 1 is a wide-selfie capture runnable (failures only) and 2 is a
 * QcfaCaptureImageRunnable (completion only). For case 0, onCaptureStarted registers the frame
 * with ImageCaptureManager and may send the early QCFA completion. onCaptureProgressed requests
 * the post view, may give early shutter feedback, and passes partial results to processForPartial.
 * onCaptureCompleted counts results against mRequestCount, sends completion after the last one and
 * forwards results to the sub state machines. Failures and lost buffers mark the shot complete,
 * drop the capture record where needed, show a toast and call the runnable's failure hooks.
 * mIsQcfaCompleteSent and the shot-timeout map are shared with CaptureRequestRunnable, so early
 * completion and timeouts are not repeated.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Log;
import android.view.Surface;

import com.motorola.camera.device.callables.CaptureRequestListener;
import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Notifier;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.WideSelfieShotStates;
import com.motorola.camera.mcf.McfInstanceIdentifier;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.ui.SettingSoundPlayer;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera3.R;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.Intrinsics;

public final class ShotCaptureListener extends CaptureRequestListener {
    public final int caseId;
    /**
     * Held as Object and cast per case, so a wrong owner type fails only when a callback arrives.
     */
    public final Object owner;

    public ShotCaptureListener(Object owner, int caseId) {
        this.caseId = caseId;
        this.owner = owner;
    }

    @Override
    public final void onCaptureCompleted(CaptureRequest request, TotalCaptureResult result) {
        int caseId = this.caseId;
        Object owner = this.owner;
        switch (caseId) {
            case 0:
                Long timestamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
                CaptureRequestListener.dumpCapture(request, result);
                CaptureRequestRunnable captureRequestRunnable = (CaptureRequestRunnable) owner;
                // mIsComplete turns true only on the result that brings the count to
                // mRequestCount; for example, the third result of a three-request burst.
                captureRequestRunnable.mRequestsCompleted++;
                if (captureRequestRunnable.mRequestsCompleted == captureRequestRunnable.mRequestCount) {
                    captureRequestRunnable.mIsComplete = true;
                }
                // When ImageCaptureManager accepts the result, completion is sent after the last
                // request. Early-release QCFA shots carry the sequence id. For SW/HW QCFA shots
                // the case 1 timeout is cancelled so it can't send completion again. Every
                // accepted result, last or not, is forwarded to the sub state machines; a rejected
                // one raises ERROR instead.
                if (ImageCaptureManager.onCaptureCompleted(captureRequestRunnable.mCameraId, request, result)) {
                    if (captureRequestRunnable.mIsComplete) {
                        SequenceIdentifier seqId = (SequenceIdentifier) request.getTag();
                        if (captureRequestRunnable.isQcfaEarlierShot()) {
                            captureRequestRunnable.sendComplete(seqId);
                        } else {
                            captureRequestRunnable.sendComplete();
                        }
                        if (SettingsHelper.isSwHwQcfaShot(captureRequestRunnable.mFsmContext)) {
                            CaptureRequestRunnable.removeShotTimeoutCallback(captureRequestRunnable.mFsmContext, seqId.mSeqId);
                        }
                    }
                    captureRequestRunnable.processForChanges(result);
                    return;
                }
                captureRequestRunnable.mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, captureRequestRunnable.mState, false));
                return;
            case 2:
                ((QcfaCaptureImageRunnable) owner).mFsmContext.sendTrigger(new Trigger(Trigger.Event.QCFA_SHOT_COMPLETE));
                return;
            default:
                return;
        }
    }

    @Override
    public final void onCaptureFailed(CaptureRequest request, CaptureFailure failure) {
        boolean notifyFailure;
        int caseId = this.caseId;
        switch (caseId) {
            case 0:
                ((CaptureRequestRunnable) this.owner).mIsComplete = true;
                // Reason 0 is camera2's REASON_ERROR. A flushed failure skips record removal and
                // the toast but still reaches the captureFailed() hook.
                if (failure.getReason() == 0) {
                    Class<ImageCaptureManager> lockClass = ImageCaptureManager.class;
                    // Under the ImageCaptureManager class lock, the record is kept only for a
                    // SW-JPEG-only capture that already has an exif holder; any other record is
                    // removed and its processing cancelled. A null tag or a NoSuchElementException
                    // counts as a failure to report.
                    synchronized (lockClass) {
                        SequenceIdentifier seqId = (SequenceIdentifier) request.getTag();
                        if (seqId != null) {
                            try {
                                ImageCaptureRecord record = (ImageCaptureRecord) ImageCaptureManager.LazyLoader.INSTANCE.mCaptureRecordMap.get(seqId);
                                if (record == null || !record.mSwJpegOnly || record.mExifCaptureHolder == null) {
                                    Log.e("ImageCaptureManager", "onCaptureFailed, removing capture record for " + seqId);
                                    SaveImageService.removeImageProcessing(ImageCaptureManager.removeCaptureRecord(seqId));
                                    notifyFailure = true;
                                } else {
                                    Log.w("ImageCaptureManager", "onCaptureFailed, ignoring failure for " + seqId + ". SW Jpeg capture with exif jpeg holder");
                                    notifyFailure = false;
                                }
                            } catch (NoSuchElementException e) {
                                notifyFailure = true;
                            }
                        } else {
                            notifyFailure = true;
                        }
                    }
                    if (notifyFailure) {
                        ((CaptureRequestRunnable) this.owner).sendComplete((SequenceIdentifier) request.getTag());
                        Notifier notifier = Notifier.sNotifier;
                        Notifier.TYPE type = Notifier.TYPE.SHOW_TOAST;
                        ToastUIComponent.ToastFeatureBuilder toastFeatureBuilder = new ToastUIComponent.ToastFeatureBuilder(R.string.capture_failure);
                        toastFeatureBuilder.mToastStyle = 4;
                        toastFeatureBuilder.mIgnoreVisibilityRules = true;
                        notifier.notify(type, toastFeatureBuilder.build());
                    }
                    CaptureRequestRunnable captureRequestRunnable = (CaptureRequestRunnable) this.owner;
                    // Cancels any case 0 shot timeout for this request.
                    captureRequestRunnable.processForFailures(captureRequestRunnable.getCameraId(), request);
                }
                ((CaptureRequestRunnable) this.owner).captureFailed();
                return;
            case 1:
                // For the wide-selfie owner any failure, flushed or not, raises ERROR.
                WideSelfieShotStates.WideSelfieCaptureRunnable wideSelfieCaptureRunnable = (WideSelfieShotStates.WideSelfieCaptureRunnable) this.owner;
                wideSelfieCaptureRunnable.mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, wideSelfieCaptureRunnable.mState, false));
                return;
            default:
                return;
        }
    }

    @Override
    public final void onCaptureProgressed(CaptureRequest request, CaptureResult result) {
        boolean showPostView;
        switch (this.caseId) {
            case 0:
                // The post view is requested unless flash is expected, auto night vision uses its
                // slow-capture UI, or the portrait shutter animation is supported.
                if (!SceneModeManager.isFlashExpected() && ((!SettingsHelper.isAutoNVMode() || !AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.AUTO_NV_SLOW_CAPTURE_UI)) && !SettingsHelper.supportShutterAnimationUIForPortraitMode())) {
                    showPostView = true;
                } else {
                    showPostView = false;
                }
                if (showPostView) {
                    ImageCaptureManager.requestPostView(request, 0);
                }
                CaptureRequestRunnable captureRequestRunnable = (CaptureRequestRunnable) this.owner;
                // Early shutter feedback for an early-release QCFA shot while its completion is
                // not yet marked as sent. The case 0 timeout is cancelled first so
                // ShotTimeoutRunnable doesn't play the shutter a second time, and SHUTTER_PLAYED
                // records that it played.
                if (captureRequestRunnable.isQcfaEarlierShot() && !captureRequestRunnable.mIsQcfaCompleteSent) {
                    if (SettingsHelper.isQcfaSingleSessionEarlierTimeout()) {
                        CaptureRequestRunnable.removeShotTimeoutCallback(captureRequestRunnable.mFsmContext,
                                ((SequenceIdentifier) request.getTag()).mSeqId);
                    }
                    Notifier.sNotifier.postNotify(Notifier.TYPE.SHUTTER, null);
                    SettingSoundPlayer.play(null, SettingSoundPlayer.Sound.SHUTTER_CLICK);
                    CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.SHOT_TO_SHOT_UI_O);
                    captureRequestRunnable.mFsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT).putBoolean("SHUTTER_PLAYED", true);
                }
                // Every partial result is passed on, so MFNR early completion can happen before
                // the final result.
                captureRequestRunnable.processForPartial(result, captureRequestRunnable.mCameraId);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onCaptureSequenceAborted() {
    }

    @Override
    public final void onCaptureSequenceCompleted() {
        switch (this.caseId) {
            case 0:
                return;
            default:
                return;
        }
    }

    @Override
    public final void onCaptureStarted(CaptureRequest request, long timestamp) {
        int caseId = this.caseId;
        Object owner = this.owner;
        switch (caseId) {
            case 0:
                CaptureRequestRunnable captureRequestRunnable = (CaptureRequestRunnable) owner;
                // A rejected start raises ERROR, but the rest of this method still runs.
                if (!ImageCaptureManager.onCaptureStarted(captureRequestRunnable.mCameraId, request, timestamp)) {
                    captureRequestRunnable.mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, captureRequestRunnable.mState, false));
                }
                // For an early-release QCFA shot, completion is sent at capture start, not at the
                // final result, and marked as sent so it happens only once per shot.
                if (captureRequestRunnable.isQcfaEarlierShot() && !captureRequestRunnable.mIsQcfaCompleteSent) {
                    SequenceIdentifier seqId = (SequenceIdentifier) request.getTag();
                    if (SettingsHelper.isQcfaSingleSessionEarlierTimeout()) {
                        CaptureRequestRunnable.removeShotTimeoutCallback(captureRequestRunnable.mFsmContext,
                                seqId.mSeqId);
                    }
                    captureRequestRunnable.sendComplete(seqId);
                    captureRequestRunnable.mIsQcfaCompleteSent = true;
                }
                captureRequestRunnable.processForStarted(request);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onCaptureBufferLost(CaptureRequest request, Surface target, long frameNumber) {
        switch (this.caseId) {
            case 0:
                CaptureRequestRunnable captureRequestRunnable = (CaptureRequestRunnable) this.owner;
                SurfaceManager surfaceManager = captureRequestRunnable.mFsmContext.mSurfaceManager;
                Map.Entry targetEntry = null;
                // Finds the lost target by comparing each weak reference's referent with it; if
                // none matches, the key is null and the loss is treated as a non-preview buffer.
                Iterator it = surfaceManager.surfaceMap.entrySet().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    Map.Entry next = (Map.Entry) it.next();
                    if (Intrinsics.areEqual(((WeakReference) next.getValue()).get(), target)) {
                        targetEntry = next;
                        break;
                    }
                }
                SurfaceManager.SurfaceKey surfaceKey = targetEntry != null ? (SurfaceManager.SurfaceKey) targetEntry.getKey() : null;
                // Lost preview buffers are not treated as a capture failure
                if (surfaceKey != null && surfaceKey.surfaceType == SurfaceManager.SurfaceType.PREVIEW) {
                    return;
                }
                SequenceIdentifier seqId = (SequenceIdentifier) request.getTag();
                // Outside long exposure, and except for MTK video snapshots, a lost buffer ends
                // the shot. The toast is skipped only during a same-facing switch while video is
                // recording, and the failure hook cancels any QCFA timeout.
                if (!SettingsHelper.isLongExposureCapture()) {
                    if (!Util.isHardwareMtk() || seqId == null || seqId.mShotType != ShotType.VIDEO_SNAPSHOT) {
                        captureRequestRunnable.mIsComplete = true;
                        if (captureRequestRunnable.isQcfaEarlierShot()) {
                            captureRequestRunnable.sendComplete(seqId);
                        } else {
                            captureRequestRunnable.sendComplete();
                        }
                        if (!CameraModeSwitch.isUseCase(captureRequestRunnable.mFsmContext, UseCase.SAME_FACING_SWITCH)
                                || !SettingsHelper.isVideoRecording(captureRequestRunnable.mFsmContext)) {
                            Notifier sNotifier = Notifier.sNotifier;
                            Notifier.TYPE type = Notifier.TYPE.SHOW_TOAST;
                            ToastUIComponent.ToastFeatureBuilder toastFeatureBuilder = new ToastUIComponent.ToastFeatureBuilder(R.string.capture_failure);
                            toastFeatureBuilder.mToastStyle = 4;
                            toastFeatureBuilder.mIgnoreVisibilityRules = true;
                            sNotifier.notify(type, toastFeatureBuilder.build());
                        }
                        captureRequestRunnable.processForFailures(captureRequestRunnable.getCameraId(), request);
                    }
                }
                // The lost-buffer hook always runs; the MCF job id is passed on only when the tag
                // has an MCF instance id.
                captureRequestRunnable.captureBufferLost();
                if (seqId != null) {
                    McfInstanceIdentifier instanceId = seqId.mMcfInstanceId;
                    if (instanceId != null) {
                        captureRequestRunnable.processCaptureBufferLost(instanceId.mJobId);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }
}
