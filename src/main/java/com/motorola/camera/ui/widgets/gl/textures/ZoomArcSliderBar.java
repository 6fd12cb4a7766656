/*
 * Draws an arc-shaped zoom control in GL as six child textures (outline, gauge, cursor line,
 * arrow, zoom text and shortcuts), all positioned under one model matrix. The constructor sizes a
 * square layout from the surface density and width. loadTexture must run before drawing, because
 * it builds the cursor vertices and sets each child's scale and translation. Touch events are
 * mapped back through this texture's transforms and offered to the shortcuts first; a border Y
 * then filters them before the base handling, whose drags reach DragScrollCallback. Segment ratio,
 * rotation and value updates are posted through runOnGlThread.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.util.Range;
import android.view.MotionEvent;

import com.motorola.camera.ui.widgets.gl.RectWrapper;

import com.motorola.camera.ui.widgets.gl.textures.ShortcutsTexture.ShortcutCallback;
import com.motorola.camera.CameraApp;
import com.motorola.camera.ui.layoutmanager.ILayoutManager;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.shared.OrientationEventRunnable;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.iGlComponent;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.ui.widgets.gl.iTextureManager;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera3.R;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import com.motorola.camera.ui.widgets.gl.BaseZoomComponent;
import com.motorola.camera.ui.layoutmanager.LayoutManagerUtil;

/**
 * An arc shaped zoom slider bar with a cursor indicating the zoom value.
 */
public final class ZoomArcSliderBar extends Texture implements IZoomSliderBar {
    /**
     * Receives horizontal drag deltas from onDrag, already sign-flipped for RTL, together with
     * mComponent.
     */
    public final DragScrollCallback mDragScroll;
    public final iGlComponent mComponent;
    public final float mDensity;
    public final GaugeTexture mGaugeTexture;
    public final LineTexture mCursorTexture;
    public final TextTexture mZoomValueTexture;
    public final ShortcutsTexture mShortcutsTexture;
    public final TriangleTexture mArrowTexture;
    /**
     * Layout size in density-independent units; it is multiplied by mDensity wherever pixel
     * positions are needed.
     */
    public final int mLayoutWidth, mLayoutHeight;
    /**
     * Last degree passed to setPreRotation; updateCutoutRect treats -90 and -270 as vertical.
     */
    public float mOrientation;
    public final ArcRectangleTexture mOutline;
    public final TouchListener mCallback;
    public final boolean mRtl;
    /**
     * Half-width from the previous cutout, reused on forced updates so the cutout does not shrink.
     */
    public float mPreHalfWidth;
    /**
     * Ordered zoom ratios; getUnitSegWidth reads the first entry as the minimum and the last as
     * the maximum.
     */
    public ArrayList mZoomSegmentValueList = new ArrayList<>();
    public @Override void setSegmentWidth(boolean zoomCombOrArcSliderDisplaying, Range[] zoomSegmentVideoRange) {
    }
    public @Override void setSegmentWidth(Range[] arc, boolean b, float f) {
    }
    public @Override void setSegmentRatios(ArrayList value) {
        applyToZoomSegmentValueList(value);
    }
    /**
     * Zero or negative arguments are dropped, so (10, 20, 0, 0) becomes [10, 20].
     */
    public @Override void setSegmentRatios(int val1, int val2, int val3, int val4) {
        ArrayList val = new ArrayList();
        if (val1 > 0) {
            val.add(val1);
        }
        if (val2 > 0) {
            val.add(val2);
        }
        if (val3 > 0) {
            val.add(val3);
        }
        if (val4 > 0) {
            val.add(val4);
        }
        applyToZoomSegmentValueList(val);
    }

    public @Override ArrayList getSegmentRatios() {
        return mZoomSegmentValueList;
    }

    public void applyToZoomSegmentValueList(ArrayList value) {
        // An equal list returns early, so no GL work is queued.
        if (value.equals(mZoomSegmentValueList)) {
            return;
        }

        // Both references are swapped on the GL thread, and doLayout is queued after the swap so
        // the gauge lays out with the new list.
        Runnable action = () -> {
            mZoomSegmentValueList = value;
            mGaugeTexture.mZoomSegmentValueList = value;
        };
        ((SurfaceTextureRenderer) mRenderer).runOnGlThread(action);
        ((SurfaceTextureRenderer)mRenderer).runOnGlThread(mGaugeTexture::doLayout);
    }

    public ZoomArcSliderBar(iTextureManager textureManager, iGlComponent component, iRenderer renderer, TouchListener callback) {
        super(renderer);
        mDragScroll = new DragScrollCallback(4, this);

        mDensity = ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity();
        mLayoutWidth = ZoomHelper.getArcBarGaugeSize(mDensity,
                ((SurfaceTextureRenderer) mRenderer).mSurfaceView.mSurfaceSize.x);

        // Keep crescent arc's height being consistent with its width
        mLayoutHeight = mLayoutWidth;
        mGaugeTexture = new GaugeTexture(mLayoutHeight, mRenderer, textureManager);
        mCursorTexture = new LineTexture(mRenderer,
               ((SurfaceTextureRenderer)renderer).getColors().primaryMain);
        // Starts as "1.0x"; setValue replaces the text.
        mZoomValueTexture = new TextTexture(mRenderer, "1.0x", 16, ((SurfaceTextureRenderer)renderer).getColors().primaryMain, 1,
                null);
        ZoomHelper.checkAddingTextPadding(mZoomValueTexture);
        mShortcutsTexture = new ShortcutsTexture(mRenderer);
        mArrowTexture = new TriangleTexture(mRenderer, ((SurfaceTextureRenderer)renderer).getColors().primaryMain);
        mOutline = new ArcRectangleTexture(mRenderer);

        // Read once at construction; onDrag uses it to negate x.
        mRtl = CameraApp.sInstance.isRtlLayout();
        mCallback = callback;
        mComponent = component;
    }


    public void onDraw(float[] parentM, float[] projM) {
        float[] mvpM = mMvpMatrix;

        // Work out mvp matrix
        Matrix.setIdentityM(mvpM, 0);
        // combine model matrix with parent's
        Texture.multiplyMatrix(mvpM, mMMatrix, parentM);

        // Draw children
        mOutline.draw(mvpM, projM);
        // Every child receives the same combined matrix, so each child's post transforms are
        // relative to this bar's centre.
        mGaugeTexture.draw(mvpM, projM);
        mCursorTexture.draw(mvpM, projM);
        mArrowTexture.draw(mvpM, projM);
        mZoomValueTexture.draw(mvpM, projM);
        mShortcutsTexture.draw(mvpM, projM);
    }

    /**
     * Only the gauge renders into the FBO pass.
     */
    public @Override synchronized void onDrawFbo(float[] parentM, float[] projM) {
        mGaugeTexture.drawFbo(parentM, projM);
    }

    @Override
    public boolean onUiEvent(MotionEvent event) {
        boolean consumed = false;
        if (!isVisible()) {
            return false;
        }

        // A transformed copy that must be recycled on every return path; the border and action
        // checks below use the original screen-space event.
        MotionEvent revEvent = undoMotionEventTransforms(event);

        consumed = mShortcutsTexture.onUiEvent(revEvent);
        if (consumed) {
            revEvent.recycle();
            return true;
        }

        ILayoutManager lm = ((SurfaceTextureRenderer) mRenderer).getLayoutManager();
        float borderY =
                ModesSliderTexture.getTopYPosition(
                        lm,
                        mDensity,
                        ((SurfaceTextureRenderer) mRenderer).mSurfaceView.mSurfaceSize.y,
                        ((SurfaceTextureRenderer) mRenderer).isCliDisplay());
        // Events above borderY are dropped unless the action is UP or a press began below it. For
        // example, a DOWN above the border returns false, while a MOVE above it after a DOWN below
        // still passes, because mDownPressed is true.
        if (event.getY() < borderY && !(event.getAction() == MotionEvent.ACTION_UP
                || mDownPressed)) {
            revEvent.recycle();
            return false;
        }

        // Only DOWN and UP change mDownPressed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownPressed = true;
                break;
            case MotionEvent.ACTION_UP:
                mDownPressed = false;
                break;
        }

        consumed = super.onUiEvent(revEvent);
        revEvent.recycle();
        return consumed;
    }

    public @Override Texture getTexture() {
        return this;
    }

    /**
     * Turns the cursor into a unit vertical line, then scales it to 16 density units tall and
     * lifts it to (H/2 - 20) units; with H = 300 that is 130 * density above the centre.
     */
    @Override
    public void loadTexture() {
        mCursorTexture.loadTexture();
        mCursorTexture.setLineWidth(mDensity * 2);
        // Vertical line from (0, 1, 0) to (0, -1, 0)
        synchronized (mCursorTexture) {
            // The vertices are rewritten under the cursor's lock, and the buffer upload is skipped
            // while the buffer is still null.
            float[] vertices = mCursorTexture.mVertices;
            vertices[0] = 0;
            vertices[1] = 1;
            vertices[2] = 0;
            vertices[3] = 0;
            vertices[4] = -1;
            vertices[5] = 0;
            FloatBuffer vertexBuffer = mCursorTexture.mVertexBuffer;
            if (vertexBuffer != null) {
                vertexBuffer.put(vertices).position(0);
            }
        }
        mCursorTexture.setPostScale(mDensity, mDensity * 8, 1);
        mCursorTexture.setPostTranslation(0, (mLayoutHeight / 2f - 6 - 6 - 8) * mDensity, 0);
        mArrowTexture.loadTexture();
        // The arrow is scaled to 3 units, turned 180 degrees and placed at (H/2 - 6) units, which
        // is 144 units for H = 300, just above the cursor.
        mArrowTexture.setPostScale(mDensity * 3, mDensity * 3, 1);
        mArrowTexture.setPostRotation(180, 0, 1);
        mArrowTexture.setPostTranslation(0, (mLayoutHeight / 2f - 3 - 3) * mDensity, 0);
        synchronized (mShortcutsTexture) {
        }
        mShortcutsTexture.setVisibility(true);
        mZoomValueTexture.loadTexture();
        // Places the zoom text and the shortcuts, which depend on the surface width.
        updatePostTranslation();
        mGaugeTexture.setPostTranslation(0, 0, 0);

        // Load the rectangle overlay
        float size = mLayoutWidth * mDensity;
        synchronized (mOutline) {
            mOutline.mLineWidth = mDensity;
        }
        int bgColor = CameraApp.sInstance.getColor(R.color.translucent_background);
        synchronized (mOutline) {
            // Colour channels from 0 to 255 are normalised to the 0 to 1 floats GL expects.
            mOutline.mBgColor[0] = Color.red(bgColor) / 255f;
            mOutline.mBgColor[1] = Color.green(bgColor) / 255f;
            mOutline.mBgColor[2] = Color.blue(bgColor) / 255f;
            mOutline.mBgColor[3] = Color.alpha(bgColor) / 255f;
        }
        synchronized (mOutline) {
            mOutline.mRect = new RectWrapper(-size / 2f, size / 2f, size / 2f, -size / 2f);
            mOutline.setRect(mOutline.mRect);
        }
        mOutline.mRadius = size / 2f;
        mOutline.loadTexture();
        mOutline.setPostTranslation(0, 0, 0);
        mOutline.setVisibility(true);
    }

    @Override
    public void onDrag(boolean draggingStarted, PointF refPoint, PointF delta, Vector3F postTranslation) {
        // Adjust x-axis offset to be the opposite direction for RTL as the UI layout
        float x = delta != null ? delta.x : 0;
        x = mRtl? x * -1: x;
        mDragScroll.drag(refPoint, x, draggingStarted, mComponent);
    }

    @Override
    public void setPreRotation(float degree, float ox, float oy, float oz) {
        // Runs on the GL thread; ox and oy are ignored and the origin is forced to (0, 0). The
        // cutout is recomputed because text width and height swap when vertical.
        Runnable action = () -> {
            mZoomValueTexture.setPreRotation(degree, 0, 0, oz);
            mShortcutsTexture.setPreRotation(degree, 0, 0, oz);
            mGaugeTexture.setPreRotation(degree, 0, 0, oz);
            mOrientation = degree;
            updateCutoutRect(false);
        };
        ((SurfaceTextureRenderer) mRenderer).runOnGlThread(action);
    }

     @Override
    public void setLensText(String lens) {
    }


    @Override
    public void updatePostTranslation() {
        // The text sits at H/2 - 60 units; with H = 300 that is 90 * density above the centre.
        float top = mLayoutHeight / 2f - 6 - 6 - 16;
        top -= 32;
        mZoomValueTexture.setPostTranslation(0, top * mDensity, 0);

        iRenderer renderer = mRenderer;
        float radius = ZoomHelper.getArcBarGaugeSize(mDensity,
                ((SurfaceTextureRenderer) renderer).mSurfaceView.mSurfaceSize.x) / 2f;
        float w = ((SurfaceTextureRenderer)renderer).mSurfaceView.mSurfaceSize.x / (mDensity * 2);
        // Uses Pythagoras to find the height at which the gauge circle meets the screen edge, with
        // w as half the screen width in density units; radius 300 and w 180 give 240.
        float offYGl = (float) Math.sqrt((Math.pow(radius, 2) - Math.pow(w, 2)));
        // The gauge's bottom opacity limit is stored as a fraction of the radius, so (240 - 6) /
        // 300 = 0.78.
        mGaugeTexture.mOffScreenTexture.mOpacityBottom = (offYGl - 6f) / radius;
        // Moves the shortcuts half an item plus 32 units inside that edge height, then converts to
        // pixels.
        offYGl -= (ShortcutsTexture.ShortcutItemTexture.ITEM_SIZE / 2f) + 32; // 32 is the padding between shortcuts and gauge
        offYGl *= mDensity;

        LayoutManager lm = (LayoutManager)((SurfaceTextureRenderer)renderer).getLayoutManager();
        // In 22:9 layouts that are not split, the shortcuts get a further 68 * density subtracted.
        boolean showOpt68 = lm.isLayout22_9() && !LayoutManagerUtil.isSplitMode(lm);
        offYGl = showOpt68 ?  offYGl - 68f * mDensity : offYGl;

        mShortcutsTexture.setPostTranslation(0, offYGl, 0);
    }

    @Override
    public void unloadTexture() {
        mCursorTexture.unloadTexture();
        mArrowTexture.unloadTexture();
        mZoomValueTexture.unloadTexture();
        mShortcutsTexture.unloadTexture();
        mGaugeTexture.unloadTexture();
        mOutline.unloadTexture();
    }

    @Override
    public long getHideDelay() {
        return 3000;
    }

    @Override
    public void clearRotation() {
        return;
    }

    @Override
    public void onPreDraw(float[] parentM, float[] projM) {
        mZoomValueTexture.onPreDraw(parentM, projM);
    }

    public void setZoomShortcutCb(ShortcutCallback shortcutCb) {
        // The component must be a BaseZoomComponent, or the cast throws ClassCastException.
        mShortcutsTexture.mShortcutCallback = shortcutCb;
        mShortcutsTexture.mZoomComponent = (BaseZoomComponent) mComponent;
    }

    /**
    * Set the display orientation of the surface view renderer
    *
    * @param orientation device degree orientation
    */
    public void setDisplayOrientation(int orientation) {
        mDisplayOrientation = orientation;
    }

    public void resetActiveSegment() {
    }

    /**
     * {@inheritDoc}
     */
    public void setValue(int val, String txt) {
        // The text is set on the caller's thread, while the gauge update is queued to the GL
        // thread as an OrientationEventRunnable that carries val.
        mZoomValueTexture.setText(txt);
        // Update the gauge on the GL thread
        Runnable r = new OrientationEventRunnable(this, val, 21);
        ((SurfaceTextureRenderer) mRenderer).runOnGlThread(r);
    }

    /**
     * {@inheritDoc}
     */
    public void setZoomCompStyle(boolean compact) {
        //No Need To Implement
    }

    public synchronized void setVisibility (boolean visible) {
        super.setVisibility(visible);
    }

    public synchronized void setAlpha (float alpha) {
        // Alpha is pushed to all six children, because they draw with their own alpha.
        super.setAlpha(alpha);
        mGaugeTexture.setAlpha(alpha);
        mCursorTexture.setAlpha(alpha);
        mArrowTexture.setAlpha(alpha);
        mZoomValueTexture.setAlpha(alpha);
        mShortcutsTexture.setAlpha(alpha);
        mOutline.setAlpha(alpha);
    }

    /**
     * Writes the zoom text's rectangle into the gauge's shapeChange as left, bottom, right and
     * top, normalised by the offscreen half size. For example, text 60 by 20 at (0, 90) on a 600
     * by 600 offscreen gives [-0.1, 0.267, 0.1, 0.333].
     */
    public void updateCutoutRect(boolean forceUpdate) {
        Vector3F postTranslation = mZoomValueTexture.getPostTranslation();

        boolean vertical = mOrientation == -90.0f || mOrientation == -270.0f;
        // cut the zoom value text rect out of the gauge texture
        float texHw = (vertical ? mZoomValueTexture.getScaledHeight() : mZoomValueTexture.getScaledWidth()) / 2.0f;
        float texHh = vertical ? mZoomValueTexture.getScaledWidth() : mZoomValueTexture.getScaledHeight();
        texHh /= 2.0f;
        //keep both side the same length to have a fixed center point.
        if (mPreHalfWidth > 0 && forceUpdate && !vertical) {
            // On forced horizontal updates the half-width never drops below the previous one, so
            // going from "10.0x" to "9.0x" keeps the wider cut.
            texHw = Math.max(texHw, mPreHalfWidth);
        }
        OffScreenTexture off = mGaugeTexture.mOffScreenTexture;
        float halfWidth = off.mWidth / 2.0f;
        float[] shapeChange = off.mShapeChange;
        shapeChange[0] = (postTranslation.x - texHw) / halfWidth;
        float halfHeight = off.mHeight / 2.0f;
        shapeChange[1] = (postTranslation.y - texHh) / halfHeight;
        shapeChange[2] = (postTranslation.x + texHw) / halfWidth;
        shapeChange[3] = (postTranslation.y + texHh) / halfHeight;
        mPreHalfWidth = texHw;
    }

    @Override
    public synchronized RectWrapper getRect() {
        // The rectangle is centred on the origin and sized from the gauge's layout size.
        PointF size = getLayoutSize();
        return new RectWrapper(-size.x / 2, size.y / 2, size.x / 2, -size.y / 2);
    }

    @Override
    public PointF getLayoutSize() {
        return mGaugeTexture.getLayoutSize();
    }

    @Override
    public int getUnitSegWidth() {
        // With fewer than two ratios there is no range, so the method falls back to 108.
        if (mZoomSegmentValueList == null || mZoomSegmentValueList.size() < 2) {
            return 108;
        }

        int size = mZoomSegmentValueList.size();
        int max = (int)mZoomSegmentValueList.get(size - 1);
        int min = (int)mZoomSegmentValueList.get(0);
        // segNum is floor(log2(max / min)), but at least 1; [10, 20, 40, 80] gives log2(8) = 3.
        int segNum = Math.max((int) (Math.log((double) max / (double) min) / Math.log(2.0d)),
                    1);
        float arcWidth = mLayoutWidth / 2.0f;
        float arcDegree = ZoomHelper.getArcBarTotalDegree(min, max);
        float disToGapRatio = arcDegree / 90.0f;
        // Half the layout width is scaled by arc degrees / 90 and split per segment; W = 300 with
        // a 90-degree arc and 3 segments gives 50.
        float arcSegWidth = (disToGapRatio * arcWidth) / segNum;
        return (int)arcSegWidth;
    }

    /**
     * True between DOWN and UP, which lets moves above borderY through.
     */
    public boolean mDownPressed;
}
