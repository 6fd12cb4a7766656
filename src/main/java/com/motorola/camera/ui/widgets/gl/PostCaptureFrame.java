/*
 * Holds one read-back frame and turns it into a bitmap. getBitmapFromBuffer checks the size, makes
 * a bitmap and fills it through getBuffer, which rewinds the pixel buffer before and after copying
 * so that every reader starts at the first pixel.
 */
package com.motorola.camera.ui.widgets.gl;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.nio.Buffer;

/**
 * One frame read back from the post capture texture (PostCapture.getPreviewFrame), handed to the
 * PostCaptureListeners: its RGBA pixels, their size, the orientation and the mode it was taken in.
 * Readers lock on the frame while they read the pixels.
 */
public final class PostCaptureFrame {
    public final PostCapture mPostCapture;
    /** RGBA pixels, 4 bytes each, row after row; null when nothing was read. */
    public Buffer mClip;
    /** Width (x) and height (y) of the pixels in mClip. */
    public Point mLinkUri;
    /** UI orientation when the frame was read. */
    public int mSource;
    /** Camera mode when the frame was read. */
    public int mFlags;

    public PostCaptureFrame(PostCapture postCapture) {
        mPostCapture = postCapture;
    }

    /**
     * A new bitmap of the frame's size holding its pixels, or null when the frame has no pixels.
     */
    public Bitmap getBitmapFromBuffer() {
        // A missing size, or a zero or negative width or height, returns null here instead of
        // letting Bitmap.createBitmap throw on it.
        if (mClip == null || mLinkUri == null || mLinkUri.x <= 0 || mLinkUri.y <= 0) {
            return null;
        }
        // ARGB_8888 takes 4 bytes per pixel, the same as mClip, so a 640x480 frame needs 1,228,800
        // bytes in the buffer.
        Bitmap bitmap = Bitmap.createBitmap(mLinkUri.x, mLinkUri.y, Bitmap.Config.ARGB_8888);
        getBuffer(bitmap);
        return bitmap;
    }

    /**
     * Copies the frame's pixels into bitmap (of the frame's size) and returns the pixel buffer,
     * rewound for the next reader.
     */
    public Buffer getBuffer(Bitmap bitmap) {
        if (mClip != null && bitmap != null) {
            mClip.rewind();
            bitmap.copyPixelsFromBuffer(mClip);
            mClip.rewind();
        }
        // A null bitmap copies nothing, but mClip is still returned as it stands.
        return mClip;
    }
}
