/*
 * Defines what a zoom slider bar drawn in GL must offer: texture lifecycle and drawing calls
 * (load, unload, pre-draw, layout size, alpha, rotation, visibility) plus zoom-specific setters.
 * These setters cover segment widths derived from zoom ratio ranges, the segment ratios, labels,
 * the lens text and the shortcut callback. getTexture exposes the Texture behind the bar, and
 * TouchListener is the callback through which taps, long presses and drag distances reach the zoom
 * component.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.PointF;
import android.util.Range;
import android.view.MotionEvent;

import com.motorola.camera.ui.widgets.gl.textures.ShortcutsTexture.ShortcutCallback;

import java.util.ArrayList;

public interface IZoomSliderBar {
    /**
     * The zoom component's listener for touches on a zoom bar: taps, long presses, and the drag
     * distance while the bar is dragged and when the drag ends.
     */
    interface TouchListener {
        void onClick(Texture texture);
        void onLongClick(Texture texture);
        void onScroll(float distance);
        void onScrollEnd();
    }

    void loadTexture();
    void onPreDraw(float[] mvpMatrix, float[] verticesBuffer);
    PointF getLayoutSize();
    void setAlpha(float alpha);
    void setDisplayOrientation(int displayOrientation);
    void setPreRotation(float angle, float x, float y, float z);
    boolean onUiEvent(MotionEvent event);
    /**
     * There are two forms: one pairs the ranges with a visibility flag, and the other with an
     * active flag and a maximum ratio.
     */
    void setSegmentWidth(boolean visible, Range[] zoomRatioRanges);
    void setSegmentWidth(Range[] zoomRatioRanges, boolean active, float maxRatio);
    void setValue(int segmentIndex, String text);
    void setVisibility(boolean visible);
    void setZoomCompStyle(boolean isModeChanged);
    void setZoomShortcutCb(ShortcutCallback zoomShortBarCallback);
    /**
     * Ratios can be given as four separate ints or as a list, and getSegmentRatios returns them as
     * Integers.
     */
    void setSegmentRatios(int value1, int value2, int value3, int value4);
    void setSegmentRatios(ArrayList segmentRatio);
    ArrayList<Integer> getSegmentRatios();
    void setLensText(String lensText);
    int getUnitSegWidth();
    void resetActiveSegment();
    void unloadTexture();
    long getHideDelay();
    void updatePostTranslation();
    Texture getTexture();
}
