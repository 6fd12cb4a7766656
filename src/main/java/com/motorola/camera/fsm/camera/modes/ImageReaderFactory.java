/*
 * Wraps ImageReader.newInstance so that every reader the modes create is logged with its size,
 * format, buffer depth, camera and surface type. The wrapper variant hands that same reader to an
 * ImageReaderWrapper. The delayed preview variant fixes the format to YUV_420_888 and attaches a
 * draining listener until the preview installs its own.
 */
package com.motorola.camera.fsm.camera.modes;

import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Log;
import android.util.Size;

import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.utility.ImageReaderWrapper;

/**
 * Creates the ImageReaders whose surfaces the modes hand to the camera session. The camera type
 * and surface type only name the reader in the log.
 */
public final class ImageReaderFactory {
    private static final String TAG = "ImageReaderFactory";
    // Same depth as the modes' sub-preview reader.
    private static final int PREVIEW_MAX_IMAGES = 3;

    private ImageReaderFactory() {
    }

    public static ImageReader newImageReader(Size size, int format, int maxImages, CameraType cameraType,
            SurfaceManager.SurfaceType surfaceType) {
        Log.d(TAG, "new ImageReader " + surfaceType + " for " + cameraType + ": " + size
                + " format:" + format + " maxImages:" + maxImages);
        // maxImages caps how many images a caller can hold acquired at once; the width and height
        // come straight from size.
        return ImageReader.newInstance(size.getWidth(), size.getHeight(), format, maxImages);
    }

    public static ImageReaderWrapper newImageReaderWrapper(Size size, int format, int maxImages,
            CameraType cameraType, SurfaceManager.SurfaceType surfaceType) {
        return new ImageReaderWrapper(newImageReader(size, format, maxImages, cameraType, surfaceType));
    }

    /**
     * A YUV preview reader for preview processing. The preview texture sets its own listener only
     * when its surface init runs, which is deferred; until then each frame is dropped on the given
     * handler so the camera never runs out of buffers.
     */
    public static ImageReader newDelayPreviewImageReader(Size size, CameraType cameraType,
            SurfaceManager.SurfaceType surfaceType, Handler handler) {
        ImageReader reader = newImageReader(size, android.graphics.ImageFormat.YUV_420_888,
                PREVIEW_MAX_IMAGES, cameraType, surfaceType);
        reader.setOnImageAvailableListener(imageReader -> {
            // acquireLatestImage drops the older queued frames and returns only the newest, so one
            // callback empties the whole queue. A null result means nothing was ready.
            Image image = imageReader.acquireLatestImage();
            if (image != null) {
                image.close();
            }
        }, handler);
        return reader;
    }
}
