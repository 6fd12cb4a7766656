/*
 * Draws a zoom meter, a vertical cursor line and a combined zoom and lens label as one texture,
 * and all three use this texture's model and view matrices. Drags are sign-flipped for
 * right-to-left layouts and passed to a DragScrollCallback with id 0. That callback forwards each
 * step and the end of the drag to mCallback. Segment ratios and meter ranges may be set from any
 * thread, but each change reaches the MeterTexture through runOnGlThread. getUnitSegWidth returns
 * 0 until at least two ratios are set, and it needs setSegmentWidth to have run.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.PointF;
import android.opengl.Matrix;
import android.util.Range;
import android.view.MotionEvent;

import com.motorola.camera.ui.widgets.gl.RectWrapper;

import com.motorola.camera.ui.widgets.gl.textures.ShortcutsTexture.ShortcutCallback;
import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.iGlComponent;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.ui.widgets.gl.iTextureManager;
import com.motorola.camera.utility.ZoomHelper;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import kotlin.DeepRecursiveFunction;
import com.motorola.camera.ui.layoutmanager.LayoutManagerUtil;

public final class ZoomSliderBar extends Texture implements IZoomSliderBar {
    /**
     * Index of the highlighted segment, where -1 means none. Loading and resetActiveSegment set it
     * to -1. In getUnitSegWidth, a value of 0 with a staggered meter selects the special case.
     */
    public int mActiveSegment;
    public final ZoomCombTexture mZoomCombTexture;
    public final MeterTexture mMeterTexture;
    public final LineTexture mCursorTexture;
    public final float mDensity;
    /**
     * Meter pixel ranges, one per segment, already multiplied by mSliderScale when that scale is
     * not 1.
     */
    public Range[] mSegmentMeterRange;
    public boolean mStaggeredMeter;
    /**
     * Holds only positive ratios, in argument order. setSegmentRatios replaces it on the GL
     * thread.
     */
    public ArrayList<Integer> mZoomSegmentValueList = new ArrayList<Integer>();
    public float mSliderScale = 1.f;
    public final iGlComponent mComponent;
    public final TouchListener mCallback;
    public final boolean mRtl;
    /**
     * Id 0 sends drag steps to mCallback.onScroll and the drag end to onScrollEnd. At drag start
     * it stamps mComponent's mLastSampleTime.
     */
    public final DragScrollCallback mDragScroll = new DragScrollCallback(0, this);

    public ZoomSliderBar(iTextureManager textureManager, iGlComponent component,
                         iRenderer renderer, TouchListener callback) {
        super(renderer);
        mComponent = component;
        mCallback = callback;
        mDensity = ((SurfaceTextureRenderer) renderer).getSurfaceDensity();
        mMeterTexture = new MeterTexture(mRenderer, textureManager);
        mCursorTexture = new LineTexture(mRenderer,
                ((SurfaceTextureRenderer) renderer).getColors().primaryMain);
        mZoomCombTexture = new ZoomCombTexture(mRenderer);
        mRtl = CameraApp.sInstance.isRtlLayout();
    }

    /**
     * Maps a ratio in hundredths to 1 + log2(ratio / 100): 100 gives 1, 200 gives 2 and 50 gives
     * 0, so each doubling of zoom adds one.
     */
    public static float zoomReflect(float zoomRatio) {
        return (float) (1 + Math.log(zoomRatio / 100.f) / Math.log(2));
    }

    @Override
    public long getHideDelay() {
        return 1500;
    }

    @Override
    public PointF getLayoutSize() {
        return mMeterTexture.getLayoutSize();
    }

    /**
     * Centred on the origin with the meter's layout size: a 400 by 60 meter gives left -200, top
     * 30, right 200 and bottom -30.
     */
    @Override
    public synchronized RectWrapper getRect() {
        PointF meterSize = mMeterTexture.getLayoutSize();
        return new RectWrapper(-meterSize.x / 2.0f, meterSize.y / 2.0f,
                meterSize.x / 2.0f, -meterSize.y / 2.0f);
    }

    @Override
    public ArrayList getSegmentRatios() {
        return mZoomSegmentValueList;
    }

    @Override
    public Texture getTexture() {
        return this;
    }

    /**
     * Returns meter pixels per unit of log2 zoom, times 7. The zoom span is log2(last ratio /
     * first ratio), and the pixel span is the upper bound of the last meter range. With ratios
     * [100, 200, 800] and a last range ending at 300, the span is 3 and the result is 300 / 3 * 7
     * = 700.
     */
    @Override
    public int getUnitSegWidth() {
        if (mZoomSegmentValueList == null || mZoomSegmentValueList.size() < 2) {
            return 0;
        } else {
            int zoomSize = mZoomSegmentValueList.size();
            float maxZoomVal =
                    mZoomSegmentValueList.get(zoomSize - 1);
            float minZoomVal = mZoomSegmentValueList.get(0);
            int minZoomMeter = (Integer) mSegmentMeterRange[mSegmentMeterRange.length - 1].
                    getUpper();
            // A first ratio of 50 with a last ratio under 100, or a staggered meter with segment 0
            // active, switches the zoom span to run from 100 up to the manual blending maximum
            // times 100. A maximum of 4x gives log2(400 / 100) = 2. The staggered case also takes
            // the pixel span from the first range's upper bound.
            boolean isManualBlending = minZoomVal == 50.f && maxZoomVal < 100;
            boolean isStaggeredLastSegment = mStaggeredMeter && mActiveSegment == 0;

            if (isManualBlending || isStaggeredLastSegment) {
                maxZoomVal = ZoomHelper.getManualBlendingMaxRealZoomX() * 100;
                if (isStaggeredLastSegment) {
                    minZoomMeter = (Integer) mSegmentMeterRange[0].getUpper();
                }
                minZoomVal = 100;
            }
            float zoomRange = (float) (Math.log((double) maxZoomVal / minZoomVal) / Math.log(2.0));

            return (int) ((minZoomMeter / zoomRange) * 7.0f);
        }
    }

    @Override
    public void loadTexture() {
        mCursorTexture.loadTexture();
        mCursorTexture.setLineWidth(1.f * mDensity);
        // Vertical cursor line from y = 1 to y = -1
        synchronized (mCursorTexture) {
            float[] vertices = mCursorTexture.mVertices;
            vertices[0] = 0.f;
            vertices[1] = 1.f;
            vertices[2] = 0.f;
            vertices[3] = 0.f;
            vertices[4] = -1.f;
            vertices[5] = 0.f;
            FloatBuffer vertexBuffer = mCursorTexture.mVertexBuffer;
            if (vertexBuffer != null) {
                // Rewinding to position 0 after put lets the buffer be read from its start. When
                // the buffer is null, only the array is updated.
                vertexBuffer.put(vertices).position(0);
            }
        }
        // The unit line is scaled by mDensity in x and by 30 * mDensity in y, so each end sits 30
        // * mDensity from the centre, which is 90 at density 3.
        mCursorTexture.setPostScale(mDensity, mDensity * 30, 1.f);
        mZoomCombTexture.loadTexture();
        updatePostTranslation();
        mMeterTexture.setPostTranslation(0.f, 0.f, 0.f);

        mActiveSegment = -1;
    }

    @Override
    public void onDrag(boolean start, PointF point, PointF off, Vector3F velocity) {
        float offX = 0;
        if (off != null) {
            offX = off.x;
        }
        // A null offset counts as 0. In right-to-left layouts a drag of +12 arrives at mDragScroll
        // as -12.
        if (mRtl) offX = -1 * offX;
        mDragScroll.drag(point, offX, start, mComponent);
    }

    @Override
    public void onDraw(float[] viewMat, float[] projection) {
        float[] mvpMatrix = mMvpMatrix;
        Matrix.setIdentityM(mvpMatrix, 0);

        // All three children are drawn with this combined matrix and the same projection, so they
        // move together.
        multiplyMatrix(mvpMatrix, mMMatrix, viewMat);

        mMeterTexture.draw(mvpMatrix, projection);
        mCursorTexture.draw(mvpMatrix, projection);
        mZoomCombTexture.draw(mvpMatrix, projection);
    }

    @Override
    public void onPreDraw(float[] projection, float[] viewMat) {
    }

    @Override
    public synchronized void onDrawFbo(float[] projection, float[] viewMat) {
        mMeterTexture.drawFbo(projection, viewMat);
    }

    @Override
    public boolean onUiEvent(MotionEvent event) {
        if (!isVisible()) return false;

        // The copy returned by undoMotionEventTransforms is recycled once the base class has
        // handled it.
        MotionEvent motionEvent = undoMotionEventTransforms(event);
        boolean done = super.onUiEvent(motionEvent);
        motionEvent.recycle();

        return done;
    }

    @Override
    public void resetActiveSegment() {
        mActiveSegment = -1;
    }

    @Override
    public synchronized void setAlpha(float alpha) {
        super.setAlpha(alpha);
        mMeterTexture.setAlpha(alpha);
        mCursorTexture.setAlpha(alpha);
        mZoomCombTexture.setAlpha(alpha);
    }

    @Override
    public void setDisplayOrientation(int displayOrientation) {
        mDisplayOrientation = displayOrientation;
    }

    @Override
    public void setLensText(String text) {
        mZoomCombTexture.mLensTexture.setText(text);
    }

    @Override
    public void setPreRotation(float x, float y, float z, float rot) {
        mZoomCombTexture.setPreRotation(x, 0.f, 0.f, rot);
    }

    @Override
    public void setSegmentRatios(ArrayList list) {

    }

    /**
     * Keeps only positive arguments, in order, so (100, 200, 0, 400) gives [100, 200, 400]. An
     * equal list returns at once without any GL work. Otherwise the list and the meter values are
     * replaced together on the GL thread, so mZoomSegmentValueList keeps its old value until that
     * task runs.
     */
    @Override
    public void setSegmentRatios(int a, int b, int c, int d) {
        final ArrayList<Integer> zoomSegmentValueList = new ArrayList<Integer>();
        if (a > 0) {
            zoomSegmentValueList.add(a);
        }
        if (b > 0) {
            zoomSegmentValueList.add(b);
        }
        if (c > 0) {
            zoomSegmentValueList.add(c);
        }
        if (d > 0) {
            zoomSegmentValueList.add(d);
        }

        if(zoomSegmentValueList.equals(mZoomSegmentValueList)) return;
        ((SurfaceTextureRenderer) mRenderer).runOnGlThread(() -> {
            mZoomSegmentValueList = zoomSegmentValueList;
            mMeterTexture.setValues(zoomSegmentValueList, mRtl);
        });
    }

    @Override
    public void setSegmentWidth(boolean staggeredMeter, Range[] segments) {
        setSegmentWidth(segments, staggeredMeter, 1.f);
    }

     /**
      * At scale 1 the caller's array is stored as is. Otherwise each bound is multiplied and
      * truncated, so Range(10, 125) at scale 0.5 becomes Range(5, 62). The GL task reads
      * mSegmentMeterRange when it runs, so a later call made before then hands it the newer
      * ranges.
      */
     @Override
    public void setSegmentWidth(Range[] list, boolean staggered, float scale) {
        if(scale == 1) {
            mSegmentMeterRange = list;
        } else {
            mSegmentMeterRange = new Range[list.length];
            for (int i = 0; i < list.length; i++)
                mSegmentMeterRange[i] = Range.create((int)(((Integer) list[i].getLower()) * scale),
                        (int) (((Integer) list[i].getUpper()) * scale));
        }

        mStaggeredMeter = staggered;
        mSliderScale = scale;
        ((SurfaceTextureRenderer) mRenderer).runOnGlThread(
                () -> mMeterTexture.setSegmentValues(
                        mSegmentMeterRange, staggered));
     }

    @Override
    public synchronized void setVisibility(boolean visibility) {
        super.setVisibility(visibility);
    }

    /**
     * The label text is set at once, while the active segment reaches the meter on the GL thread.
     */
    @Override
    public void setValue(final int active, String text) {
        mZoomCombTexture.mZoomTexture.setText(text);
        ((SurfaceTextureRenderer) mRenderer).runOnGlThread(() ->
                mMeterTexture.setActiveSegment(active));
    }

    /**
     * hw true maps to style 3, which shows both the zoom and lens labels. Otherwise style 1 shows
     * only the zoom label. mStyle is set before layout runs.
     */
    @Override
    public void setZoomCompStyle(boolean hw) {
        int style = hw ? 3 : 1;
        Texture lensTexture = mZoomCombTexture.mLensTexture;
        Texture zoomTexture = mZoomCombTexture.mZoomTexture;
        if (style == 1) {
            zoomTexture.setVisibility(true);
            lensTexture.setVisibility(false);
        } else {
            if (style == 2) {
                zoomTexture.setVisibility(false);
            } else {
                zoomTexture.setVisibility(true);
            }
            lensTexture.setVisibility(true);
        }
        mZoomCombTexture.mStyle = style;
        mZoomCombTexture.layout();
    }

    @Override
    public void setZoomShortcutCb(ShortcutCallback r) {

    }

    @Override
    public void unloadTexture() {
        mCursorTexture.unloadTexture();
        mZoomCombTexture.unloadTexture();
        mMeterTexture.unloadTexture();
    }

    /**
     * Sets the comb label's vertical offset. Outside split mode it is 94 * mDensity, which is 282
     * at density 3. In split mode it is 24 * mDensity plus a gap plus half the comb height. The
     * gap is half the view height, plus the negated y translation, minus the preview bottom. With
     * density 2, view height 2000, y translation 0, preview bottom 1500 and comb height 100, the
     * result is 48 + (1000 - 1500 + 50) = -402.
     */
    @Override
    public void updatePostTranslation() {
        final float padding;
        if (LayoutManagerUtil.isSplitMode(((SurfaceTextureRenderer) mRenderer).getLayoutManager())) {
            PreviewSize size = CameraApp.sInstance.mViewSize;
            float bottom = CameraApp.sInstance.mPreviewRect.bottom;
            float top = -getPostTranslation().y;
            float gap = (size.height) / 2f + top - bottom;
            float margin = 24 * mDensity;
            padding = margin + (gap + mZoomCombTexture.mTexHeight / 2f);
        } else {
            padding = 94 * mDensity;
        }
        mZoomCombTexture.setPostTranslation(0, padding, 0);
    }
}
