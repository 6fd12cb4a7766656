/*
 * Submits the capture requests for one shot to the camera service and turns the camera's callbacks
 * into CAPTURE_COMPLETE or ERROR triggers for the state machine. run() resets the per-shot fields,
 * builds requests from getBuilders(), and takes one of four paths. A single long-exposure request
 * goes out as a tagged star-trail capture or as a repeating request. A single normal request is
 * captured, with an optional timeout task. Two or more requests go out as a burst. An empty list
 * raises an error. ShotCaptureListener and RepeatingBurstListener (case 0) call back into this
 * object, updating mRequestsCompleted, mIsComplete, mFirstFrame and the frame counters, and
 * calling the process* hooks that subclasses may override. Pending timeout tasks live in the
 * static sShotTimeoutCallbacks map, keyed by sequence id, and every access to it synchronizes on
 * the map.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Bundle;
import android.os.Handler;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Rational;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.IqConfigManager;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.SensorTime;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.callables.CameraListener;
import com.motorola.camera.device.callables.CaptureBurstRequestCallable;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.modes.RequestBuilderHelper;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.fsm.camera.subfsms.SubStateMachine;
import com.motorola.camera.photometadata.MotMakerNotesParser;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.motorola.camera.fsm.camera.LongExposureCapture;

/**
 * Also receives the camera service's own completion and error callbacks through CameraListener; an
 * error becomes an ERROR trigger for the current state, and completion runs the overridable
 * onComplete() hook.
 */
public abstract class CaptureRequestRunnable extends CameraRunnable implements CameraListener<Void> {
    /**
     * Case 0 routes every callback back into this runnable; it is used for both the single-request
     * and the burst paths of run().
     */
    public final ShotCaptureListener mCaptureRequestListener = new ShotCaptureListener(this, 0);

    /**
     * Set to the number of builders in the current run; once ShotCaptureListener's completed count
     * reaches it, mIsComplete is set.
     */
    public int mRequestCount;

    /**
     * Reset to 0 at the start of each run and incremented once per completed result by
     * ShotCaptureListener.
     */
    public int mRequestsCompleted;

    /**
     * Filled in by RepeatingBurstListener on the first long-exposure frame whose raw algorithm
     * result is 0: the frame number of that frame and the total number of frames expected.
     */
    public long mFirstFrameNumber;
    public long mRequestNumber;
    /**
     * While true, RepeatingBurstListener stores ISO and start time in the capture record and looks
     * for the first frame; it clears this once that frame is found.
     */
    public boolean mFirstFrame;
    /**
     * Set when all requests have completed, or on a capture failure or lost buffer; sendComplete
     * reports HAL_PROCESSING as its negation.
     */
    public boolean mIsComplete;
    /**
     * Guards the early QCFA completion so it is sent at most once per shot; reset in run().
     */
    public boolean mIsQcfaCompleteSent;
    public boolean mIsQcfaShot;
    /**
     * Used only by the long-exposure path, for both the star-trail single captures and the
     * repeating request.
     */
    public final RepeatingBurstListener mRepeatingBurstRequestListener = new RepeatingBurstListener(this, 0);
    /**
     * Maps sequence id to the ShotTimeoutRunnable posted for it. Being static lets
     * removeShotTimeoutCallback cancel a task from a listener without holding this instance.
     */
    public static final ArrayMap sShotTimeoutCallbacks = new ArrayMap();
    /**
     * Captured once per run from getCameraId() so that callbacks use the same id even if the
     * current camera setting changes mid-shot.
     */
    public String mCameraId;

    /**
     * True only for a QCFA shot when the current camera's metadata enables the early
     * shutter-release event. The camera id is read from SettingsManager, not from mCameraId.
     */
    public final boolean isQcfaEarlierShot() {
        return mIsQcfaShot &&
                SettingsHelper.isMetaDataTrue(SettingsManager.getCurrentCameraId(),
                        CustomKeyHelper.QCFA_EARLIER_RELEASE_SHUTTER_EVENT_KEY);
    }

    /**
     * On MTK hardware the standard SENSOR_SENSITIVITY key gets the value narrowed to int;
     * elsewhere the vendor ISO-priority key gets it as a long. For example, iso 200 becomes
     * SENSOR_SENSITIVITY 200 on MTK.
     */
    public static void applyIso(CaptureRequest.Builder builder, String cameraId, long iso) {
        if (Util.isHardwareMtk()) {
            builder.set(CaptureRequest.SENSOR_SENSITIVITY, (int)iso);
        } else {
            CustomKeyHelper.CONTROL_ISO_PRI_KEY.setValue(cameraId, builder, iso);
        }
    }

    @Override
    public void run(final StateKey state, final FsmContext fsmContext, Object transitionType) {
        int captureNum;
        super.run(state, fsmContext, transitionType);
        // These fields are reset before any request is submitted because the listener callbacks
        // read them as soon as results arrive.
        this.mIsComplete = false;
        this.mCameraId = getCameraId();
        this.mRequestsCompleted = 0;
        // Cleared so that a stale true value from an earlier shot is not seen before the first
        // sendComplete of this one.
        fsmContext.getBundle(FsmContext.BundleType.SESSION).putBoolean("HAL_PROCESSING", false);
        this.mIsQcfaShot = fsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT).getBoolean("QCFA_SHOT");
        this.mIsQcfaCompleteSent = false;
        // For a non-MCF shot in QCFA mode the flag is cleared, so the early-shutter path in
        // ShotCaptureListener can mark the shutter as played again for this shot.
        if (SettingsHelper.isNonMcfShotInQcfaMode(fsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT))) {
            fsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT).putBoolean("SHUTTER_PLAYED", false);
        }
        // App info is written into every builder before any of them is built, so each request
        // carries it.
        List builders = getBuilders();
        for (CaptureRequest.Builder next : (List<CaptureRequest.Builder>) builders) {
            MotMakerNotesParser.appendAppInfoToMetadata(next, this.mCameraId);
        }
        // The builder count picks the path: exactly 1 gives a single capture, more than 1 gives a
        // burst, and 0 raises an error.
        this.mRequestCount = builders.size();
        ShotCaptureListener captureRequestListener = this.mCaptureRequestListener;
        Handler handler = fsmContext.mHandler;
        if (this.mRequestCount == 1) {
            // The long-exposure branch returns early, so it never arms a shot timeout or starts
            // the KPI record below.
            if (LongExposureCapture.isLongExposureCapture(fsmContext)) {
                CaptureRequest.Builder builder = (CaptureRequest.Builder) builders.get(0);
                // Each star-trail capture is tagged with its CAPTURE_NUM index. The first two
                // frames are darker, by 4 EV and then 2 EV, and later frames use the full
                // lux-derived settings.
                if (LongExposureCapture.isStarTrailCapture(fsmContext)) {
                    Rational rational = (Rational) SettingsManager.getCameraCharacteristic(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
                    captureNum = this.mFsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT).getInt("CAPTURE_NUM", 0);
                    float luxIndex = this.mFsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT).getFloat("CUR_LUX_INDEX");
                    if (captureNum == 0) {
                        // Compensation is -4 EV divided by the step size and truncated. For
                        // example, with a step of 1/3 this gives -12 steps.
                        builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, Integer.valueOf((int) (-4.0d / rational.doubleValue())));
                        // ISO is cut by a scale of at most 16 and exposure is cut by scale/16, so
                        // ISO times exposure is always lpStarIso*shutter/16, which is 4 stops
                        // down. For example, lpStarIso 3200 gives scale 16, ISO 200 and exposure
                        // equal to the shutter; lpStarIso 800 gives scale 8, ISO 100 and half the
                        // shutter.
                        float lpStarIso = IqConfigManager.getLpStarIso(luxIndex);
                        float isoScale = lpStarIso / 100.0f;
                        if (isoScale > 16.0f) {
                            isoScale = 16.0f;
                        }
                        CustomKeyHelper.CONTROL_ISO_PRI_KEY.setValue(this.mCameraId, builder, (long) (lpStarIso / isoScale));
                        CustomKeyHelper.CONTROL_EXP_PRI_KEY.setValue(this.mCameraId, builder, (long) (IqConfigManager.getLpStarShutter(luxIndex) * (isoScale / 16.0f)));
                        // In LP debug builds, a nonzero ISO setting overrides the ISO with the
                        // fixed value 100, applied through applyIso.
                        if (FeaturesUtil.ENABLE_LP_DEBUG) {
                            int debugIso = ((Integer) SettingsManager.get(SettingsManager.ISO).mValue).intValue();
                            if (debugIso != 0) {
                                Log.w("CaptureRequestRunnable", "debug iso: 100");
                               applyIso(builder, this.mCameraId, 100);
                            }
                        }
                    } else if (captureNum == 1) {
                        // Same split as the first frame but capped at 4, so the product is
                        // lpStarIso*shutter/4, which is 2 stops down. For example, lpStarIso 1600
                        // gives scale 4, ISO 400 and exposure equal to the shutter.
                        builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, Integer.valueOf((int) (-2.0d / rational.doubleValue())));
                        float lpStarIso = IqConfigManager.getLpStarIso(luxIndex);
                        float isoScale = lpStarIso / 100.0f;
                        if (isoScale > 4.0f) {
                            isoScale = 4.0f;
                        }
                        CustomKeyHelper.CONTROL_ISO_PRI_KEY.setValue(this.mCameraId, builder, (long) (lpStarIso / isoScale));
                        CustomKeyHelper.CONTROL_EXP_PRI_KEY.setValue(this.mCameraId, builder, (long) (IqConfigManager.getLpStarShutter(luxIndex) * (isoScale / 4.0f)));
                        if (FeaturesUtil.ENABLE_LP_DEBUG) {
                            int debugIso = ((Integer) SettingsManager.get(SettingsManager.ISO).mValue).intValue();
                            if (debugIso != 0) {
                                Log.w("CaptureRequestRunnable", "debug iso:200");

                                applyIso(builder, this.mCameraId, 200);
                            }
                        }
                    } else {
                        // From the third capture on, there is no compensation and the lux-table
                        // shutter and ISO are used unchanged; a debug override applies the ISO
                        // setting's own value.
                        builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 0);
                        CustomKeyHelper.CONTROL_EXP_PRI_KEY.setValue(this.mCameraId, builder, IqConfigManager.getLpStarShutter(luxIndex));
                        CustomKeyHelper.CONTROL_ISO_PRI_KEY.setValue(this.mCameraId, builder, IqConfigManager.getLpStarIso(luxIndex));
                        if (FeaturesUtil.ENABLE_LP_DEBUG) {
                            int debugIso = ((Integer) SettingsManager.get(SettingsManager.ISO).mValue).intValue();
                            if (debugIso != 0) {
                                Log.w("CaptureRequestRunnable", "debug iso:" + debugIso);

                                applyIso(builder, this.mCameraId, debugIso);
                            }
                        }
                    }
                    // Turning AE off on MTK lets the manual exposure and sensitivity in the
                    // request take effect instead of auto exposure.
                    if (Util.isHardwareMtk()) {
                        builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
                    }
                    // The tag is the Integer capture index, not a SequenceIdentifier, and
                    // RepeatingBurstListener passes the result to mode setup 49.
                    builder.setTag(captureNum);
                    CaptureRequest request = builder.build();
                    CameraService.capture(this.mCameraId, request, this, this.mRepeatingBurstRequestListener, handler);
                } else {
                    // A non-star-trail long exposure runs as a repeating request;
                    // RepeatingBurstListener counts its frames and triggers CAPTURE_COMPLETE.
                    CaptureRequest request = builder.build();
                    CameraService.setRepeatingRequest(this.mCameraId, request, this, this.mRepeatingBurstRequestListener, handler);
                }
                return;
            } else {
                CaptureRequest request = ((CaptureRequest.Builder) builders.get(0)).build();
                boolean isArcLongExposure;
                // The ARC long-exposure flag goes to capture() only outside star-trail capture.
                if (SettingsHelper.isArcLongExposureMode() && !LongExposureCapture.isStarTrailCapture(fsmContext)) {
                    isArcLongExposure = true;
                } else {
                    isArcLongExposure = false;
                }
                CameraService.capture(this.mCameraId, request, this, captureRequestListener, handler, isArcLongExposure);
                // On MTK the preview repeating request is also reissued after the capture, and
                // only under repeating()'s conditions.
                if (Util.isHardwareMtk()) {
                    repeating(fsmContext);
                }
                boolean useQcfaTimeout;
                // Timeout choice: an early-release QCFA shot with the earlier-timeout option gets
                // case 0, which plays shutter feedback; otherwise a SW/HW QCFA shot gets case 1,
                // which sends completion. Both paths require the request tag to be a
                // SequenceIdentifier.
                if (isQcfaEarlierShot() && SettingsHelper.isQcfaSingleSessionEarlierTimeout()) {
                    useQcfaTimeout = true;
                } else {
                    useQcfaTimeout = false;
                }
                if (useQcfaTimeout) {
                    FsmContext shotContext = this.mFsmContext;
                    int seqId = ((SequenceIdentifier) request.getTag()).mSeqId;
                    ShotTimeoutRunnable shotTimeoutCallback = new ShotTimeoutRunnable(this, 0);
                    long timeout = JsonConfig.mDeviceConfigHolder.mQcfaFastCaptureUITimeout;
                    // Posting and storing happen under one lock, so removeShotTimeoutCallback
                    // either finds nothing or finds an entry that is already posted.
                    synchronized (sShotTimeoutCallbacks) {
                        shotContext.mHandler.postDelayed(shotTimeoutCallback, timeout);
                        sShotTimeoutCallbacks.put(seqId, shotTimeoutCallback);
                    }
                } else if (SettingsHelper.isSwHwQcfaShot(fsmContext)) {
                    FsmContext swHwQcfaShotContext = fsmContext;
                    int seqId = ((SequenceIdentifier) request.getTag()).mSeqId;
                    ShotTimeoutRunnable swHwQcfaCallback = new ShotTimeoutRunnable(this, 1);
                    // The first entry of the remosaic estimate array is the delay in milliseconds
                    // passed to postDelayed.
                    long swHwCaptureTimeout = JsonConfig.mDeviceConfigHolder.mSingleSessionRemosaicEstimate[0];
                    synchronized (sShotTimeoutCallbacks) {
                        swHwQcfaShotContext.mHandler.postDelayed(swHwQcfaCallback, swHwCaptureTimeout);
                        sShotTimeoutCallbacks.put(seqId, swHwQcfaCallback);
                    }
                }
            }
        } else if (this.mRequestCount > 1) {
            // Burst: every builder is built, and the ON_DOWN touch time is converted to the sensor
            // time base. The callable runs on the service's own handler, while callbacks are
            // delivered on the FSM handler.
            List requests = new ArrayList(this.mRequestCount);
            for (CaptureRequest.Builder requestBuilder : (List<CaptureRequest.Builder>) builders) {
                requests.add(requestBuilder.build());
            }
            long convertTime = SensorTime.convertTime(fsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT).getLong("ON_DOWN"));
            CameraService service = CameraService.LazyLoader.INSTANCE;
            service.addCallable(new CaptureBurstRequestCallable(this.mCameraId, requests, this, captureRequestListener,
                    (Handler) service.mServiceHandler, handler, convertTime));
        } else {
            // With no builders the shot fails at once; execution still reaches the KPI step below.
            Log.e("CaptureRequestRunnable", "No builders available for capture");
            this.mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, this.mState, false));
        }
        if (!Util.KPI) {
            return;
        }
        // The YUV shot-to-shot KPI is started only when KPI is on and the current mode does not
        // support MCF.
        if (!SettingsHelper.isMcfSupportedByCurrentMode()) {
            CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.SHOT_TO_SHOT_YUV_CAPTURE);
        }
    }

    /**
     * By default, a one-element list holding the mode setup's builder for template id 3;
     * subclasses can override it to return several builders for a burst.
     */
    public List getBuilders() {
        return Collections.singletonList(this.mFsmContext.getModeSetup().getBuilder(3));
    }

    public String getCameraId() {
        return SettingsManager.getCurrentCameraId();
    }

    /**
     * Hook called from ShotCaptureListener.onCaptureStarted after the ImageCaptureManager check.
     */
    public void processForStarted(CaptureRequest request) {
    }

    /**
     * Cancels the case 0 timeout for the failed request, under the same condition run() used to
     * arm it.
     */
    public void processForFailures(String cameraId, CaptureRequest request) {
        if (isQcfaEarlierShot() && SettingsHelper.isQcfaSingleSessionEarlierTimeout()) {
            removeShotTimeoutCallback(this.mFsmContext, ((SequenceIdentifier) request.getTag()).mSeqId);
        }
    }

    /**
     * Hook that receives the MCF job id of a request whose buffer was lost.
     */
    public void processCaptureBufferLost(int jobId) {
    }

    /**
     * Called for each partial result. For non-QCFA shots with MFNR on, completion is sent early
     * once the vendor key reports the next capture may proceed: a positive QC burst-enable byte,
     * or an MTK next-ready value of 1. mIsComplete may still be false then, so HAL_PROCESSING is
     * reported as true.
     */
    public void processForPartial(CaptureResult result, String cameraId) {
        if (this.mIsQcfaShot || !SettingsHelper.isMfnrEnabledForCurrentMode()) {
            return;
        }
        if (SettingsHelper.isMetaDataTrue(cameraId, CustomKeyHelper.QC_MFNR_SUPPORT_KEY)) {
            Byte qcMfnrBurstEnable = (Byte) CustomKeyHelper.QC_MFNR_BURST_ENABLE_KEY.getValue(result, cameraId);
            if (qcMfnrBurstEnable != null && ((int) qcMfnrBurstEnable.byteValue()) > 0) {
                sendComplete();
            }
        } else if (SettingsHelper.isMtkMfnrCamera(cameraId)) {
            Integer mtkControlCaptureNextReadyValue = (Integer) CustomKeyHelper.MTK_CONTROL_CAPTURE_NEXT_READY_KEY.getValue(result, cameraId);
            if (mtkControlCaptureNextReadyValue != null && mtkControlCaptureNextReadyValue.intValue() == 1) {
                sendComplete();
            }
        }
    }

    /**
     * Hook run when the camera service reports completion; it does nothing by default.
     */
    public void onComplete() {
    }

    public void sendComplete() {
        sendComplete(null);
    }

    /**
     * HAL_PROCESSING goes into both the session bundle and the trigger bundle as the negation of
     * mIsComplete, so receivers can tell an early completion from a final one. For a star-trail
     * shot whose CLOSED flag is set, the trigger is withheld, but the session bundle is still
     * updated.
     */
    public final void sendComplete(SequenceIdentifier seqId) {
        Bundle bundle = new Bundle();
        this.mFsmContext.getBundle(FsmContext.BundleType.SESSION).putBoolean("HAL_PROCESSING", !this.mIsComplete);
        bundle.putBoolean("HAL_PROCESSING", !this.mIsComplete);
        if (seqId != null) {
            bundle.putParcelable("SEQ_ID", seqId);
        }
        if (LongExposureCapture.isStarTrailCapture(this.mFsmContext) && this.mFsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT).getBoolean("CLOSED", false)) {
            Log.w("CaptureRequestRunnable", "wait for jpeg then complete");
        } else {
            this.mFsmContext.sendTrigger(new Trigger(Trigger.Event.CAPTURE_COMPLETE, bundle, false));
        }
    }

    /**
     * Removes and cancels under the map lock; an unknown id does nothing. The handler passed in
     * must be the one the task was posted on, or the cancel has no effect.
     */
    public static void removeShotTimeoutCallback(FsmContext fsmContext, int id) {
        synchronized (sShotTimeoutCallbacks) {
            Runnable runnable = (Runnable) sShotTimeoutCallbacks.remove(id);
            if (runnable != null) {
                fsmContext.mHandler.removeCallbacks(runnable);
            }
        }
    }

    /**
     * Hook run after every capture failure, after the case 0 handling in ShotCaptureListener.
     */
    public void captureFailed() {
    }

    public void captureBufferLost() {
    }

    /**
     * Only for a pro-photo mode that supports long exposure with a limited exposure time. FULL_YUV
     * is removed from the preview builder (template id 1), which changes that shared builder, and
     * it is set as the repeating request with no capture listener.
     */
    public void repeating(FsmContext fsmContext) {
        if (SettingsHelper.isLongExposureSupported()
                && SettingsHelper.isProPhotoMode()
                && SettingsHelper.isExposureTimeLimited()) {
            CaptureRequest.Builder builder = fsmContext.getModeSetup().getBuilder(1);
            String cameraId = SettingsManager.getCurrentCameraId();
            RequestBuilderHelper.removeTarget(this.mFsmContext.mSurfaceManager, cameraId, builder, SurfaceManager.SurfaceType.FULL_YUV);
            CameraService.setRepeatingRequest(cameraId, builder.build(), this, null, fsmContext.mHandler);
        }
    }

    @Override
    public final void onError(Exception exception) {
        this.mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, this.mState, false));
    }

    /**
     * Forwards each accepted total result to every sub state machine, in the order
     * getSubStateMachines() returns them.
     */
    public void processForChanges(TotalCaptureResult result) {
        Iterator it = this.mFsmContext.getSubStateMachines().iterator();
        while (it.hasNext()) {
            ((SubStateMachine) it.next()).onCaptureCompleted(result, this.mCameraId);
        }
    }

    /**
     * Bridges the untyped run signature to the typed one; state and context must be a StateKey and
     * an FsmContext.
     */
    @Override
    public void run(Object state, Object context, Object transitionType) {
        run((StateKey) state, (FsmContext) context, transitionType);
    }

    @Override
    public void onComplete(Void result) {
        Void value = (Void) result;
        onComplete();
    }
}
