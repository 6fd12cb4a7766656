package com.motorola.camera.saving;

import androidx.media3.exoplayer.audio.DefaultAudioSink$AudioTrackBufferSizeProvider;

// Buffer size parameters of an audio track
public final class XmpData$Panorama implements DefaultAudioSink$AudioTrackBufferSizeProvider {
    public final int mCropAreaHeight;
    public final int mCropAreaWidth;
    public final int mCropAreaLeft;
    public final int mCropAreaTop;
    public final int mFullHeight;
    public final int mFullWidth;

    /**
     * All six fields are final, so the copy holds the same values as rhs for its whole life.
     */
    public XmpData$Panorama(XmpData$Panorama rhs) {
        mCropAreaHeight = rhs.mCropAreaHeight;
        mCropAreaWidth = rhs.mCropAreaWidth;
        mCropAreaLeft = rhs.mCropAreaLeft;
        mCropAreaTop = rhs.mCropAreaTop;
        mFullHeight = rhs.mFullHeight;
        mFullWidth = rhs.mFullWidth;
    }

    /**
     * The defaults are fixed constants; callers that need other values use the six-argument
     * constructor.
     */
    public XmpData$Panorama() {
        mCropAreaHeight = 250000;
        mCropAreaWidth = 750000;
        mCropAreaLeft = 4;
        mCropAreaTop = 250000;
        mFullHeight = 50000000;
        mFullWidth = 2;
    }

    public XmpData$Panorama(int cropAreaHeight, int cropAreaWidth, int cropAreaLeft, int cropAreaTop, int fullHeight, int fullWidth) {
        mCropAreaHeight = cropAreaHeight;
        mCropAreaWidth = cropAreaWidth;
        mCropAreaLeft = cropAreaLeft;
        mCropAreaTop = cropAreaTop;
        mFullHeight = fullHeight;
        mFullWidth = fullWidth;
    }
}
