package com.motorola.camera.ui.widgets.gl;

import android.util.SizeF;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.ChangeEvent;

/**
 * A common general abstract for tooltip class. This class offers a few attributes for UI to read
 * basic info and check if display or dismiss.
 */
public abstract class HelpTooltips$Tooltip {
    /**
     * Always true here, so every tip is relaid out on rotation.
     */
    public final boolean mCanRotate;
    // Side of the arrow: 2 = top, 3 = left, 4 = bottom, 5 = right.
    public int mArrowDirection;
    public boolean mDismissed;
    public final boolean mHasGradient;
    /**
     * A null radius keeps the texture's current radius.
     */
    public Float mRadius;
    public final int mActionResource;
    public final int mTextResource;
    public PreviewSize mTextureSize;
    public final Vector3F mTexturePosition;
    /**
     * Padding is applied only when both values are non-null.
     */
    public Float mTextPaddingX;
    public Float mTextPaddingY;
    /**
     * Always 0, so no title is ever shown.
     */
    public final int mTitleResource;
    /**
     * Size in dp, read only when mUseDynamicViewSize is false, which is why null is allowed for
     * dynamic tips.
     */
    public final SizeF mSize;
    public final boolean mShowCloseIcon;
    public final boolean mUseDynamicViewSize;

    public HelpTooltips$Tooltip(final int textResource, final int actionResource, final SizeF size, final boolean hasGradient, final boolean showCloseIcon, final boolean useDynamicViewSize) {
        this.mTexturePosition = new Vector3F(0.0f, 0.0f, 0.0f);
        this.mRadius = 0.05f;
        this.mTextureSize = new PreviewSize();
        this.mTextPaddingX = null;
        this.mTextPaddingY = null;
        this.mTitleResource = 0;
        this.mTextResource = textResource;
        this.mActionResource = actionResource;
        this.mSize = size;
        // Starts with the bottom arrow until updateDisplay picks one.
        this.mArrowDirection = 4;
        this.mHasGradient = hasGradient;
        this.mCanRotate = true;
        this.mShowCloseIcon = showCloseIcon;
        this.mUseDynamicViewSize = useDynamicViewSize;
    }

    /** Implement this function to prepare initial dismiss flag. */
    public abstract void initialize();

    /** Implement this function to set dismiss flag. */
    public abstract void markDismissed();

    /** Implement this function to check if a tooltip could dismiss according to state changes. */
    public abstract boolean shouldDismiss(final ChangeEvent changeEvent);

    /** Implement this function to decide if a tooltip should display or not. */
    public abstract boolean shouldShow(final iRenderer renderer, final iTextureManager textureManager);

    /** Implement this function to update tooltip display offsets. */
    public abstract void updateDisplay(final int orientation, final iRenderer renderer);
}
