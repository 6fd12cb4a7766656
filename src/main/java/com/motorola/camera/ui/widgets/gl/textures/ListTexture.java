/*
 * Lays out the textures supplied by a ListAdapter as a vertical column, renders them into an
 * off-screen framebuffer, and draws that framebuffer as one quad. Adapter changes and the layout
 * request posted from loadTexture both go through doLayout, which positions each item and sets
 * mDirty and mResizeFbo. onDrawFbo reads those flags to resize the framebuffer and redraw its
 * contents, and onDraw then puts the result on screen. Touches are hit-tested per item:
 * mTouchDownItem holds the pressed item's index from touch-down until touch-up, long press or
 * drag-out, and each of these gestures is reported to the OnItemClickListener.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.motorola.camera.ui.widgets.gl.RectWrapper;

import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.ListAdapter;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.iGlComponent;
import com.motorola.camera.ui.widgets.gl.iRenderer;

import java.util.HashSet;
import java.util.Iterator;

public class ListTexture extends Texture implements ListAdapter.DataSetObserver {
    public final iGlComponent mComponent;
    public final OffScreenTexture mOffScreenTexture;
    public final float[] mOffScreenProj;
    public final float[] mBackgroundColor;
    public final PointF mSize;
    /**
     * Any entry here forces the off-screen contents to be redrawn on every onDrawFbo, even when
     * nothing was laid out again.
     */
    public final HashSet mContinuousTextures;
    /**
     * Set by doLayout and setDirty, and cleared once onDrawFboContents has redrawn the
     * framebuffer; volatile because a layout can be posted on the main looper while drawing runs
     * elsewhere.
     */
    public volatile boolean mDirty;
    public volatile boolean mResizeFbo;
    public final Handler mHandler;
    /**
     * Adapter index of the item under the current press, or -1 when no item is pressed.
     */
    public int mTouchDownItem;
    public ListTexture.OnItemClickListener mClickListener;
    public final LayoutSpec mLayoutSpec;
    public ListAdapter mAdapter;

    public ListTexture(iGlComponent component, iRenderer renderer) {
        super(renderer);
        this.mBackgroundColor = new float[4];
        this.mSize = new PointF();
        this.mDirty = false;
        this.mResizeFbo = false;
        // Bound to the main looper, so the layout posted from loadTexture runs there and not on
        // the caller's thread.
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mTouchDownItem = -1;
        this.mClickListener = null;
        this.mLayoutSpec = new LayoutSpec(0.0f, 0.0f, 3);
        this.mAdapter = null;
        this.mComponent = component;
        this.mOffScreenTexture = new OffScreenTexture(this.mRenderer);
        this.mOffScreenProj = new float[16];
        this.mContinuousTextures = new HashSet();
        setVisibility(false);
    }

    /**
     * Returns zero here, so mapPoint and onUiEvent shift points only by each item's own
     * post-translation; a subclass that scrolls or offsets the column can return its offset
     * instead.
     */
    public Vector3F getViewMatrixOffset() {
        return new Vector3F(0.0f, 0.0f, 0.0f);
    }

    @Override
    public final void drawFbo(float[] viewMatrix, float[] projMatrix) {
        onDrawFbo(viewMatrix, projMatrix);
    }

    @Override
    public void loadTexture() {
        Point size = getOnScreenSize();
        // A list that has not been laid out yet has size 0×0; 2×2 keeps the framebuffer
        // allocatable, and the first doLayout then flags a resize to the real size.
        if (size.equals(0, 0)) {
            size.x = 2;
            size.y = 2;
        }
        OffScreenTexture offScreenTexture = this.mOffScreenTexture;
        offScreenTexture.setSize(size.x, size.y);
        offScreenTexture.setViewScale();
        offScreenTexture.loadTexture();
        offScreenTexture.setVisibility(true);
        setupFboProjection();
        // Layout is posted rather than run inline, so it happens after loadTexture returns and on
        // the main looper.
        this.mHandler.post(this::doLayout);
        setDraggable(true);
        setClickable(true);
    }

    @Override
    public void unloadTexture() {
        ListAdapter adapter = getAdapter();
        if (adapter != null) {
            Iterator it = adapter.iterator();
            while (it.hasNext()) {
                ((Texture) it.next()).unloadTexture();
            }
        }
        this.mOffScreenTexture.unloadTexture();
    }

    @Override
    public void setDisplayOrientation(int displayOrientation) {
        this.mDisplayOrientation = displayOrientation;
        ListAdapter adapter = this.mAdapter;
        if (adapter != null) {
            Iterator it = adapter.iterator();
            while (it.hasNext()) {
                ((Texture) it.next()).setDisplayOrientation(displayOrientation);
            }
        }
    }

    @Override
    public void onChanged() {
        doLayout();
    }

    /**
     * layout() recomputes mSize; when the new size no longer matches the framebuffer, mResizeFbo
     * tells the next onDrawFbo to reallocate it before redrawing.
     */
    public synchronized void doLayout() {
        layout();
        this.mDirty = true;
        this.mResizeFbo = this.mOffScreenTexture.getSize().x != ((int) this.mSize.x)
                || this.mOffScreenTexture.getSize().y != ((int) this.mSize.y);
    }

    public ListAdapter getAdapter() {
        return this.mAdapter;
    }

    @Override
    public final PointF getLayoutSize() {
        return this.mSize;
    }

    public Point getOnScreenSize() {
        return new Point((int) this.mSize.x, (int) this.mSize.y);
    }

    @Override
    public final synchronized RectWrapper getRect() {
        PointF layoutSize = this.mSize;
        float width = layoutSize.x;
        float height = layoutSize.y;
        // Centred on the origin with y growing upward (top = +h/2, bottom = -h/2), which matches
        // the centred items and the centred orthographic projection of setupFboProjection.
        return new RectWrapper(-width / 2.0f, height / 2.0f, width / 2.0f, -height / 2.0f);
    }

    @Override
    public final synchronized void setAlpha(float alpha) {
        super.setAlpha(alpha);
        this.mOffScreenTexture.setAlpha(alpha);
    }

    /**
     * The adapter must be non-null. The first pass finds the widest item and the total height, and
     * the second pass places each item from the top down. Example with heights 40 and 60, item
     * padding 10 and bottom padding 0: the total height is 110, so item 0 is centred at 55-0-20 =
     * 35 (spanning 15..55) and item 1 at 55-50-30 = -25 (spanning -55..5). Items whose
     * getLayoutSize is null are skipped, but padding is left out only after the last adapter
     * index.
     */
    public synchronized void layout() {
        PointF layoutSize;
        ListAdapter adapter = getAdapter();
        Iterator it = adapter.iterator();
        while (it.hasNext()) {
            ((Texture) it.next()).clearTranslation();
        }
        float itemWidth = 0.0f;
        float bottomY = 0.0f;
        for (int i = 0; i < adapter.size(); i++) {
            Texture texture = (Texture) adapter.get(i);
            if (texture.getLayoutSize() != null) {
                if (itemWidth < texture.getLayoutSize().x) {
                    itemWidth = texture.getLayoutSize().x;
                }
                bottomY += texture.getLayoutSize().y;
                if (i != adapter.size() - 1) {
                    bottomY += this.mLayoutSpec.mItemPadding;
                }
            }
        }
        float bottomY2 = bottomY + this.mLayoutSpec.mBottomPadding;
        float top = 0.0f;
        for (int i2 = 0; i2 < adapter.size(); i2++) {
            Texture texture2 = (Texture) adapter.get(i2);
            if (texture2.getLayoutSize() != null) {
                int justify = this.mLayoutSpec.mJustify;
                float xCenter = 0.0f;
                // Justify 2 keeps the item centred. Justify 1 puts the item's left edge at
                // -itemWidth/2, and justify 3 puts its right edge at +itemWidth/2. For example, a
                // 20-wide item in a 100-wide list with justify 3 is centred at 50-10 = 40.
                if (justify != 2) {
                    if (justify == 1) {
                        xCenter = (texture2.getLayoutSize().x / 2.0f) - (itemWidth / 2.0f);
                    } else if (justify == 3) {
                        xCenter = (itemWidth / 2.0f) - (texture2.getLayoutSize().x / 2.0f);
                    }
                }
                texture2.setPostTranslation(xCenter, (bottomY2 / 2.0f) + ((-top) - (texture2.getLayoutSize().y / 2.0f)), 0.0f);
                top += texture2.getLayoutSize().y;
                if (i2 != adapter.size() - 1) {
                    top += this.mLayoutSpec.mItemPadding;
                }
            }
        }
        float bottomY3 = top + this.mLayoutSpec.mBottomPadding;
        // The column's measured size becomes mSize, which getOnScreenSize and getRect read.
        layoutSize = getLayoutSize();
        layoutSize.x = itemWidth;
        layoutSize.y = bottomY3;
    }

    @Override
    public final synchronized void onDrawFbo(float[] viewMatrix, float[] projMatrix) {
        // Children get their own off-screen pass first, so their textures are current before this
        // list composes them.
        Iterator it = getAdapter().iterator();
        while (it.hasNext()) {
            ((Texture) it.next()).drawFbo(viewMatrix, projMatrix);
        }
        // The framebuffer is resized and its projection rebuilt before any contents are drawn, so
        // items are not drawn into a buffer of the old size.
        if (this.mResizeFbo && this.mResizeFbo) {
            OffScreenTexture offScreenTexture = this.mOffScreenTexture;
            Point onScreenSize = getOnScreenSize();
            offScreenTexture.setSize(onScreenSize.x, onScreenSize.y);
            this.mOffScreenTexture.setViewScale();
            this.mOffScreenTexture.resizeTexture();
            setupFboProjection();
            this.mResizeFbo = false;
        }
        // Continuously animating items force a redraw every frame
        this.mDirty = !this.mContinuousTextures.isEmpty() | this.mDirty;
        if (this.mDirty) {
            onDrawFboContents(viewMatrix, this.mOffScreenProj);
        }
    }

    /**
     * Sets the clear colour to mBackgroundColor, binds the list's framebuffer, clears it, and
     * draws every item with the off-screen projection passed in by onDrawFbo. Skipping the clear
     * would leave earlier frames under the new item positions.
     */
    public void onDrawFboContents(float[] viewMatrix, float[] projMatrix) {
        if (!this.mDirty) {
            return;
        }
        float[] backgroundColor = this.mBackgroundColor;
        GlToolBox.clearColor(backgroundColor[0], backgroundColor[1], backgroundColor[2], backgroundColor[3]);
        GlToolBox.bindFramebuffer(GLES20.GL_FRAMEBUFFER, this.mOffScreenTexture.getFb());
        GlToolBox.clear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        this.mOffScreenTexture.setViewPort();
        Iterator it = getAdapter().iterator();
        while (it.hasNext()) {
            ((Texture) it.next()).draw(viewMatrix, projMatrix);
        }
        this.mDirty = false;
    }

    @Override
    public void onPreDraw(float[] viewMatrix, float[] projMatrix) {
        Iterator it = getAdapter().iterator();
        while (it.hasNext()) {
            ((Texture) it.next()).onPreDraw(viewMatrix, projMatrix);
        }
    }

    @Override
    public final synchronized void onDraw(float[] viewMatrix, float[] projMatrix) {
        // The model and view matrices are combined into mMvpMatrix, and only the off-screen quad
        // is drawn on screen; the items appear solely through the framebuffer.
        android.opengl.Matrix.setIdentityM(this.mMvpMatrix, 0);
        Texture.multiplyMatrix(this.mMvpMatrix, this.mMMatrix, viewMatrix);
        this.mOffScreenTexture.draw(this.mMvpMatrix, projMatrix);
    }

    @Override
    public boolean onUiEvent(MotionEvent event) {
        boolean pass = false;
        if (!isVisible()) {
            return false;
        }
        ListAdapter adapter = this.mAdapter;
        if (adapter == null || adapter.size() == 0) {
            return false;
        }
        // Items are offered the event in list space, after this texture's own transforms are
        // undone and the view offset is removed; the first item that consumes it stops the loop.
        MotionEvent localEvent = undoMotionEventTransforms(event);
        Vector3F viewMatrixOffset = getViewMatrixOffset();
        Matrix matrix = new Matrix();
        matrix.setTranslate(-viewMatrixOffset.x, -viewMatrixOffset.y);
        localEvent.transform(matrix);
        Iterator it = this.mAdapter.iterator();
        while (it.hasNext()) {
            pass = ((Texture) it.next()).onUiEvent(localEvent);
            if (pass) {
                break;
            }
        }
        localEvent.recycle();
        // Only when no item took the event does the list handle it itself. A fresh untransformed
        // copy is needed here because localEvent has already been recycled.
        if (!pass) {
            MotionEvent undoMotionEventTransforms = undoMotionEventTransforms(event);
            pass = super.onUiEvent(undoMotionEventTransforms);
            undoMotionEventTransforms.recycle();
        }
        return pass;
    }

    @Override
    public void onDrag(boolean pass, PointF delta, PointF currentPoint, Vector3F totalOffset) {
        // Drag maps the finger's point (the touch behaviour's raw point, as onTouchDown gets it)
        // into the pressed item's space; currentPoint is only the move since the last event.
        if (this.mTouchDownItem != -1 && currentPoint != null && this.mTouchDownItem < getAdapter().size()) {
            // Reads the raw touch point from the touch behaviour instead of currentPoint, so that
            // it can be hit-tested against the pressed item's rect.
            PointF finger = getTouchBehavior().mRawTouchLoc;
            PointF local = new PointF(finger.x, finger.y);
            Texture texture = (Texture) getAdapter().get(this.mTouchDownItem);
            RectWrapper rect = texture.getRect();
            PointF mapPoint = mapPoint(texture, local);
            // Dragging out of the pressed item releases it
            if (!rect.contains(mapPoint.x, mapPoint.y)) {
                ListTexture.OnItemClickListener listener = this.mClickListener;
                if (listener != null) {
                    listener.onItemTouchUp(texture);
                    // The press is cleared only when a listener exists; without one,
                    // mTouchDownItem stays set.
                    this.mTouchDownItem = -1;
                }
            }
        }
    }

    @Override
    public final void onLongPress(boolean pass, PointF currentPoint) {
        ListTexture.OnItemClickListener listener = this.mClickListener;
        // The index is checked against the current adapter size because items may have been
        // removed since the touch-down.
        if (!(listener == null || this.mTouchDownItem == -1 || getAdapter().isEmpty() || this.mTouchDownItem >= getAdapter().size())) {
            listener.onItemLongPress(this, (Texture) getAdapter().get(this.mTouchDownItem));
            this.mTouchDownItem = -1;
        }
    }

    @Override
    public void onSingleTap(PointF currentPoint, long eventTime, long pressDuration) {
        // Items are tested in adapter order and the first hit wins; a tap that hits no item is
        // reported as empty space, with the original point.
        int size = getAdapter().size();
        for (int i = 0; i < size; i++) {
            Texture texture = (Texture) getAdapter().get(i);
            PointF mapPoint = mapPoint(texture, currentPoint);
            RectWrapper rect = texture.getRect();
            if (rect.contains(mapPoint.x, mapPoint.y)) {
                ListTexture.OnItemClickListener listener = this.mClickListener;
                if (listener != null) {
                    listener.onItemClick(texture);
                }
                return;
            }
        }
        ListTexture.OnItemClickListener listener = this.mClickListener;
        if (listener != null) {
            listener.onEmptySpaceTap(currentPoint);
        }
    }

    @Override
    public void onTouchDown(long eventTime, PointF currentPoint) {
        int size = getAdapter().size();
        for (int i = 0; i < size; i++) {
            Texture texture = (Texture) getAdapter().get(i);
            PointF mapPoint = mapPoint(texture, currentPoint);
            RectWrapper rect = texture.getRect();
            if (rect.contains(mapPoint.x, mapPoint.y)) {
                ListTexture.OnItemClickListener listener = this.mClickListener;
                if (listener != null) {
                    // The pressed index is recorded only when a listener is set, so without a
                    // listener the later touch-up, long-press and drag callbacks do nothing.
                    this.mTouchDownItem = i;
                    listener.onItemTouchDown(texture);
                }
                return;
            }
        }
        ListTexture.OnItemClickListener listener = this.mClickListener;
        if (listener != null) {
            listener.onEmptySpaceTouched();
        }
    }

    @Override
    public final void onTouchUp() {
        ListTexture.OnItemClickListener listener = this.mClickListener;
        if (!(listener == null || this.mTouchDownItem == -1 || getAdapter().isEmpty() || this.mTouchDownItem >= getAdapter().size())) {
            listener.onItemTouchUp((Texture) getAdapter().get(this.mTouchDownItem));
            this.mTouchDownItem = -1;
        }
    }

    /**
     * Subtracts the view offset and the item's post-translation, so the point becomes relative to
     * the item's centre and can be compared with the item's centred getRect. Example: an item at
     * post-translation (0,35) maps the point (10,40) to (10,5), which lies inside a 40-high rect
     * spanning -20..20.
     */
    public final PointF mapPoint(Texture texture, PointF point) {
        Vector3F postTranslation = texture.getPostTranslation();
        Vector3F viewMatrixOffset = getViewMatrixOffset();
        Matrix matrix = new Matrix();
        matrix.preTranslate(-(viewMatrixOffset.x + postTranslation.x), -(viewMatrixOffset.y + postTranslation.y));
        float[] coords = {point.x, point.y};
        matrix.mapPoints(coords);
        return new PointF(coords[0], coords[1]);
    }

    public final synchronized void setDirty() {
        this.mDirty = true;
    }

    /**
     * Builds an orthographic projection the size of the framebuffer, so one unit equals one pixel
     * with the origin at its centre; depth is limited to 10..20. A 0×0 buffer keeps the previous
     * matrix.
     */
    public final void setupFboProjection() {
        Point size = this.mOffScreenTexture.getSize();
        if (!size.equals(0, 0)) {
            float halfWidth = ((float) size.x) / 2.0f;
            float halfHeight = ((float) size.y) / 2.0f;
            android.opengl.Matrix.setIdentityM(this.mOffScreenProj, 0);
            android.opengl.Matrix.orthoM(this.mOffScreenProj, 0, -halfWidth, halfWidth, -halfHeight, halfHeight, 10.0f, 20.0f);
        }
    }

    @Override
    public String toString() {
        return "ListTexture(" + hashCode() + "){" + super.toString() + " layoutSize:" + this.mSize + " offscreenSize:" + getOnScreenSize() + " resize:" + this.mResizeFbo + " dirty:" + this.mDirty + " FBO:" + this.mOffScreenTexture + "}";
    }

/**
 * Receives the list's touch results: a touch-down on an item is paired later with either
 * onItemTouchUp or onItemLongPress, while touches and taps outside every item get the empty-space
 * callbacks.
 */
public interface OnItemClickListener {
    void onEmptySpaceTap(PointF pointF);

    void onEmptySpaceTouched();

    void onItemClick(Texture texture);

    void onItemLongPress(ListTexture listTexture, Texture texture);

    void onItemTouchDown(Texture texture);

    void onItemTouchUp(Texture texture);
}
}
