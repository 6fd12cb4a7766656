package com.motorola.camera.utility;

import android.graphics.Rect;

public final class TouchKeepOutHelper$Info {
    public final Rect mRect;
    public boolean mVisible;

    /**
     * New entries start visible.
     */
    public TouchKeepOutHelper$Info(Rect rect) {
        mRect = rect;
        mVisible = true;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        return sb.append("Info{mRect=").append(mRect).append(", mVisible=").append(mVisible).append('}').toString();
    }

}
