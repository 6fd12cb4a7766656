/*
 * Wraps an ImageReader and counts the images handed out and the acquire calls refused for lack of
 * a free slot. An acquire returns null instead of going past getMaxImages(), the point where
 * ImageReader itself would throw. When a held ImageWrapper is closed and a refusal is pending,
 * notifyImageAvailable is posted to the listener's handler so the consumer can try again. All
 * counters are guarded by the wrapper's own monitor, which ImageWrapper also locks. mHandler is
 * set only by setOnImageAvailableListener.
 */
package com.motorola.camera.utility;

import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import java.nio.ByteBuffer;

public final class ImageReaderWrapper {
    /**
     * Example with maxImages 2: two images are held, so a third call returns null and
     * mWaitingNumber becomes 1. A null from the reader because no frame is ready is not counted as
     * waiting.
     */
    public final synchronized ImageReaderWrapper.ImageWrapper acquireLatestImage() {
        if (mHeldImagesNumber >= mImageReader.getMaxImages()) {
            mWaitingNumber++;
            return null;
        }
        Image image = mImageReader.acquireLatestImage();
        if (image == null) {
            return null;
        }
        mHeldImagesNumber++;
        return new ImageReaderWrapper.ImageWrapper(this, image);
    }

    /**
     * Same slot rule as acquireLatestImage, but it takes the oldest queued frame instead of
     * skipping to the newest.
     */
    public final synchronized ImageReaderWrapper.ImageWrapper acquireNextImage() {
        if (mHeldImagesNumber >= mImageReader.getMaxImages()) {
            mWaitingNumber++;
            return null;
        }
        Image image = mImageReader.acquireNextImage();
        if (image == null) {
            return null;
        }
        mHeldImagesNumber++;
        return new ImageReaderWrapper.ImageWrapper(this, image);
    }

    public final synchronized void close() {
        mImageReader.close();
        mHeldImagesNumber = 0;
        mWaitingNumber = 0;
        mListener = null;
        mHandler = null;
    }

    /**
     * Tells the listener that an image can be acquired; it is called again after a close frees a
     * slot for a refused acquire. No buffer is passed here.
     */
    public final void notifyImageAvailable() {
        // The listener is read into a local first, so a close() that clears mListener between the
        // check and the call cannot cause a null dereference.
        ImageReaderWrapper.OnImageAvailableListener listener = mListener;
        if (listener != null) {
            listener.onImageAvailable(this, null);
        }
    }

    public final Surface getSurface() {
        return mImageReader.getSurface();
    }

    /**
     * With a null handler, the stored handler uses the calling thread's Looper. The null is also
     * passed to ImageReader, which then delivers on that same thread, so new-frame and freed-slot
     * callbacks arrive on one thread.
     */
    public final void setOnImageAvailableListener(ImageReaderWrapper.OnImageAvailableListener listener, Handler handler) {
        mListener = listener;
        Handler listenerHandler;
        if (handler != null) {
            listenerHandler = handler;
        } else {
            listenerHandler = new Handler(Looper.myLooper());
        }
        mHandler = listenerHandler;
        // New frames are routed through notifyImageAvailable, so the listener gets the same
        // (wrapper, null) call whether a frame arrived or a slot was freed.
        ImageReader.OnImageAvailableListener imageListener = imageReader -> notifyImageAvailable();
        mImageReader.setOnImageAvailableListener(imageListener, handler);
    }

    public int mHeldImagesNumber = 0;
    public Handler mHandler;
    public ImageReaderWrapper.OnImageAvailableListener mListener;
    public final ImageReader mImageReader;
    public int mWaitingNumber = 0;

    public ImageReaderWrapper(ImageReader reader) {
        mImageReader = reader;
    }

public interface OnImageAvailableListener {
    void onImageAvailable(ImageReaderWrapper reader, ByteBuffer buffer);
}

public static final class ImageWrapper {
    /**
     * The image is closed before the bookkeeping. Each wrapper must be closed once, since every
     * close decrements the held count.
     */
    public final void close() {
        this.mImage.close();
        this.processAfterClose();
    }

    public final int getFormat() {
        return this.mImage.getFormat();
    }

    public final Image.Plane[] getPlanes() {
        return this.mImage.getPlanes();
    }

    /**
     * Answers one pending refusal per close. For example, held 2 and waiting 3 become held 1 and
     * waiting 2, with one notification posted. Posting instead of calling keeps the listener on
     * its handler thread and outside this lock.
     */
    public final void processAfterClose() {
        synchronized (this.reader) {
            ImageReaderWrapper wrapper = this.reader;
            wrapper.mHeldImagesNumber--;
            int waitingNumber = wrapper.mWaitingNumber;
            if (waitingNumber > 0) {
                waitingNumber--;
                wrapper.mWaitingNumber = waitingNumber;
                wrapper.mHandler.post(wrapper::notifyImageAvailable);
            }
        }
    }

    public final Image mImage;
    public ByteBuffer mBuffer;
    public final ImageReaderWrapper reader;

    public ImageWrapper(ImageReaderWrapper reader, Image img) {
        super();
        this.reader = reader;
        this.mImage = img;
    }
}
}
