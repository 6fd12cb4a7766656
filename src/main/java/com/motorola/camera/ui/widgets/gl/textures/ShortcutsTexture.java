/*
 * Draws a set of round zoom shortcut buttons and turns a tap on one into a zoom jump. The outer
 * texture keeps its items in a copy-on-write list and forwards drawing, alpha, pre-rotation, touch
 * events and unloading to each item in list order. Each item pairs a circular outline with a text
 * label sized from a shared, font-scaled constant times screen density. On a tap, an item reads
 * the outer texture's callback and zoom component, picks a zoom segment for its stored value and
 * asks the component to jump there.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.motorola.camera.ui.widgets.gl.RectWrapper;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.ui.widgets.gl.BaseZoomComponent;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.ZoomEntity;
import com.motorola.camera.ui.widgets.gl.ZoomModel;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera.utility.ZoomSegment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Texture for Shortcut items.
 */
public final class ShortcutsTexture extends Texture {

    /**
     * Holds ShortcutItemTexture objects, cast on every read; iteration walks a snapshot, so items
     * added or removed during a draw or touch pass do not disturb it.
     */
    public final CopyOnWriteArrayList mShortcutItems = new CopyOnWriteArrayList();
    public final float mDensity;
    public final boolean mRtl;
    /**
     * Set by the zoom component together with mZoomComponent; taps on a shortcut are handled only
     * while a callback is set.
     */
    public ShortcutCallback mShortcutCallback;
    /** The zoom component the shortcut taps jump in. */
    public BaseZoomComponent mZoomComponent;

    /**
     * The zoom component's shortcut callback, given the zoom segment of a shortcut.
     */
    public interface ShortcutCallback {
        void onShortcut(ZoomSegment segment);
    }

    /**
     * Single shortcut item showing a zoom value.
     */
    public final class ShortcutItemTexture extends Texture {

        public final SmoothRectangleTexture mOutline;
        public final TextTexture mValueTex;
        /**
         * Static, so every item construction overwrites it for all items: font scale 1.0 gives 40,
         * 1.5 gives 50.
         */
        public static float ITEM_SIZE = 40.0f;
        public final float mDensity;
        public boolean mSelected;
        public final int mZoomValue;

        public ShortcutItemTexture(iRenderer renderer, String text, int zoomValue) {
            super(renderer);
            mDensity = ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity();
            // Grow the item by half of the extra font scale
            ITEM_SIZE = ((((SurfaceTextureRenderer) renderer).mSurfaceView.mFontScale - 1.0f) / 2.0f + 1.0f) * 40.0f;
            mOutline = new SmoothRectangleTexture(mRenderer, ((SurfaceTextureRenderer) mRenderer).getColors().surfaceMedium);
            mValueTex = new TextTexture(mRenderer, text, 14.0f, -1, 0);
            ZoomHelper.checkAddingTextPadding(mValueTex);
            synchronized (this) {
                mValueTex.setText(text);
            }
            mZoomValue = zoomValue;
        }

        /**
         * Retrieve the layout size for this texture.
         * @return the width and height of the texture.
         */
        @Override
        public final PointF getLayoutSize() {
            return mOutline.getLayoutSize();
        }

        @Override
        public final synchronized RectWrapper getRect() {
            final PointF size = getLayoutSize();
            // A box of the outline's layout size centred on the origin, then moved by the x and y
            // of getTranslation(4).
            final RectWrapper rect = new RectWrapper(-size.x / 2.0f, size.y / 2.0f, size.x / 2.0f, -size.y / 2.0f);
            final Vector3F translation = getTranslation(4);
            rect.mRectF.offset(translation.x, translation.y);
            return rect;
        }

        @Override
        public final String getText() {
            return mValueTex.mValue;
        }

        @Override
        public final boolean isSelected() {
            return mSelected;
        }

        @Override
        public final synchronized void loadTexture() {
            mValueTex.loadTexture();
            mValueTex.setVisibility(true);
            // The outline becomes a circle: its side is ITEM_SIZE times density and its corner
            // radius half of that, so 40 at density 2.75 gives 110 by 110 with radius 55; the line
            // width is one density unit.
            final float itemDimensions = ITEM_SIZE * mDensity;
            mOutline.setLineWidth(mDensity);
            mOutline.setBgColor(((SurfaceTextureRenderer) mRenderer).getColors().surfaceMedium);
            mOutline.setSize(itemDimensions, itemDimensions);
            mOutline.mRadius = itemDimensions * 0.5f;
            // acquire and release the outline's lock
            synchronized (mOutline) {
            }
        }

        @Override
        public final synchronized void onDraw(float[] stMatrix, float[] vPMatrix) {
            Matrix.setIdentityM(mMvpMatrix, 0);
            // The item's model matrix is combined with the incoming st matrix and passed as the st
            // matrix to the outline, then to the label, drawn in that order.
            Texture.multiplyMatrix(mMvpMatrix, mMMatrix, stMatrix);
            mOutline.draw(mMvpMatrix, vPMatrix);
            mValueTex.draw(mMvpMatrix, vPMatrix);
        }

        @Override
        public final synchronized void onPreDraw(float[] stMatrix, float[] vPMatrix) {
            mValueTex.onPreDraw();
        }

        @Override
        public final void onSingleTap(PointF point, long downTime, long eventTime) {
            // A tap on the already selected item does nothing; the callback is only checked for
            // null and never called, and mZoomComponent must be set whenever it is.
            if (!mSelected) {
                final ShortcutCallback callback = ShortcutsTexture.this.mShortcutCallback;
                if (callback != null) {
                    final BaseZoomComponent component = ShortcutsTexture.this.mZoomComponent;
                    final String ratioPattern = BaseZoomComponent.RATIO_DEC_PATTERN;
                    // Shortcut values are stored in hundredths, so 200 becomes ratio 2.0.
                    final float ratio = mZoomValue / 100.0f;
                    component.zoomingHapticFeedback();
                    ZoomSegment segment = component.mSegment;
                    if (SettingsHelper.isBackKnifeSwitchCase()) {
                        // Pick the first active segment whose range holds the ratio, else the wide one
                        final ZoomModel zoomModel = component.mZoomModel;
                        // Earlier entries take priority where active ranges overlap, so this order
                        // decides which segment a shared ratio lands in.
                        final ZoomSegment[] segments = {ZoomSegment.T_E, ZoomSegment.T, ZoomSegment.W_2X,
                                ZoomSegment.W, ZoomSegment.UW};
                        final HashMap activeEntities = zoomModel.getActiveUnLimitedZoomEntityMap();
                        ZoomSegment matched = ZoomSegment.W;
                        for (ZoomSegment candidate : segments) {
                            if (activeEntities.containsKey(candidate)) {
                                final ZoomEntity entity = (ZoomEntity) zoomModel.mZoomEntityMap.get(candidate);
                                if ((entity == null ? null : entity.mZoomRatioRange).contains(ratio)) {
                                    matched = candidate;
                                    break;
                                }
                            }
                        }
                        segment = matched;
                    }
                    component.handleJump(segment, ratio, false, component.getCameraType());
                    // After the jump a visible slider bar is re-animated with its hide delay;
                    // otherwise every pending callback and message on the component's handler is
                    // dropped.
                    if (component.mZoomSliderBar.isVisible()) {
                        component.animateZoomSlider(((IZoomSliderBar) component.mZoomSliderBar).getHideDelay(), false);
                    } else {
                        component.mHandler.removeCallbacksAndMessages(null);
                    }
                }
            }
        }

        @Override
        public final void setAlpha(float alpha) {
            // Alpha is copied to the outline and label because they are drawn as separate
            // textures.
            super.setAlpha(alpha);
            mOutline.setAlpha(alpha);
            mValueTex.setAlpha(alpha);
        }

        @Override
        public final synchronized void unloadTexture() {
            mValueTex.unloadTexture();
            mOutline.unloadTexture();
        }
    }

    public ShortcutsTexture(iRenderer renderer) {
        super(renderer);
        // Density and the RTL flag are read once here; the model matrix starts as identity so
        // items sit at their own translations until it is changed.
        mDensity = ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity();
        mRtl = CameraApp.sInstance.isRtlLayout();
        Matrix.setIdentityM(mMMatrix, 0);
    }

    @Override
    public final void onDraw(float[] stMatrix, float[] vPMatrix) {
        final float[] mvpMatrix = mMvpMatrix;
        Matrix.setIdentityM(mvpMatrix, 0);
        // Items draw in list order with this texture's model matrix folded into their st matrix,
        // so moving this texture moves all items together.
        Texture.multiplyMatrix(mvpMatrix, mMMatrix, stMatrix);
        Iterator it = mShortcutItems.iterator();

        while (it.hasNext()) {
            ((ShortcutItemTexture) it.next()).draw(mvpMatrix, vPMatrix);
        }
    }

    @Override
    public final synchronized void loadTexture() {
    }

    @Override
    public final boolean onUiEvent(MotionEvent event) {
        boolean processed = false;
        // Touches are ignored while hidden or empty; a copy with this texture's transforms undone
        // goes to the items in list order, and the first that consumes it ends the search.
        if (isVisible() && (mShortcutItems != null) && !mShortcutItems.isEmpty()) {
            final MotionEvent motion = undoMotionEventTransforms(event);
            final Iterator it = mShortcutItems.iterator();
            boolean detected = false;
            while (it.hasNext()) {
                if (((ShortcutItemTexture) it.next()).onUiEvent(motion)) {
                    detected = true;
                    break;
                }
            }
            // The copy is recycled on every path through the loop, including after an early break.
            motion.recycle();
            processed = detected;
        }
        return processed;
    }

    @Override
    public final synchronized void setAlpha(float alpha) {
        super.setAlpha(alpha);
        Iterator it = mShortcutItems.iterator();

        while (it.hasNext()) {
            ((ShortcutItemTexture) it.next()).setAlpha(alpha);
        }
    }

    @Override
    public final void setPreRotation(float degree, float px, float py, float pz) {
        // Only the items get the pre-rotation; this texture's own pre-rotation is left as it was.
        Iterator it = mShortcutItems.iterator();

        while (it.hasNext()) {
            ((ShortcutItemTexture) it.next()).setPreRotation(degree, px, py, pz);
        }
    }

    @Override
    public final synchronized void unloadTexture() {
        Iterator it = mShortcutItems.iterator();

        while (it.hasNext()) {
            ((ShortcutItemTexture) it.next()).unloadTexture();
        }
        // After unloading, the list is emptied, so items must be added again before anything draws
        // or takes taps.
        mShortcutItems.clear();
    }
}
