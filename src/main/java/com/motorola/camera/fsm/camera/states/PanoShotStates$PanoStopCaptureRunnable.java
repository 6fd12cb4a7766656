package com.motorola.camera.fsm.camera.states;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.panorama.PanoCaptureCallable;
import com.motorola.camera.panorama.PanoHelper;
import com.motorola.camera.panorama.PanoStopCaptureCallable;
import com.motorola.camera.panorama.PanoramaService$LazyLoader;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.settings.SettingsManager;

/**
 * Starts or stops panorama capture on the panorama service; the constructor picks the branch.
 */
public final class PanoShotStates$PanoStopCaptureRunnable extends CameraRunnable {
    // 0: stops the panorama capture, otherwise starts it
    public int $r8$classId;
    public final PanoShotStates panoStates;

    public PanoShotStates$PanoStopCaptureRunnable(PanoShotStates panoStates) {
        this(panoStates, 1);
    }

    public PanoShotStates$PanoStopCaptureRunnable(PanoShotStates panoStates, int classId) {
        $r8$classId = classId;
        this.panoStates = panoStates;
    }

    /**
     * Any two-argument call that passes an Object, including null, selects branch 0, which stops
     * capture.
     */
    public PanoShotStates$PanoStopCaptureRunnable(PanoShotStates panoShotStates, Object obj) {
        this(panoShotStates, 0);
    }

    @Override
    public final void run(StateKey stateKey, FsmContext fsmContext, Object obj) {
        switch ($r8$classId) {
            case 0:
                super.run(stateKey, fsmContext, obj);
                PanoramaService$LazyLoader.INSTANCE.addCallable(new PanoStopCaptureCallable());
                if ((Boolean) SettingsManager.get(SettingsManager.SHUTTER_TONE).mValue) {
                    // Tone 3 marks the end of capture and tone 2 its start; both need
                    // mCaptureTone, which init sets, to be non-null.
                    this.panoStates.mCaptureTone.play(3);
                }
                return;
            default: {
                super.run(stateKey, fsmContext, obj);
                PreviewSize previewSize = new PreviewSize(PanoHelper.sPreviewAreaWidth, PanoHelper.sPreviewAreaHeight);
                PanoramaService$LazyLoader.INSTANCE.addCallable(new PanoCaptureCallable(previewSize));
                // The CAPTURING flag lets other mode code see that a panorama is running.
                this.mFsmContext.getModeSetup().mBundle.putBoolean("CAPTURING", true);
                if ((Boolean) SettingsManager.get(SettingsManager.SHUTTER_TONE).mValue) {
                    this.panoStates.mCaptureTone.play(2);
                }
                // Saves the placeholder image before processing, so the record matching SEQ_ID
                // must already exist when capture starts.
                SaveImageService.saveImageBeforeProcessing(ImageCaptureManager.getCaptureRecord((SequenceIdentifier) fsmContext.getBundle(FsmContext$BundleType.PANO_SHOT)
                        .getParcelable("SEQ_ID")));
                return;
            }
        }
    }
}
