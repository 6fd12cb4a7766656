/*
 * Wraps one Image so that it is closed at most once. close releases the image and clears the
 * field, which makes repeated calls no-ops.
 */
package com.motorola.camera.panorama;

import android.media.Image;

public final class PanoAttachImage {

    public Image mImage;

    public PanoAttachImage(Image image) {
        mImage = image;
    }

    public final void close() {
        if(mImage != null){
            mImage.close();
            mImage = null;
        }
    }
}
