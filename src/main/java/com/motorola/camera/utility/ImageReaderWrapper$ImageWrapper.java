package com.motorola.camera.utility;

import android.media.Image;

import com.motorola.camera.ui.widgets.gl.CompositionGuide$$ExternalSyntheticLambda1;

import java.nio.ByteBuffer;

/**
 * Every acquired image must be closed through this wrapper, otherwise the held count never drops
 * and acquires keep returning null.
 */
public final class ImageReaderWrapper$ImageWrapper {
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

    public final void processAfterClose() {
        // Locks the owning reader, the same monitor as its synchronized acquire methods, so
        // counter updates don't race.
        synchronized (this.reader) {
            ImageReaderWrapper wrapper = this.reader;
            wrapper.mHeldImagesNumber--;
            int waitingNumber = wrapper.mWaitingNumber;
            // Each close releases one waiting request, e.g. two waiters and one close leave one
            // waiter and post one retry.
            if (waitingNumber > 0) {
                waitingNumber--;
                wrapper.mWaitingNumber = waitingNumber;
                wrapper.mHandler.post((new CompositionGuide$$ExternalSyntheticLambda1(this.reader,
                        24)));
            }
        }
    }

    public final Image mImage;
    public ByteBuffer mBuffer;
    public final ImageReaderWrapper reader;

    public ImageReaderWrapper$ImageWrapper(ImageReaderWrapper reader, Image img) {
        super();
        this.reader = reader;
        this.mImage = img;
    }
}
