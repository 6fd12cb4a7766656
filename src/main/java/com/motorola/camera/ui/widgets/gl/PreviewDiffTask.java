/*
 * Clears the blur effect of a mode switch on a CameraPreview, but only when the given diff has
 * mAutoClear set. Variant 0 also applies any texture redraw that was held back, then hides the
 * blur texture, while other variants only make it fully transparent. Both variants stop continuous
 * blur.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.PreviewDiff;

public final class PreviewDiffTask implements Runnable {
    private final PreviewDiff diff;

    private final int classId;

    private final CameraPreview preview;

    public PreviewDiffTask(CameraPreview cameraPreview, PreviewDiff previewDiff, int i) {
        this.classId = i;
        this.preview = cameraPreview;
        this.diff = previewDiff;
    }

    public final void run() {
        int i = this.classId;
        PreviewDiff previewDiff = this.diff;
        CameraPreview cameraPreview = this.preview;
        switch (i) {
            case 0:
                if (previewDiff.mAutoClear) {
                    // A held-back texture update is applied once and its flag cleared, so a later
                    // diff does not redraw again.
                    if (cameraPreview.mDelayUpdateTexture) {
                        cameraPreview.applyPreviewChange(new BatchDraw(cameraPreview.mViewSize, cameraPreview.getPreviewSize()), false);
                        cameraPreview.mDelayUpdateTexture = false;
                    }
                    cameraPreview.mModeSwitchBlurTex.setAlpha(0.0f);
                    cameraPreview.mModeSwitchBlurTex.setVisibility(false);
                    cameraPreview.mContinuousBlur = false;
                    return;
                }
                return;
            default:
                if (previewDiff.mAutoClear) {
                    // This branch sets alpha to zero but leaves the blur texture's visibility
                    // unchanged.
                    cameraPreview.mModeSwitchBlurTex.setAlpha(0.0f);
                    cameraPreview.mContinuousBlur = false;
                    return;
                }
                return;
        }
    }
}
