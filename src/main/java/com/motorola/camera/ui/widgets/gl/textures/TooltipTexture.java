/*
 * Draws a help tooltip as a composite of a rounded background, an arrow, title, body and action
 * text, and an optional close icon, all sharing this texture's model matrix. loadTexture prepares
 * the children for drawing: it loads each child, styles the text and reads the current locale into
 * mIsRtl. The size comes from mViewSize, and getRect centers it on the post translation, swapping
 * the axes when the tooltip is rotated 90 or 270 degrees. onUiEvent consumes touches inside the
 * rect. On a down event over the action text or the shown close icon, it asks the owning tooltip
 * list to dismiss the current tooltip, unless that owner's animation slot 1 is busy.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.PointF;
import android.graphics.Typeface;
import android.opengl.Matrix;
import android.text.Layout;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;
import com.motorola.camera.ui.widgets.gl.RectWrapper;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.ui.widgets.gl.HelpTooltips;
import com.motorola.camera.ui.widgets.gl.HelpTooltipTexture;
import com.motorola.camera.ui.widgets.gl.Rotation;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.utility.ColorUtil;
import com.motorola.camera3.R;

/**
 * Abstract base for a tooltip that draws a background, an arrow, title, body and action text, and
 * an optional close icon. It assumes it is always the HelpTooltipTexture subclass, because onUiEvent
 * casts to it.
 */
public abstract class TooltipTexture extends Texture {
    public final RoundedRectangleTexture mBackgroundTexture;
    public final TextTexture mTextTexture;
    public final TextTexture mActionTexture;
    public final TextTexture mTitleTexture;
    public final XmlTexture mArrowTexture;
    public final XmlTexture mCloseTexture;

    public boolean mUseDynamicViewSize;
    public float mRadius;
    /**
     * While null, the layout size is zero, so getRect has no area and no touch hits the tooltip.
     */
    public PreviewSize mViewSize;
    public float mTextPaddingX;
    public float mTextPaddingY;
    public final float mArrowThickness;

    public float mArrowPosition;
    public int mArrowDirection = 1;
    public float mDensity;
    /**
     * Gates both drawing the close icon and hit-testing it in onUiEvent.
     */
    public boolean mShowClose;

    public boolean mIsRtl;


    public TooltipTexture(iRenderer renderer){
        super(renderer);

        mDensity = ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity();
        mRadius = 0.05f;
        mArrowThickness = 8.0f;

        // initialize rectangle for the background
        int bgColor = ColorUtil.getColor(((SurfaceTextureRenderer) mRenderer).getUiContext(), R.color.tooltip_background_color);
        mBackgroundTexture = new RoundedRectangleTexture(mRenderer, bgColor);

        // initialize the arrow texture
        mArrowTexture = new XmlTexture(mRenderer, R.drawable.tooltip_triangle_bottom);

        // The model matrix starts as identity, so drawing is untransformed until the tooltip is
        // positioned.
        Matrix.setIdentityM(mMMatrix, 0);

        mTextTexture = new TextTexture(mRenderer, "", 14.0f, -1, 0);
        mActionTexture = new TextTexture(mRenderer, "", 14.0f, -1, 0);
        mTitleTexture  = new TextTexture(mRenderer, "", 14.0f, -1, 0);
        mCloseTexture = new XmlTexture(mRenderer, R.drawable.ic_close);

        mTextPaddingX = 20;
        mTextPaddingY = 12;

    }

    @Override
    public final PointF getLayoutSize() {
        PointF size = new PointF();
        // A null view size yields (0, 0).
        if (mViewSize != null) {
            size.set(mViewSize.width, mViewSize.height);
        }
        return size;
    }

    @Override
    public final synchronized RectWrapper getRect() {
        Vector3F offset = getPostTranslation();
        Rotation rotation = getPreRotation();
        PointF size = getLayoutSize();
        float sizeX = size.x;
        float sizeY = size.y;

        // Swap width and height when the texture is rotated by 90 or 270 degrees.
        final float halfSizeX = ((rotation.mRot == 0 || rotation.mRot == 180) ? sizeX : sizeY) / 2f;
        final float halfSizeY = ((rotation.mRot == 0 || rotation.mRot == 180) ? sizeY : sizeX) / 2f;

        // The rect is built with the larger y as its top, centered on the post translation.
        return new RectWrapper(offset.x - halfSizeX, offset.y + halfSizeY, offset.x + halfSizeX, offset.y - halfSizeY);
    }

    @Override
    public final void loadTexture() {
        synchronized (this) {
            synchronized (this) {
                mBackgroundTexture.loadTexture();
                mArrowTexture.loadTexture();
            }

            String locale = CameraApp.sInstance.getResources().getConfiguration().getLocales().get(0).getLanguage();
            // RTL is decided by the language code alone, checked against CameraApp.LOCALES_RTL.
            mIsRtl = CameraApp.LOCALES_RTL.contains(locale);

            mTextTexture.loadTexture();
            mTextTexture.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
            mActionTexture.loadTexture();
            mActionTexture.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            mActionTexture.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
            mTitleTexture.loadTexture();
            mTitleTexture.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            mTitleTexture.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
            mCloseTexture.loadTexture();
            mCloseTexture.updateTexture();
            // The close icon is tinted white from the UI context's color resources.
            mCloseTexture.setColor(ContextCompat.getColor(((SurfaceTextureRenderer) mRenderer).getUiContext(), R.color.white));

            // Density is re-read on every load, so a changed surface density is picked up.
            mDensity = ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity();
        }
    }

    @Override
    public final void setAlpha(float alpha) {
        synchronized (this) {
            synchronized (this) {
                super.setAlpha(alpha);
                // Children receive mAlpha as stored by super.setAlpha rather than the raw
                // argument.
                mBackgroundTexture.setAlpha(mAlpha);
                mArrowTexture.setAlpha(mAlpha);
            }

            mTextTexture.setAlpha(mAlpha);
            mActionTexture.setAlpha(mAlpha);
            mTitleTexture.setAlpha(mAlpha);
        }
    }

    @Override
    public final void onDraw(float[] p, float[] t) {
        float[] mmMatrix = mMMatrix;
        float[] mvpMatrix = mMvpMatrix;
        // Every child draws with this one MVP matrix, so all parts move and rotate together.
        multiplyMatrix(mvpMatrix, mmMatrix, p);

        mBackgroundTexture.draw(mvpMatrix, t);
        mArrowTexture.draw(mvpMatrix, t);
        mTextTexture.draw(mvpMatrix ,t);
        mActionTexture.draw(mvpMatrix ,t);
        mTitleTexture.draw(mvpMatrix ,t);
        if(mShowClose) {
            mCloseTexture.draw(mvpMatrix ,t);
        }
    }

    @Override
    public final void onPreDraw(float[] p, float[] t) {
        mArrowTexture.onPreDraw();
    }

    @Override
    public final boolean onUiEvent(MotionEvent event) {
        // A hidden tooltip never consumes events.
        if (!isVisible()) {
            return false;
        }

        // The copied event has this texture's transforms undone, so it can be tested against the
        // children's rects. It is recycled before returning.
        MotionEvent tmpEvent = undoMotionEventTransforms(event);
        boolean hitTest = getRect().contains(event.getX(), event.getY());

        if (hitTest && event.getAction() == MotionEvent.ACTION_DOWN ) {

            // The action text only counts as clicked while it is visible.
            boolean clickedActionText =  mActionTexture.isVisible() && mActionTexture.getRect().contains(tmpEvent.getX(), tmpEvent.getY());
            boolean clickedCloseButton = mShowClose && mCloseTexture.getRect().contains(tmpEvent.getX(), tmpEvent.getY());

            if (clickedActionText || clickedCloseButton) {
                HelpTooltips helpTooltips = ((HelpTooltipTexture) this).mOwner;
                if (!helpTooltips.mAnimationTracker.hasAnimation(1)) {
                    helpTooltips.animateDismissCurrentTooltip();
                }
            }
        }

        tmpEvent.recycle();
        // Returns the hit result for every action, so all touches over the tooltip are consumed,
        // not only down events.
        return hitTest;
    }

    @Override
    public final void setDisplayOrientation(int degrees) {
        this.mDisplayOrientation = degrees;
        // The display orientation becomes a rotation about the z axis.
        setPreRotation(degrees, 0, 0, 1);
        setPreRotation(degrees, 0, 0, 1);
    }

    @Override
    public final void unloadTexture() {
        mBackgroundTexture.unloadTexture();
        mArrowTexture.unloadTexture();
        mTextTexture.unloadTexture();
        mActionTexture.unloadTexture();
        mTitleTexture.unloadTexture();
        mCloseTexture.unloadTexture();
    }
}
