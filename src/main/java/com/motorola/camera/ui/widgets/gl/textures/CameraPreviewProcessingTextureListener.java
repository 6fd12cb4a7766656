/*
 * Forwards each image available on an ImageReader to
 * CameraPreviewProcessingTexture.onPreviewStreamAvailable, together with the stored texture. Both
 * switch branches make the same call, so classId does not change the behavior.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.media.ImageReader;

public final class CameraPreviewProcessingTextureListener implements ImageReader.OnImageAvailableListener {
    public final int classId;
    public final CameraPreviewProcessingTexture texture;

    public CameraPreviewProcessingTextureListener(CameraPreviewProcessingTexture texture, int classId) {
        this.classId = classId;
        this.texture = texture;
    }

    @Override        // android.media.ImageReader.OnImageAvailableListener
    public final void onImageAvailable(ImageReader reader) {
    switch(classId) {
            case 0: {
                CameraPreviewProcessingTexture.onPreviewStreamAvailable(texture, reader);
                return;
            }
            default: {
                CameraPreviewProcessingTexture.onPreviewStreamAvailable(texture, reader);
                return;
            }
        }
    }
}
