package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.PointF;
import android.util.Range;
import android.view.MotionEvent;

import com.airbnb.lottie.L$$ExternalSyntheticLambda1;

import java.util.ArrayList;

/**
 * Zoom slider operations; getTexture exposes the underlying texture to the renderer.
 */
public interface IZoomSliderBar {
    void loadTexture();
    void onPreDraw(float[] mvpMatrix, float[] verticesBuffer);
    PointF getLayoutSize();
    void setAlpha(float alpha);
    void setDisplayOrientation(int displayOrientation);
    void setPreRotation(float angle, float x, float y, float z);
    boolean onUiEvent(MotionEvent event);
    void setSegmentWidth(boolean visible, Range[] zoomRatioRanges);
    void setSegmentWidth(Range[] zoomRatioRanges, boolean active, float maxRatio);
    void setValue(int segmentIndex, String text);
    void setVisibility(boolean visible);
    void setZoomCompStyle(boolean isModeChanged);
    void setZoomShortcutCb(L$$ExternalSyntheticLambda1 zoomShortBarCallback);
    /**
     * Four-value overload; the list overload accepts any count.
     */
    void setSegmentRatios(int value1, int value2, int value3, int value4);
    void setSegmentRatios(ArrayList segmentRatio);
    ArrayList<Integer> getSegmentRatios();
    void setLensText(String lensText);
    int getUnitSegWidth();
    void resetActiveSegment();
    void unloadTexture();
    /**
     * Delay before the slider hides, in the unit the implementation chooses.
     */
    long getHideDelay();
    void updatePostTranslation();
    Texture getTexture();
}
