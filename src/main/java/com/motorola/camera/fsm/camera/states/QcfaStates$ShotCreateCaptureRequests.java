package com.motorola.camera.fsm.camera.states;

import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.util.Log;

import com.airbnb.lottie.L$$ExternalSyntheticOutline0;
import com.motorola.camera.Notifier;
import com.motorola.camera.Notifier$TYPE;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.CameraService$LazyLoader;
import com.motorola.camera.device.callables.AbortCapturesListener;
import com.motorola.camera.device.callables.AbortCapturesRequestCallable;
import com.motorola.camera.device.callables.CameraListener;
import com.motorola.camera.device.callables.StopRepeatingListener;
import com.motorola.camera.fsm.RequestBuilders;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.Trigger$Event;
import com.motorola.camera.fsm.camera.modes.PhotoMode$$ExternalSyntheticOutline0;
import com.motorola.camera.fsm.camera.modes.RequestBuilderHelper;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.saving.ImageCaptureManager$LazyLoader;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.uicomponents.ToastUIComponent$ToastFeatureBuilder;
import com.motorola.camera3.R;

import java.util.ArrayList;

/**
 * One class holding several runnables, chosen by classId: 0 creates the capture requests, 1 stops
 * repeating, 2 aborts captures, 3 sends the end-of-stream capture, 4 captures from builder 1.
 */
public final class QcfaStates$ShotCreateCaptureRequests extends CameraRunnable implements StopRepeatingListener, CameraListener, AbortCapturesListener {
    // selects which of the merged runnables this instance acts as
    public int classId;

    public QcfaStates$ShotCreateCaptureRequests() {
        this(0);
    }

    @Override
    public void run(final StateKey state, final FsmContext fsm, final Object obj) {
        switch (classId) {
            case 0:
                super.run(state, fsm, obj);
                ArrayList<CaptureRequest.Builder> createCaptureRequests = fsm.getModeSetup().createCaptureRequests(fsm, true);
                if (SettingsHelper.isQcfaSession(2)) {
                    // In a QCFA session the reprocess path takes over, and the built requests are
                    // not handed to the camera service.
                    mFsmContext.sendTrigger(new Trigger(Trigger$Event.QCFA_CREATE_REPROC_REQUEST));
                } else {
                    CameraService.createCaptureRequests(SettingsManager.getCurrentCameraId(), createCaptureRequests, this, fsm.mHandler);
                }
                // Runs on both branches, so the streaming set is always reset to all preview
                // requests.
                fsm.getModeSetup().setStreamingRequests(RequestBuilders.ALL_PREVIEW_REQUESTS);
                return;
            case 1:
                super.run(state, fsm, obj);
                String currentCameraId = SettingsManager.getCurrentCameraId();
                CaptureRequest.Builder builder = fsm.getModeSetup().getBuilder(3);
                Byte trueByte = RequestBuilderHelper.TRUE_BYTE;
                // Writes 0 to the DISABLE_UW_DC key before repeating is stopped.
                CustomKeyHelper.DISABLE_UW_DC_KEY.setValue(currentCameraId, builder, (byte) 0);
                if (MultiShotStates.mMtkCshotSupport && MultiShotStates.mMtkSpeedUpSupported) {
                    CustomKeyHelper.CS_KEY_CAPTURE_REQUEST_KEY.setValue(currentCameraId, builder, new int[]{0});
                }
                // This instance is both the stop listener and the error listener; completion
                // arrives as STOP_COMPLETE.
                CameraService.stopRepeatingRequest(currentCameraId, this, this, fsm.mHandler);
                CameraService.getCameraStateManager().setPreviewStatus(currentCameraId, 2);
                return;
            case 2:
                super.run(state, fsm, obj);
                String currentCameraId2 = SettingsManager.getCurrentCameraId();
                Handler handler = fsm.mHandler;
                CameraService$LazyLoader.INSTANCE.addCallable(new AbortCapturesRequestCallable(currentCameraId2, this, this, handler));
                return;
            case 3:
                super.run(state, fsm, obj);
                if (SettingsHelper.isVstabEnableAndSupport()) {
                    boolean hardwareQCom = Util.isHardwareQCom();
                    boolean endOfStreamSupported = false;
                    if (hardwareQCom) {
                        Integer endOfStreamSupport = (Integer) SettingsManager.getCameraCharacteristic(CustomKeyHelper.QC_END_OF_STREAM_SUPPORT_KEY);
                        // Supported only when the characteristic is present and equals 1; null
                        // counts as unsupported.
                        if (!(endOfStreamSupport == null || endOfStreamSupport.intValue() != 1)) {
                            endOfStreamSupported = true;
                        }
                    }
                    if (endOfStreamSupported) {
                        String currentCameraId3 = SettingsManager.getCurrentCameraId();
                        CaptureRequest.Builder builder2 = mFsmContext.getModeSetup().getBuilder(5);
                        Byte trueByte2 = RequestBuilderHelper.TRUE_BYTE;
                        CustomKeyHelper.QC_END_OF_STREAM_KEY.setValue(currentCameraId3, builder2, 1);
                        // The end-of-stream capture is sent only on QCom hardware with video
                        // stabilisation on; otherwise this branch does nothing.
                        CameraService.capture(currentCameraId3, builder2.build(), this, null, fsm.mHandler, true);
                        return;
                    }
                    return;
                }
                return;
            default:
                super.run(state, fsm, obj);
                String currentCameraId4 = SettingsManager.getCurrentCameraId();
                CaptureRequest.Builder builder3 = mFsmContext.getModeSetup().getBuilder(1);
                CameraService.capture(currentCameraId4, builder3.build(), this, null, fsm.mHandler, true);
                return;
        }
    }

    /**
     * Only the request-creation instance reacts; it sets up streaming requests and then reports
     * CREATE_REQUEST_COMPLETE.
     */
    public void onComplete() {
        switch (classId) {
            case 0:
                mFsmContext.getModeSetup().setupStreamingRequests(mFsmContext);
                mFsmContext.sendTrigger(new Trigger(Trigger$Event.CREATE_REQUEST_COMPLETE));
                return;
            default:
                return;
        }
    }

    @Override // com.motorola.camera.device.callables.CameraListener
    public void onComplete(Object result) {
        onComplete();
    }

    @Override
    public void onError(Exception e) {
        switch (classId) {
            case 0:
                mFsmContext.sendTrigger(new Trigger(Trigger$Event.ERROR));
                return;
            case 1:
                // The stop-repeating instance reports the error with its own state; instances 2 to
                // 4 ignore errors.
                mFsmContext.sendTrigger(new Trigger(Trigger$Event.ERROR, mState, false));
                return;
            default:
                return;
        }
    }

    @Override // com.motorola.camera.device.callables.AbortCapturesListener
    public void onAbortCaptures() {
        // Removes the pending record for the aborted sequence under the manager lock; a missing id
        // or record is only logged.
        SequenceIdentifier sequenceIdentifier = (SequenceIdentifier) mFsmContext.getBundle(FsmContext$BundleType.SINGLE_SHOT).getParcelable("SEQ_ID");
        synchronized (ImageCaptureManager.class) {
            if (sequenceIdentifier == null) {
                Log.e("ImageCaptureManager", "CaptureRequest tag is null!");
            } else {
                ImageCaptureRecord record = (ImageCaptureRecord) ImageCaptureManager$LazyLoader.INSTANCE.mCaptureRecordMap.get(sequenceIdentifier);
                if (record != null) {
                    ImageCaptureManager.removeCaptureRecord(sequenceIdentifier);
                    SaveImageService.removeImageProcessing(record);
                } else {
                    Log.e("ImageCaptureManager", "onCaptureCanceled is fast!");
                }
            }
        }
        // CAPTURE_COMPLETE is sent even when no record was found, so the state machine never waits
        // on an aborted capture.
        mFsmContext.sendTrigger(new Trigger(Trigger$Event.CAPTURE_COMPLETE));
        Notifier sNotifier = Notifier.sNotifier;
        ToastUIComponent$ToastFeatureBuilder toastBuilder = new ToastUIComponent$ToastFeatureBuilder(R.string.capture_cancel);
        toastBuilder.mToastStyle = 4;
        toastBuilder.mIgnoreVisibilityRules = true;
        L$$ExternalSyntheticOutline0.m(toastBuilder, sNotifier, Notifier$TYPE.SHOW_TOAST);
    }

    @Override // com.motorola.camera.device.callables.StopRepeatingListener
    public void onStopRepeating() {
        mFsmContext.sendTrigger(new Trigger(Trigger$Event.STOP_COMPLETE));
    }

    public QcfaStates$ShotCreateCaptureRequests(int i) {
        super();
        this.classId = i;
    }

    public QcfaStates$ShotCreateCaptureRequests(PhotoMode$$ExternalSyntheticOutline0 outline) {
        this(3);
    }

    public QcfaStates$ShotCreateCaptureRequests(QcfaStates$ShotCreateCaptureRequests$$ExternalSynthetic$IA1 marker) {
        this(4);
    }

    public QcfaStates$ShotCreateCaptureRequests(Object marker) {
        this(2);
    }
}
