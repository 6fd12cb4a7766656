package com.motorola.camera.fsm.camera.states.runnables;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.util.Log;
import android.util.Size;

import com.motorola.camera.ShotType;
import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.fsm.camera.SurfaceManager$SurfaceType;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.Trigger$Event;
import com.motorola.camera.fsm.camera.modes.RequestBuilderHelper;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.jms.BgJobManager$$ExternalSyntheticLambda0;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.Mcf$FrameTarget;
import com.motorola.camera.mcf.McfInstanceIdentifier;
import com.motorola.camera.mcf.McfMetadata;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.saving.ImageCaptureManager$LazyLoader;
import com.motorola.camera.scenedetection.SceneDetectionManager;
import com.motorola.camera.scenedetection.scene.Scene;
import com.motorola.camera.scenedetection.scene.VendorTagScene;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.settings.SettingsManager$LazyLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Vector;

/**
 * Builds one capture request per MCF metadata entry, collecting the builders through onRequest and
 * handing them on as a bracketing request once the last index completes.
 */
public class McfCaptureRequestRunnable$CreateRequestsRunnable extends CameraRunnable implements McfCaptureRequestRunnable$RequestListener {
    public final ArrayList mBuilderList;
    public final String mCameraId;
    public final CameraRunnable mCameraRunnable;
    public boolean mIsComplete;
    public final List mMcfMetadataList;
    public final McfCaptureRequestRunnable$McfReprocHolder mMcfReprocHolder;
    public final McfCaptureRequestRunnable mOwner;
    public final int mPriority;
    public final ImageCaptureRecord mRootRecord;
    public final List mSeqIds;
    public final Mcf.ShotSlot mShotSlot;
    public final Mcf$FrameTarget mTarget;
    public final String TAG = McfCaptureRequestRunnable$CreateRequestsRunnable.class.getSimpleName();

    /**
     * Reprocess path: wraps a single metadata entry and delegates building to a reprocess runnable
     * primed with the capture result to reprocess.
     */
    public McfCaptureRequestRunnable$CreateRequestsRunnable(McfCaptureRequestRunnable owner, String cameraId, ImageCaptureRecord rootRecord, Mcf$FrameTarget target, McfMetadata metadata, ArrayList seqIds, TotalCaptureResult totalCaptureResult, McfCaptureRequestRunnable$McfReprocHolder reprocHolder, Mcf.ShotSlot shotSlot, int priority, Handler handler) {
        this.mOwner = owner;
        this.mCameraId = cameraId;
        this.mRootRecord = rootRecord;
        this.mTarget = target;
        this.mMcfMetadataList = Collections.singletonList(metadata);
        this.mSeqIds = seqIds;
        this.mBuilderList = new ArrayList(1);
        this.mShotSlot = shotSlot;
        this.mPriority = priority;
        this.mMcfReprocHolder = reprocHolder;
        McfCaptureRequestRunnable$CreateReprocRequestRunnable reprocRequestRunnable = new McfCaptureRequestRunnable$CreateReprocRequestRunnable(cameraId, this, handler);
        reprocRequestRunnable.mTotalCaptureResult = totalCaptureResult;
        this.mCameraRunnable = reprocRequestRunnable;
    }

    /**
     * New-frame path: one request per metadata entry, with no shot slot, priority 0 and no
     * reprocess holder, so onComplete must never reach the reprocess branch from here.
     */
    public McfCaptureRequestRunnable$CreateRequestsRunnable(McfCaptureRequestRunnable owner, String cameraId, ImageCaptureRecord rootRecord, List metadataList, ArrayList seqIds, Handler handler) {
        this.mOwner = owner;
        this.mCameraId = cameraId;
        this.mRootRecord = rootRecord;
        this.mTarget = Mcf$FrameTarget.MCF_NEW_FRAME;
        this.mMcfMetadataList = metadataList;
        this.mSeqIds = seqIds;
        this.mBuilderList = new ArrayList(metadataList.size());
        this.mShotSlot = Mcf.ShotSlot.INVALID;
        this.mPriority = 0;
        this.mMcfReprocHolder = null;
        this.mCameraRunnable = new McfCaptureRequestRunnable$CreateFullFrameRequestsRunnable(cameraId, this, metadataList.size(), handler);
    }

    @Override // com.motorola.camera.fsm.camera.CameraRunnable
    public final void run(StateKey stateKey, FsmContext fsmContext, Object obj) {
        // The base run must come first so mFsmContext is set before the delegate calls back into
        // onRequest and onComplete.
        super.run(stateKey, fsmContext, obj);
        this.mCameraRunnable.run(stateKey, fsmContext, obj);
    }

    /**
     * Index i is the request just completed; only the last index (size minus one) publishes the
     * builders, and earlier indices only set mIsComplete.
     */
    public final void onComplete(int i) {
        this.mIsComplete = true;
        if (this.mMcfMetadataList.size() - 1 != i) {
            return;
        }
        // The job is looked up by the sequence id of the last request, so mSeqIds must hold at
        // least as many entries as the metadata list.
        McfCaptureRequestRunnable$McfJobHolder jobHolder = (McfCaptureRequestRunnable$McfJobHolder) this.mOwner.mMcfJobHolderMap.get(((SequenceIdentifier) this.mSeqIds.get(i)).mSeqId);
        String tag = this.TAG;
        if (jobHolder != null) {
            McfInstanceIdentifier mcfInstanceId = ((SequenceIdentifier) this.mSeqIds.get(i)).mMcfInstanceId;
            McfCaptureRequestRunnable$McfRequestHolder requestHolder = (McfCaptureRequestRunnable$McfRequestHolder) jobHolder.mMcfRequestHolderMap.get(mcfInstanceId);
            if (requestHolder != null) {
                McfCaptureRequestRunnable owner = this.mOwner;
                ArrayList builderList = this.mBuilderList;
                List seqIds = this.mSeqIds;
                McfCaptureRequestRunnable$BracketingCaptureRequestRunnable bracketingCaptureRequestRunnable = new McfCaptureRequestRunnable$BracketingCaptureRequestRunnable(this.mOwner, this.mCameraId, builderList, (SequenceIdentifier) seqIds.get(i), this.mShotSlot);
                // New frames queue on the full-frame list; any other target is treated as
                // reprocess and also records the runnable in the reprocess holder, which the
                // new-frame constructor leaves null.
                if (this.mTarget == Mcf$FrameTarget.MCF_NEW_FRAME) {
                    requestHolder.mFullFrameRequest.add(bracketingCaptureRequestRunnable);
                } else {
                    requestHolder.mReprocRequest.add(bracketingCaptureRequestRunnable);
                    this.mMcfReprocHolder.mReprocRequest = bracketingCaptureRequestRunnable;
                    Handler bgHandler = owner.getBgHandler();
                    if (bgHandler != null) {
                        bgHandler.post(new McfCaptureRequestRunnable$$ExternalSyntheticLambda2(this.mOwner, 1));
                    }
                }
                owner.postCheckCaptureRunnables((SequenceIdentifier) seqIds.get(i));
                return;
            }
            // A missing job or request holder means the capture cannot be matched, so the state
            // machine is sent an error instead of silently dropping the builders.
            Log.e(tag, "MCF request holder is null");
            this.mFsmContext.sendTrigger(new Trigger(Trigger$Event.ERROR));
            return;
        }
        Log.e(tag, "No job matching " + ((SequenceIdentifier) this.mSeqIds.get(i)).mSeqId);
        this.mFsmContext.sendTrigger(new Trigger(Trigger$Event.ERROR));
    }

    @Override // com.motorola.camera.fsm.camera.states.runnables.McfCaptureRequestRunnable$RequestListener
    public void onRequest(int i, RequestWrapper requestWrapper) {
        ImageCaptureRecord captureRecord;
        FsmContext fsmContext = this.mFsmContext;
        SurfaceManager surfaceManager = fsmContext.mSurfaceManager;
        CaptureRequest.Builder builder = requestWrapper.mBuilder;
        builder.set(CaptureRequest.JPEG_ORIENTATION, Integer.valueOf(this.mRootRecord.mOrientation));
        requestWrapper.mFromMcf = true;
        Mcf$FrameTarget target = this.mTarget;
        Mcf$FrameTarget appJpegReprocTarget = Mcf$FrameTarget.APP_JPEG_REPROC;
        // Only an app JPEG reprocess target is marked as the final reprocess.
        requestWrapper.mMcfFinalReproc = target == appJpegReprocTarget;
        fsmContext.getModeSetup(0).onSetupCaptureRequest(fsmContext, requestWrapper, ShotType.SINGLE);
        Mcf$FrameTarget currentTarget = this.mTarget;
        // MCF-bound targets get a per-sequence record and MCF output surfaces; the remaining
        // targets go to the else branch for a plain non-ZSL app capture.
        if (currentTarget == Mcf$FrameTarget.MCF_NEW_FRAME || currentTarget == Mcf$FrameTarget.MCF_REPROC) {
            SequenceIdentifier seqId = (SequenceIdentifier) this.mSeqIds.get(i);
            try {
                captureRecord = ImageCaptureManager.getCaptureRecord(seqId);
            } catch (NoSuchElementException unused) {
                // After cancellation no record is created, so captureRecord stays null and the
                // later null checks must remain.
                if (this.mOwner.isCancelled()) {
                    captureRecord = null;
                } else {
                    captureRecord = McfCaptureRequestRunnable._$$Nest$smcopyRecord(this.mRootRecord, seqId, true, this.mShotSlot, this.mPriority);
                    ImageCaptureManager.addCaptureRecord(captureRecord);
                }
            }
            // Requests needing EXIF keep the JPEG capture surface and force software-only JPEG on
            // the root record; other requests have the capture surface removed.
            if (((McfMetadata) this.mMcfMetadataList.get(i)).getNeedJpegExifRequest()) {
                this.mRootRecord.mSwJpegOnly = true;
                if (captureRecord != null) {
                    captureRecord.mExifCaptureSeqId = seqId;
                }
                synchronized (ImageCaptureManager.class) {
                    ImageCaptureManager$LazyLoader.INSTANCE.mSwJpegImageReceivedListenerSet.add(this.mOwner.mSwJpegForMetaReceivedListener);
                }
                // Posted with the root sequence id as the token so it can be removed by that id;
                // it runs after 20000 ms (20 s) if no JPEG arrives first.
                this.mOwner.getBgHandler().postDelayed(new BgJobManager$$ExternalSyntheticLambda0(10, this, seqId), this.mRootRecord.mSeqId, 20000L);
                if (SettingsHelper.isIspHidlSupported() && ((McfMetadata) this.mMcfMetadataList.get(i)).getNeedIspHidl()) {
                    if (((McfMetadata) this.mMcfMetadataList.get(i)).getNeedRAWFrame()) {
                        CustomKeyHelper.MTK_CONTROL_CAPTURE_ISP_TUNING_REQUEST_KEY.setValue(SettingsManager.getCurrentCameraId(), builder, CustomKeyHelper.MTK_CAPTURE_ISP_TUNING_REQUEST_RAW_ON);
                    } else {
                        CustomKeyHelper.MTK_CONTROL_CAPTURE_ISP_TUNING_REQUEST_KEY.setValue(SettingsManager.getCurrentCameraId(), builder, CustomKeyHelper.MTK_CAPTURE_ISP_TUNING_REQUEST_YUV_ON);
                    }
                }
            } else {
                RequestBuilderHelper.removeTarget(surfaceManager, this.mCameraId, builder, SurfaceManager$SurfaceType.CAPTURE);
            }
            // Copies the flag even when set by an earlier index, so every later record inherits
            // software-only JPEG.
            if (captureRecord != null && this.mRootRecord.mSwJpegOnly) {
                captureRecord.mSwJpegOnly = true;
            }
            Scene scene = SceneDetectionManager.currentScene;
            if (scene != null && (scene instanceof VendorTagScene)) {
                ((VendorTagScene) scene).applyTags(requestWrapper);
            }
            Vector phyCameraIdForCaptureRequest = ((McfMetadata) this.mMcfMetadataList.get(i)).getPhyCameraIdForCaptureRequest();
            SurfaceManager$SurfaceType surfaceType = ((McfMetadata) this.mMcfMetadataList.get(i)).getNeedRAWFrame() ? SurfaceManager$SurfaceType.RAW : SurfaceManager$SurfaceType.FULL_YUV;
            // Output choice order: explicit physical cameras first, then multi-input offline
            // reprocess or multi-YUV, then a plain full frame only if requested.
            if (!phyCameraIdForCaptureRequest.isEmpty()) {
                phyCameraIdForCaptureRequest.forEach(new McfCaptureRequestRunnable$CreateRequestsRunnable$$ExternalSyntheticLambda0(this, surfaceManager, builder, surfaceType));
            } else if ((SettingsHelper.isReprocessingAllowedByCurrentMode() && SettingsHelper.isOfflineReprocSupported(true) && SettingsHelper.isMultiInputOfflineReproc()) || SettingsHelper.isMultiYuvInputWithoutReproc()) {
                String physicalCameraId = this.mRootRecord.mSatPhysicalCameraId;
                // High resolution applies only to the back main physical camera with YUV output,
                // never to RAW.
                boolean highRes = SettingsManager.isPhysicalIdBackMain(physicalCameraId) && SettingsHelper.isHighResInPhotoModeEnabledForSmoothSwitchCase() && surfaceType == SurfaceManager$SurfaceType.FULL_YUV;
                RequestBuilderHelper.addTargetWithPhysicalCamera(surfaceManager, this.mCameraId, physicalCameraId, builder, surfaceType, highRes);
            } else if (((McfMetadata) this.mMcfMetadataList.get(i)).getNeedFullFrame()) {
                RequestBuilderHelper.addTarget(surfaceManager, this.mCameraId, builder, surfaceType);
            }
            if (this.mTarget == Mcf$FrameTarget.MCF_NEW_FRAME && ((McfMetadata) this.mMcfMetadataList.get(i)).getNeedPreviewFrame()) {
                RequestBuilderHelper.addTarget(surfaceManager, this.mCameraId, builder, SurfaceManager$SurfaceType.PREVIEW);
            }
            // When the mode disallows reprocessing, snapshot metadata is requested instead.
            if (!SettingsHelper.isReprocessingAllowedByCurrentMode()) {
                CustomKeyHelper.SNAPSHOT_METADATA_REQUEST_KEY.setValue(requestWrapper.mCameraId, builder, (byte) 1);
            }
        } else {
            builder.set(CaptureRequest.CONTROL_ENABLE_ZSL, Boolean.FALSE);
            // Without a job holder the thumbnail size is left unset and only logged; the capture
            // still proceeds.
            if (this.mOwner.mMcfJobHolderMap.containsKey(this.mRootRecord.mSeqId.mSeqId)) {
                McfCaptureRequestRunnable$McfJobHolder jobHolder = (McfCaptureRequestRunnable$McfJobHolder) this.mOwner.mMcfJobHolderMap.get(this.mRootRecord.mSeqId.mSeqId);
                CaptureRequest.Key<Size> key = CaptureRequest.JPEG_THUMBNAIL_SIZE;
                Objects.requireNonNull(jobHolder);
                builder.set(key, jobHolder.mJpegThumbnailSize);
            } else {
                Log.e(this.TAG, "No JobHolder for SeqId: " + this.mRootRecord.mSeqId.mSeqId);
            }
            try {
                // Reuses an existing record but marks it as not an MCF capture; otherwise a copy
                // of the root is added with the MCF flag false.
                ImageCaptureRecord existingRecord = ImageCaptureManager.getCaptureRecord((SequenceIdentifier) this.mSeqIds.get(i));
                existingRecord.mShotSlot = this.mShotSlot;
                existingRecord.mPriority = this.mPriority;
                existingRecord.mMcfCapture = false;
            } catch (NoSuchElementException unused) {
                ImageCaptureManager.addCaptureRecord(McfCaptureRequestRunnable._$$Nest$smcopyRecord(this.mRootRecord, (SequenceIdentifier) this.mSeqIds.get(i), false, this.mShotSlot, this.mPriority));
            }
        }
        String requestCameraId = requestWrapper.mCameraId;
        McfMetadata mcfMetadata = (McfMetadata) this.mMcfMetadataList.get(i);
        // Applies MCF metadata after mode setup, so these values override anything set earlier on
        // the same keys.
        for (McfMetadata.Key metadataKey : mcfMetadata.getKeys()) {
            String name = metadataKey.getName();
            CaptureRequest.Key requestKey = null;
            synchronized (SettingsManager.mLock) {
                SettingsManager settingsManager = SettingsManager$LazyLoader.INSTANCE;
                // The key table is filled lazily under the settings lock the first time it is
                // found empty.
                if (settingsManager.mAvailableCaptureRequestKeys.isEmpty()) {
                    SettingsManager.setupAvailableCaptureRequestKeys();
                }
                Map map = (Map) settingsManager.mAvailableCaptureRequestKeys.get(requestCameraId);
                if (map != null) {
                    requestKey = (CaptureRequest.Key) map.get(name);
                }
            }
            if (requestKey != null) {
                try {
                    builder.set(requestKey, mcfMetadata.get(metadataKey));
                } catch (IllegalArgumentException e) {
                    // A rejected value is logged and skipped so one bad key does not abort the
                    // request.
                    Log.e("McfCaptureRequestRunnable", "unsupported key with error " + e);
                }
            } else {
                String keyName = metadataKey.getName();
                // Vendor tags unknown to the camera characteristics are still tried directly
                if (keyName.startsWith("com.lenovo") || keyName.startsWith("org.codeaurora") || keyName.startsWith("com.exynos") || keyName.startsWith("org.quic") || keyName.startsWith("com.qti") || keyName.startsWith("com.mediatek")) {
                    try {
                        builder.set(new CaptureRequest.Key(metadataKey.getName(), metadataKey.getType()), mcfMetadata.get(metadataKey));
                    } catch (IllegalArgumentException e) {
                        Log.w("McfCaptureRequestRunnable", "Custom vendor tag " + metadataKey.getName() + " is not supported!");
                    }
                } else {
                    Log.e("McfCaptureRequestRunnable", "MCF setting unsupported key for cameraId=" + requestCameraId + ": " + metadataKey.getName());
                }
            }
        }
        String cameraId = this.mCameraId;
        int[] rawHdrEvList = this.mRootRecord.mRawHdrEvList;
        boolean isFirstRequest = i == 0;
        // Raw HDR: only the first request enables custom ZSL for 7 frames with the EV list; later
        // requests switch it off and send a one-element zero list.
        if (rawHdrEvList != null) {
            if (isFirstRequest) {
                CustomKeyHelper.USE_CUSTOM_ZSL.setValue(cameraId, builder, (byte) 1);
                CustomKeyHelper.CUSTOM_ZSL_NUM.setValue(cameraId, builder, (byte) 7);
                // Three values per frame: the EV, then two flags that are 0 for the first four frames and 1 after
                int[] evList = new int[21];
                int index = 0;
                for (int ev : rawHdrEvList) {
                    int base = index * 3;
                    evList[base] = ev;
                    if (index < 4) {
                        evList[base + 1] = 0;
                        evList[base + 2] = 0;
                    } else {
                        evList[base + 1] = 1;
                        evList[base + 2] = 1;
                    }
                    index++;
                }
                CustomKeyHelper.EV_LIST_KEY.setValue(cameraId, builder, evList);
            } else {
                CustomKeyHelper.USE_CUSTOM_ZSL.setValue(cameraId, builder, (byte) 0);
                CustomKeyHelper.CUSTOM_ZSL_NUM.setValue(cameraId, builder, (byte) 0);
                CustomKeyHelper.EV_LIST_KEY.setValue(cameraId, builder, new int[1]);
            }
        }
        // The sequence id tag lets capture callbacks map results back to this request.
        builder.setTag(this.mSeqIds.get(i));
        this.mBuilderList.add(builder);
    }

    @Override
    public final String toString() {
        return "CreateRequestsRunnable{mCameraId:" + this.mCameraId + " " + this.mSeqIds + " mTarget:" + this.mTarget + "}";
    }
}
