/*
 * Plain holder for one preview change: an action code, a zoom scale that defaults to 1, begin and
 * end rectangles and an auto-clear flag.
 */
package com.motorola.camera;

import android.graphics.RectF;

public final class PreviewDiff {
    /**
     * action is an enum code (ordinal plus one), printed as that number in toString.
     */
    public int action = 1;
    public float mZoomScale = 1.0f;
    public RectF mBeginRect;
    public RectF mEndRect;
    public boolean mAutoClear = false;

    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("PreviewDiff{action=");
        sb.append(this.action);
        // The zoom scale is printed under the label mZoomEndScale.
        sb.append(", mZoomEndScale=");
        sb.append(this.mZoomScale);
        sb.append(", mBeginRect=");
        sb.append(this.mBeginRect);
        sb.append(", mEndRect=");
        sb.append(this.mEndRect);
        sb.append(", mAutoClear=");
        sb.append(this.mAutoClear);
        sb.append('}');
        return sb.toString();
    }
}
