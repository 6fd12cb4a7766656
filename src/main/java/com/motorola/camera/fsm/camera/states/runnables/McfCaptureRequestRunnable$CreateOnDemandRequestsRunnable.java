package com.motorola.camera.fsm.camera.states.runnables;

import android.hardware.camera2.CaptureRequest;
import android.os.Handler;

import com.motorola.camera.AppFeatures$Feature;
import com.motorola.camera.AppFeatures$LazyLoader;
import com.motorola.camera.IqConfigManager;
import com.motorola.camera.IqConfigManager$MtkMfnrSetting;
import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.FsmContext$SubStateMachineType;
import com.motorola.camera.fsm.camera.modes.RequestBuilderHelper;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfCallbackProcessTimeEstimate;
import com.motorola.camera.mcf.McfInstanceIdentifier;
import com.motorola.camera.settings.CustomKeyHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds MFNR tagging and a processing-time estimate to each on-demand capture request built by the
 * base runnable.
 */
public final class McfCaptureRequestRunnable$CreateOnDemandRequestsRunnable extends McfCaptureRequestRunnable$CreateRequestsRunnable {
    public final McfCaptureRequestRunnable outer;
    public final Mcf.InstanceType mInstanceType;

    public McfCaptureRequestRunnable$CreateOnDemandRequestsRunnable(McfCaptureRequestRunnable outer, String id, ImageCaptureRecord rootRecord, Mcf.InstanceType instanceType, List<SequenceIdentifier> seqIds, ArrayList<RequestWrapper> requests, Handler handler) {
        super(outer, id, rootRecord, seqIds, requests, handler);
        this.outer = outer;
        this.mInstanceType = instanceType;
    }

    @Override
    public final void onRequest(int idx, RequestWrapper requestWrapper) {
        // The base builds the request first, so the MFNR keys read below reflect both base and
        // local settings.
        super.onRequest(idx, requestWrapper);
        CaptureRequest.Builder builder = requestWrapper.mBuilder;
        // Taken before any tag lookups so the estimate's timestamp marks when the request was
        // prepared.
        long timeNow = System.currentTimeMillis();
        boolean isFlash = this.mRootRecord.mIsFlash;
        if (this.mInstanceType.isAppResponsibleForSettingMfnrTags()) {
            RequestBuilderHelper.setMfnr(requestWrapper.mCameraId, builder, true, isFlash);
        }
        McfStateMachine mcfStateMachine = (McfStateMachine) this.mFsmContext.getSubStateMachine(FsmContext$SubStateMachineType.MCF);
        boolean qcBurstMfnrEnabled;
        // A QC_MFNR_BURST value of zero or less, or a flash capture, keeps burst MFNR off.
        if (((Integer) AppFeatures$LazyLoader.INSTANCE.getValue(AppFeatures$Feature.QC_MFNR_BURST, Integer.valueOf(-1))).intValue() <= 0 || isFlash) {
            qcBurstMfnrEnabled = false;
        } else {
            qcBurstMfnrEnabled = RequestBuilderHelper.enableQcBurstMfnr(builder, requestWrapper.mCameraId, isFlash);
            if (qcBurstMfnrEnabled) {
                int burstMfnrNumFrames = IqConfigManager.getQcMfnrNumFrames(builder, requestWrapper.mCameraId);
                // The count is shared across requests, so it is only changed while holding its own
                // lock.
                synchronized (mcfStateMachine.mQcMfnrBurstRefCount) {
                    mcfStateMachine.mQcMfnrBurstRefCount.count += burstMfnrNumFrames;
                }
            }
        }
        Byte qcMfnrValue = (Byte) CustomKeyHelper.QC_MFNR_CAPTURE_REQUEST_KEY.getValue(builder, requestWrapper.mCameraId);
        // QC MFNR counts only when the tag is positive and a positive frame count is configured.
        boolean qcMfnrSettingsPresent = qcMfnrValue != null && qcMfnrValue.byteValue() > 0
                && IqConfigManager.getQcMfnrNumFrames(builder, requestWrapper.mCameraId) > 0;
        boolean mfnrSettingsPresent = qcMfnrSettingsPresent;
        // MTK MFNR is checked only when QC MFNR settings are absent, so QC takes precedence.
        if (!mfnrSettingsPresent) {
            Integer mtkMfnrValue = (Integer) CustomKeyHelper.MTK_MFNR_CAPTURE_REQUEST_KEY.getValue(builder, requestWrapper.mCameraId);
            mfnrSettingsPresent = mtkMfnrValue != null && mtkMfnrValue.intValue() > 0;
        }
        if (mfnrSettingsPresent) {
            int estimate;
            if (qcMfnrSettingsPresent) {
                // Burst timing applies only when burst was enabled and block() on the shared count
                // returns false.
                boolean isBurstMfnr = (!qcBurstMfnrEnabled || mcfStateMachine.mQcMfnrBurstRefCount.block()) ? false : true;
                estimate = IqConfigManager.mfnrProcessTimeEstimates(IqConfigManager.getQcMfnrNumFrames(builder, requestWrapper.mCameraId), isBurstMfnr);
            } else {
                // MTK MFNR: use the estimate configured for the current lux level
                IqConfigManager$MtkMfnrSetting mtkMfnrSetting = (IqConfigManager$MtkMfnrSetting) IqConfigManager.getSettingFromListForLux(IqConfigManager.getInstance().mMtkMfnrSettings);
                if (mtkMfnrSetting != null) {
                    estimate = mtkMfnrSetting.estimate;
                } else {
                    // With no MTK setting for the current lux level, the estimate becomes
                    // Integer.MAX_VALUE.
                    estimate = Integer.MAX_VALUE;
                }
            }
            McfCallbackProcessTimeEstimate proctms = new McfCallbackProcessTimeEstimate();
            // The estimate is reported for the MCF instance whose sequence id matches this
            // request's index.
            McfInstanceIdentifier instanceId = ((SequenceIdentifier) this.mSeqIds.get(idx)).mMcfInstanceId;
            proctms.mTimeStamp = timeNow;
            proctms.mFrameCollectionTimeEst = estimate;
            // Total time is the misc estimate plus frame collection; with a MAX_VALUE estimate, a
            // positive misc value overflows int.
            proctms.mTotalTimeEst = proctms.mMiscTimeEst + estimate;
            this.outer.mOnFullFrameListener.onProcessTimeEstimate(instanceId, proctms);
        }
    }
}
