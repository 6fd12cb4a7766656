package com.motorola.camera.utility;

/**
 * Keys into TouchKeepOutHelper.sTouchKeepOuts; each component holds at most one Info.
 */
public enum TouchKeepOutHelper$Info$COMPONENT {
    MODES_SLIDER,
    FACE_BEAUTY_SLIDER,
    LIVE_FILTER_BAR,
    GALLERY_THUMBNAIL,
    PIP_PREVIEW;
}
