/*
 * Base for a laid-out GL cell that places its content inside a cell area and reports hit and sort
 * rectangles. A row sets mCellWidth and mCellHeight first. updateContentBox then combines those
 * sizes with the alignment bits and padding to fill mContentBox, and moves the texture to the
 * content's centre. Subclasses supply the content size and handle press and selection.
 */
package com.motorola.camera.ui.widgets.gl.textures.modes;

import android.graphics.PointF;
import android.graphics.RectF;

import com.motorola.camera.ui.widgets.gl.RectWrapper;

import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.ui.widgets.gl.textures.Texture;
import com.motorola.camera.utility.Flags;

public abstract class TableCell extends Texture
{
    /**
     * Value 1 sets none of the bits that updateContentBox tests, so by default content is centred
     * on both axes.
     */
    public int mAlign = 1;
    public final Flags mAnimFlags = new Flags(AnimFlag.class);
    public float mCellHeight;
    public float mCellWidth;
    public final RectF mContentBox = new RectF();
    public PointF mContentFixed;
    public Vector3F mOldPosition;
    public float mPaddingLeft;
    public float mPaddingRight;
    public boolean mSelected;
    /**
     * -1 means untagged; ModeUtils stores the mode id here.
     */
    public int mTag = -1;
    public boolean isAnimation;
    public boolean isGone;
    public boolean isRtl;
    public boolean mReverseColor;

    public TableCell(final iRenderer renderer) {
        super(renderer);
    }

    /**
     * Converts dp to pixels with the renderer's surface density, e.g. 4 dp at density 2.5 gives
     * 10.
     */
    public final float DP(final float n) {
        return ((SurfaceTextureRenderer)this.mRenderer).getSurfaceDensity() * n;
    }
    
    /**
     * Rectangle centred on the origin, reaching half the layout size to each side; a gone or
     * hidden cell reports a zero rectangle.
     */
    @Override
    public final synchronized RectWrapper getRect() {
        if (!this.isGone && this.isVisible()) {
            final float n = this.getLayoutSize().x / 2.0f;
            final float n2 = this.getLayoutSize().y / 2.0f;
            return new RectWrapper(-n, n2, n, -n2);
        }
        return new RectWrapper(0.0f, 0.0f, 0.0f, 0.0f);
    }
    
    /**
     * Same as getRect, but widened by mPaddingRight on both the left and the right edge.
     */
    public final synchronized RectWrapper getSortRect() {
        if (!this.isGone && this.isVisible()) {
            final float n = this.getLayoutSize().x / 2.0f + this.mPaddingRight;
            final float n2 = this.getLayoutSize().y / 2.0f;
            return new RectWrapper(-n, n2, n, -n2);
        }
        return new RectWrapper(0.0f, 0.0f, 0.0f, 0.0f);
    }
    
    public abstract PointF getContentSize();
    
    @Override
    public final boolean isSelected() {
        return this.mSelected;
    }
    
    /**
     * Stores the padding in pixels; a non-zero value overrides horizontal alignment in
     * updateContentBox.
     */
    public final void left(final float n) {
        this.mPaddingLeft = n * ((SurfaceTextureRenderer)this.mRenderer).getSurfaceDensity();
    }
    
    public final void right(final float n) {
        this.mPaddingRight = n * ((SurfaceTextureRenderer)this.mRenderer).getSurfaceDensity();
    }
    
    public void setAnimation(final boolean isAnimation) {
        this.isAnimation = isAnimation;
    }
    
    /**
     * Keeps its own copy, so later changes to the caller's vector do not move the stored position;
     * null clears it.
     */
    public final void setOldPosition(final Vector3F oldPosition) {
        if (oldPosition == null) {
            this.mOldPosition = null;
            return;
        }
        this.mOldPosition = new Vector3F(oldPosition);
    }
    
    public abstract void setPress();
    
    public abstract void setSelected(final boolean p0);
    
    /**
     * n and n2 are the cell's left and bottom. Example: a 100 x 40 cell at (0,0) with 60 x 20
     * content and mAlign 1 gives a box from 20 to 80 by 10 to 30, translated to (50, 20).
     */
    public void updateContentBox(final float n, final float n2) {
        final PointF contentSize = this.getContentSize();
        final float x = contentSize.x;
        final float y = contentSize.y;
        final float n3 = n + (this.mCellWidth - x) / 2.0f;
        float n4 = n2 + (this.mCellHeight - y) / 2.0f;
        // Alignment bits: 0x8 left, 0x10 right, 0x2 top, 0x4 bottom; default is centred
        float n5 = n3;
        if ((this.mAlign & 0x8) != 0x0) {
            n5 = n;
        }
        float n6 = n5;
        // Tested after the 0x8 bit, so right alignment wins if both bits are set.
        if ((this.mAlign & 0x10) != 0x0) {
            n6 = n + this.mCellWidth - x;
        }
        float n7 = n4;
        if ((this.mAlign & 0x2) != 0x0) {
            n7 = n2 + this.mCellHeight - y;
        }
        // Tested last, so bottom wins over top when both bits are set.
        if ((this.mAlign & 0x4) != 0x0) {
            n7 = n2;
        }
        float n8 = n6;
        // Padding replaces the alignment result. In RTL, a non-zero left padding positions the
        // content by the right padding value instead.
        if (this.mPaddingLeft != 0.0f) {
            n8 = n + this.mPaddingLeft;
        }
        if (this.isRtl && this.mPaddingLeft != 0.0f) {
            n8 = n + this.mPaddingRight;
        }
        float n9 = n8;
        // Checked after left padding, so right padding wins when both are set. In RTL it places
        // the content mPaddingRight in from the left edge.
        if (this.mPaddingRight != 0.0f) {
            n9 = n + this.mCellWidth - x - this.mPaddingRight;
        }
        if (this.isRtl && this.mPaddingRight != 0.0f) {
            n9 = n + this.mPaddingRight;
        }
        final RectF mContentBox = this.mContentBox;
        mContentBox.left = n9;
        // bottom takes the lower y and top the higher, so y grows upward in this box.
        mContentBox.bottom = n7;
        mContentBox.top = n7 + y;
        mContentBox.right = n9 + x;
        this.setPostTranslation(n9 + x / 2.0f, n7 + y / 2.0f, 0.0f);
    }
    
    public enum AnimFlag
    {
        FADE_IN,
        FADE_OUT
    }
}
