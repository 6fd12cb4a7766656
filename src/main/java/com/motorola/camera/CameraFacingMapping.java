/*
 * Fills itself with the two facing-name entries on construction; lookups by any other name return
 * null.
 */
package com.motorola.camera;

import java.util.HashMap;

/**
 * Fixed lookup from facing name to an integer: front maps to 0, back to 1.
 */
public final class CameraFacingMapping extends HashMap {
    public CameraFacingMapping() {
        put("FRONT_FACING", 0);
        put("BACK_FACING", 1);
    }
}
