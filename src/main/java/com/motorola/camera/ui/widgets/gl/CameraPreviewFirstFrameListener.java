/*
 * Finishes UI work once the first preview frame arrives, with the int given at construction
 * choosing one of four paths. Values 0 and 1 end a camera switch: under the preview's lock, and
 * only once its texture is initialized, they dispatch the switch-end trigger, reset the
 * projection, redraw the viewfinder, set the camera view, end timing records and clear the
 * back-switch animation flag. Value 2 shows the sub-display preview only if its texture exists and
 * is enabled. Any other value enables that texture and then shows it.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.CameraKpiRecorder;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.widgets.gl.textures.CameraPreviewTexture;
import com.motorola.camera.utility.Flags;

public final class CameraPreviewFirstFrameListener implements CameraPreviewTexture.FirstFrameCallback {
    /**
     * Selects the branch in onFirstFrame: 0 and 1 finish a camera switch (0 also re-enables
     * capture delays), 2 shows the sub-display preview conditionally, and any other value forces
     * it on.
     */
    private final int classId;

    private final CameraPreview preview;

    public CameraPreviewFirstFrameListener(CameraPreview cameraPreview, int i) {
        this.classId = i;
        this.preview = cameraPreview;
    }

    public final void onFirstFrame() {
        int i = this.classId;
        CameraPreview cameraPreview = this.preview;
        switch (i) {
            case 0: {
                // Holding the CameraPreview monitor keeps this update from interleaving with other
                // code synchronized on the same preview; if the texture is not yet initialized,
                // nothing runs and ANIMATE_FOR_BACK_SWITCH stays set.
                synchronized (cameraPreview) {
                    if (cameraPreview.isTexInitialized()) {
                        ((SurfaceTextureRenderer) cameraPreview.mRenderer).dispatchEvent(new Trigger(Trigger.Event.CAMERA_SWITCH_PREVIEW_END, null, false));
                        ((TextureManager) cameraPreview.mTextureManager).mProjection = 1;
                        Flags flags = cameraPreview.mFlags;
                        CameraPreview.Flag flag = CameraPreview.Flag.ANIMATE_FOR_BACK_SWITCH;
                        // The flag is read here because it is removed further down; the KPI checks
                        // use this saved value.
                        boolean contains = flags.contains(flag);
                        if (cameraPreview.mFlags.contains(CameraPreview.Flag.CAMERA_SWITCH_ACTIVE)) {
                            cameraPreview.updateViewfinder();
                        }
                        // The redraw is sized from the current view size and the preview size,
                        // with false passed as the second argument.
                        cameraPreview.applyPreviewChange(new BatchDraw(cameraPreview.mViewSize, cameraPreview.getPreviewSize()), false);
                        cameraPreview.setCameraView();
                        if (Util.KPI) {
                            CameraKpiRecorder cameraKpi = CameraApp.sInstance.getCameraKpi();
                            // VIDEO_COMPLETION is ended here only when neither vstab stop option
                            // is supported; case 1 ends it without that check.
                            if (!(SettingsHelper.isVstabStopDetectionAllowSupport() || SettingsHelper.isVstabStopOptimizationSupported())) {
                                cameraKpi.endKpiRecord(CameraKpi.KPI.VIDEO_COMPLETION);
                            }
                            // Both camera-toggle records end only when the switch was animated as
                            // a back switch.
                            if (contains) {
                                cameraKpi.endKpiRecord(CameraKpi.KPI.TOGGLE_CAMERA_O);
                            }
                            if (contains) {
                                cameraKpi.endKpiRecord(CameraKpi.KPI.TOGGLE_CAMERA_TOTAL);
                            }
                        }
                        // Cleared last, after the KPI checks have used the saved value.
                        cameraPreview.mFlags.remove(flag);
                        // Only this branch re-enables the smile and gesture capture delays.
                        SettingsManager.turnOnSmileCaptureDelay();
                        SettingsManager.turnOnGestureCaptureDelay();
                    }
                }
                return;
            }
            case 1: {
                synchronized (cameraPreview) {
                    if (cameraPreview.isTexInitialized()) {
                        ((SurfaceTextureRenderer) cameraPreview.mRenderer).dispatchEvent(new Trigger(Trigger.Event.CAMERA_SWITCH_PREVIEW_END, null, false));
                        ((TextureManager) cameraPreview.mTextureManager).mProjection = 1;
                        Flags flags = cameraPreview.mFlags;
                        CameraPreview.Flag flag = CameraPreview.Flag.ANIMATE_FOR_BACK_SWITCH;
                        boolean contains = flags.contains(flag);
                        if (cameraPreview.mFlags.contains(CameraPreview.Flag.CAMERA_SWITCH_ACTIVE)) {
                            cameraPreview.updateViewfinder();
                        }
                        cameraPreview.applyPreviewChange(new BatchDraw(cameraPreview.mViewSize, cameraPreview.getPreviewSize()), false);
                        cameraPreview.setCameraView();
                        if (Util.KPI) {
                            CameraKpiRecorder cameraKpi = CameraApp.sInstance.getCameraKpi();
                            cameraKpi.endKpiRecord(CameraKpi.KPI.VIDEO_COMPLETION);
                            if (contains) {
                                cameraKpi.endKpiRecord(CameraKpi.KPI.TOGGLE_CAMERA_O);
                            }
                            if (contains) {
                                cameraKpi.endKpiRecord(CameraKpi.KPI.TOGGLE_CAMERA_TOTAL);
                            }
                        }
                        cameraPreview.mFlags.remove(flag);
                    }
                }
                return;
            }
            case 2:
                // Unlike the default branch, this one leaves the sub-display texture's enabled
                // state alone and shows the preview only if it was already enabled.
                if (cameraPreview.mCameraPreviewSubDisplayTex != null && cameraPreview.mCameraPreviewSubDisplayTex.isEnabled()) {
                    cameraPreview.setSubPreviewVisibility(true);
                }
                return;
            default:
                // Enables the sub-display texture first, so the visibility change that follows
                // applies to an enabled texture.
                cameraPreview.mCameraPreviewSubDisplayTex.setEnabled(true);
                cameraPreview.setSubPreviewVisibility(true);
                return;
        }
    }
}
