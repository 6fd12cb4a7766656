/*
 * Holds process-wide wide-selfie stitching state around one LenovoPanoramaSelfie instance: the
 * capture flag, the requested and processed frame counters, the full image size and a preview
 * output buffer. getInstance creates the instance lazily under the class lock. setFullImageSize
 * stores sizes only while capturing, and saveJpeg ends a capture.
 */
package com.motorola.camera.panorama.lenovo;

import com.lenovo.core.LenovoPanoramaSelfie;

public final class WideSelfieEngine {
    public static WideSelfieEngine sWideSelfieEngine;
    public byte[] mOutputPreviewData;
    public int mProcessedNum = 0;
    public int mRequestNum = 0;
    public boolean mIsCapturing = false;
    public final int[] mImageWH = new int[2];
    public final LenovoPanoramaSelfie mLenovoPanoramaSelfie = new LenovoPanoramaSelfie();

    public static synchronized WideSelfieEngine getInstance() {
        if (sWideSelfieEngine == null) {
            sWideSelfieEngine = new WideSelfieEngine();
        }
        return sWideSelfieEngine;
    }

    /**
     * With 0 processed frames it saves nothing and returns false. With exactly 1 it calls
     * abnormalFinish under this object's lock before saving. With 2 or more it saves directly.
     * Both counters are reset in every case.
     */
    public final boolean saveJpeg(int resultPictureSizeValue, int abnormalFinishResult) {
        boolean ret;
        if (this.mProcessedNum > 0) {
            ret = true;
            if (this.mProcessedNum == 1) {
                synchronized (this) {
                    this.mLenovoPanoramaSelfie.abnormalFinish(abnormalFinishResult);
                }
            }
            this.mLenovoPanoramaSelfie.saveOutputJpeg(resultPictureSizeValue);
        } else {
            ret = false;
        }
        this.mProcessedNum = 0;
        this.mRequestNum = 0;
        return ret;
    }

    public final void setFullImageSize(int w, int h) {
        if (this.mIsCapturing) {
            this.mImageWH[0] = w;
            this.mImageWH[1] = h;
            this.mLenovoPanoramaSelfie.setFullImageSize(w, h);
        }
    }
}
