package com.motorola.camera.fsm.camera.states;

import android.util.Size;

import com.airbnb.lottie.L$$ExternalSyntheticOutline0;
import com.motorola.camera.Notifier;
import com.motorola.camera.Notifier$TYPE;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.Trigger$Event;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.panorama.PanoHelper;
import com.motorola.camera.panorama.PanoListener;
import com.motorola.camera.panorama.PanoSaveCallable;
import com.motorola.camera.panorama.PanoramaService$LazyLoader;
import com.motorola.camera.panorama.lenovo.WideSelfieEngine;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.uicomponents.ToastUIComponent$ToastFeature;
import com.motorola.camera.ui.uicomponents.ToastUIComponent$ToastFeatureBuilder;
import com.motorola.camera3.R;

/**
 * Hands the finished panorama to the panorama service for saving and reports the outcome back to
 * the state machine.
 */
public final class PanoShotStates$PanoSaveRunnable extends CameraRunnable implements PanoListener {
    // 0: panorama save, otherwise wide selfie save
    public int $r8$classId;

    public PanoShotStates$PanoSaveRunnable() {
        this(0);
    }

    public PanoShotStates$PanoSaveRunnable(int classId) {
        $r8$classId = classId;
    }

    public PanoShotStates$PanoSaveRunnable(Object obj) {
        this(1);
    }

    @Override
    public final void run(StateKey stateKey, FsmContext fsmContext, Object obj) {
        switch ($r8$classId) {
            case 0: {
                super.run(stateKey, fsmContext, obj);
                // The capture record is found by the SEQ_ID in the panorama bundle, so a missing
                // id returns whatever the manager gives for null.
                ImageCaptureRecord captureRecord = getCaptureRecord();
                captureRecord.mMetaData.putSize("PANO_MAX_OUTPUT_SIZE", fsmContext.getModeSetup().mBundle.getSize("PANO_MAX_OUTPUT_SIZE"));
                Size surfaceSize = PanoHelper.sSurfaceSize;
                captureRecord.mMetaData.putBoolean("PANO_SAVE_OUTPUT_BY_ENGINE",
                        (Boolean) SettingsManager.get(SettingsManager.PANO_SAVE_OUTPUT_BY_ENGINE).mValue);
                PanoramaService$LazyLoader.INSTANCE.addCallable(new PanoSaveCallable(captureRecord, this));
                return;
            }
            default: {
                super.run(stateKey, fsmContext, obj);
                int imageStitchingStatus = WideSelfieEngine.getInstance().mLenovoPanoramaSelfie
                        .getImageStitchingStatus();
                // For stitching status 1, 2 or 3, review is completed here before the save is
                // queued.
                if (imageStitchingStatus == 1 || imageStitchingStatus == 3 || imageStitchingStatus == 2) {
                    fsmContext.sendTrigger(new Trigger(Trigger$Event.REVIEW_COMPLETE));
                }
                ImageCaptureRecord captureRecord = getCaptureRecord();
                Size surfaceSize = PanoHelper.sSurfaceSize;
                captureRecord.mMetaData.putBoolean("PANO_SAVE_OUTPUT_BY_ENGINE",
                        (Boolean) SettingsManager.get(SettingsManager.PANO_SAVE_OUTPUT_BY_ENGINE).mValue);
                PanoramaService$LazyLoader.INSTANCE.addCallable(new PanoSaveCallable(captureRecord, this));
                return;
            }
        }
    }

    /**
     * Drops the capture record when a sequence id exists, then signals SAVING_COMPLETE and records
     * success in the mode bundle.
     */
    public final void onComplete() {
        SequenceIdentifier seqId = getSeqId();
        if (seqId != null) {
            removeCaptureRecord(seqId);
        }
        this.mFsmContext.sendTrigger(new Trigger(Trigger$Event.SAVING_COMPLETE));
        this.mFsmContext.getModeSetup().mBundle.putBoolean("PANO_CAPTURE_SUCCESS", true);
    }

    @Override
    public final void onComplete(Object result) {
        onComplete();
    }

    @Override
    public final void onError(Exception exc) {
        // On failure the in-progress image is removed from processing, a toast is shown, and
        // CAPTURE_CANCEL sends saving to the unlock state.
        switch ($r8$classId) {
            case 0: {
                SequenceIdentifier seqId = getSeqId();
                if (seqId != null) {
                    SaveImageService.removeImageProcessing(removeCaptureRecord(seqId));
                }
                ToastUIComponent$ToastFeature feature = new ToastUIComponent$ToastFeatureBuilder(R.string.dailog_panorama_not_taken).build();
                Notifier$TYPE._$$Nest$mnotify(Notifier$TYPE.SHOW_TOAST, feature);
                this.mFsmContext.sendTrigger(new Trigger(Trigger$Event.CAPTURE_CANCEL));
                this.mFsmContext.getModeSetup().mBundle.putBoolean("PANO_CAPTURE_SUCCESS", false);
                return;
            }
            default: {
                SequenceIdentifier seqId = getSeqId();
                if (seqId != null) {
                    SaveImageService.removeImageProcessing(removeCaptureRecord(seqId));
                }
                ToastUIComponent$ToastFeatureBuilder builder = new ToastUIComponent$ToastFeatureBuilder(R.string.dailog_group_selfie_not_taken);
                builder.mToastStyle = 4;
                L$$ExternalSyntheticOutline0.m(builder, Notifier.sNotifier, Notifier$TYPE.SHOW_TOAST);
                this.mFsmContext.sendTrigger(new Trigger(Trigger$Event.CAPTURE_CANCEL));
                this.mFsmContext.getModeSetup().mBundle.putBoolean("PANO_CAPTURE_SUCCESS", false);
                return;
            }
        }
    }

    public final ImageCaptureRecord getCaptureRecord() {
        return ImageCaptureManager.getCaptureRecord(getSeqId());
    }

    public final SequenceIdentifier getSeqId() {
        return (SequenceIdentifier) this.mFsmContext.getBundle(FsmContext$BundleType.PANO_SHOT).getParcelable("SEQ_ID");
    }

    public final ImageCaptureRecord removeCaptureRecord(SequenceIdentifier sequenceIdentifier) {
        return ImageCaptureManager.removeCaptureRecord(sequenceIdentifier);
    }
}
