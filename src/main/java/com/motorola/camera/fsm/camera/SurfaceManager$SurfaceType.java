package com.motorola.camera.fsm.camera;

public enum SurfaceManager$SurfaceType {
    /**
     * Declaration order sets SurfaceKey ordering, so reordering changes callback order.
     */
    PREVIEW,
    MINI_PREVIEW,
    CAPTURE,
    VIDEO,
    FULL_YUV,
    GAIN_DETECT,
    RAW,
    SUB_PREVIEW
}
