/*
 * Keeps a process-wide map from screen component to its touch keep-out rectangle and a visibility
 * flag, with synchronized lookup. The shown code only reads the map.
 */
package com.motorola.camera.utility;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import android.graphics.Rect;

public abstract class TouchKeepOutHelper {

    /**
     * Keys are COMPONENT values and values are Info objects; the map is null-tolerant, so a
     * missing key yields null.
     */
    public static final Map sTouchKeepOuts = Collections.synchronizedMap((Map) (new HashMap()));

    /**
     * Returns the touch keep-out info registered for the given component, or null.
     */

    public static TouchKeepOutHelper.Info getTouchKeepOut(
            TouchKeepOutHelper.Info.COMPONENT component) {

        // A synchronizedMap uses itself as its mutex, so this block takes the same lock as the
        // map's own methods.
        synchronized (TouchKeepOutHelper.sTouchKeepOuts) {
            return (TouchKeepOutHelper.Info) TouchKeepOutHelper.sTouchKeepOuts.get(component);
        }
    }

public static final class Info {
    public final Rect mRect;
    public boolean mVisible;

    /**
     * A new entry starts visible, and the given Rect is stored as is.
     */
    public Info(Rect rect) {
        mRect = rect;
        mVisible = true;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        return sb.append("Info{mRect=").append(mRect).append(", mVisible=").append(mVisible).append('}').toString();
    }

public enum COMPONENT {
    MODES_SLIDER,
    FACE_BEAUTY_SLIDER,
    LIVE_FILTER_BAR,
    GALLERY_THUMBNAIL,
    PIP_PREVIEW;
}
}
}
