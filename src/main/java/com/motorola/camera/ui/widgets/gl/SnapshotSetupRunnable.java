/*
 * Prepares a one-frame snapshot copy from the GL preview. On first use it creates an off-screen
 * texture sized from the preview and keeps it on the CameraPreview, so later runs reuse it. It
 * then installs a frame-copy request whose callback, CameraPreviewSnapshotEvent, turns the copied
 * pixels into a saved image using the rotation, FSM context and capture record carried by this
 * record.
 */
package com.motorola.camera.ui.widgets.gl;

import android.graphics.Rect;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;
import com.motorola.camera.ui.widgets.gl.textures.OffScreenTexture;

public final record SnapshotSetupRunnable(CameraPreview preview, float scale, int rotation, FsmContext context, ImageCaptureRecord record, Rect roiRect) implements Runnable {
    public final void run() {
        CameraPreview cameraPreview = this.preview;
        // The texture is created only once; later snapshots reuse it with the size set when it was
        // created.
        if (cameraPreview.mVstabIhcSnapshotTexture == null) {
            OffScreenTexture offScreenTexture = new OffScreenTexture(cameraPreview.mRenderer);
            cameraPreview.mVstabIhcSnapshotTexture = offScreenTexture;
            offScreenTexture.loadTexture();
            PreviewSize previewSize = cameraPreview.getPreviewSize();
            cameraPreview.mVstabIhcSnapshotTexture.setSize(previewSize.getMin(), previewSize.getMax());
        }
        // Passing preview, context and record in this order fixes how CameraPreviewSnapshotEvent
        // reads its first, second and third values.
        cameraPreview.mFrameCopyRequest = new CameraPreview.FrameCopyRequest(cameraPreview.mVstabIhcSnapshotTexture, this.scale, new CameraPreviewSnapshotEvent(this.rotation, this.preview, this.context, this.record), this.roiRect);
    }
}
