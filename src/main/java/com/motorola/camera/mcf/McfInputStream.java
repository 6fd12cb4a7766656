package com.motorola.camera.mcf;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

/**
 * A stream of full frames into MCF (Mcf.createInputStream). The image readers of the stream
 * deliver their frames to getStreamImageAvailableListener on getStreamImageAvailableHandler; each
 * frame is handed to the engine and closed.
 */
public final class McfInputStream {

    public enum StreamType {
        FULL_PRIMARY
    }

    public enum StreamFormat {
        YUV_420_888(ImageFormat.YUV_420_888),
        RAW10(ImageFormat.RAW10);

        /** The ImageFormat of the frames */
        public final int mImageFormat;

        StreamFormat(int imageFormat) {
            mImageFormat = imageFormat;
        }
    }

    public enum StreamMode {
        NORMAL
    }

    private final String mStreamId;

    /** The engine's handle of the stream */
    private final long mHandle;

    private final HandlerThread mImageThread;

    private final Handler mImageHandler;

    private boolean mClosed = false;

    private final ImageReader.OnImageAvailableListener mImageAvailableListener;

    McfInputStream(String streamId, long handle) {
        mStreamId = streamId;
        mHandle = handle;
        mImageThread = new HandlerThread("McfInputStream_" + streamId);
        mImageThread.start();
        mImageHandler = new Handler(mImageThread.getLooper());
        mImageAvailableListener = this::onImageAvailable;
    }

    /**
     * Hands the next frame of the reader to the engine and closes it.
     */
    private void onImageAvailable(ImageReader reader) {
        final Image image;
        try {
            image = reader.acquireNextImage();
        } catch (IllegalStateException e) {
            Log.e(Mcf.TAG, "McfInputStream " + mStreamId + ": no image: " + e);
            return;
        }
        if (image == null) {
            return;
        }
        try {
            // A closed stream drops its frames.
            synchronized (this) {
                if (!mClosed) {
                    Mcf.native_pushInputImage(mHandle, image);
                }
            }
        } finally {
            image.close();
        }
    }

    public ImageReader.OnImageAvailableListener getStreamImageAvailableListener() {
        return mImageAvailableListener;
    }

    public Handler getStreamImageAvailableHandler() {
        return mImageHandler;
    }

    /**
     * Closes the stream in the engine; closing twice does nothing.
     */
    public void close() {
        synchronized (this) {
            if (mClosed) {
                return;
            }
            mClosed = true;
            Mcf.native_closeInputStream(mHandle);
        }
        mImageThread.quitSafely();
    }
}
