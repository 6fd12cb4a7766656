package com.motorola.camera.utility;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class TouchKeepOutHelper {

    /**
     * Shared across the app; synchronizedMap guards single calls, and compound actions must lock
     * the map itself.
     */
    public static final Map sTouchKeepOuts = Collections.synchronizedMap((Map) (new HashMap()));

    /**
     * Returns the touch keep-out info registered for the given component, or null.
     */

    public static TouchKeepOutHelper$Info getTouchKeepOut(
            TouchKeepOutHelper$Info$COMPONENT component) {

        // Locks the same monitor that synchronizedMap uses internally, so this read waits on
        // holders of that lock.
        synchronized (TouchKeepOutHelper.sTouchKeepOuts) {
            return (TouchKeepOutHelper$Info) TouchKeepOutHelper.sTouchKeepOuts.get(component);
        }
    }
}
