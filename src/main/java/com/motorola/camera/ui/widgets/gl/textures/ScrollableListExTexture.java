/*
 * Extends the scrollable list with a horizontal mode chosen once in the constructor. Every
 * override branches on mHorizontalScrollbar, and the false branch keeps vertical behaviour. Drags
 * go to one of two DragScrollCallback objects that move mViewMatrixOffset. Both scrollTo and the
 * drag path clamp that offset to the scroll bounds and rebuild the view matrix through
 * setViewMatrixOffsetFromOrigin. updateScrollPosition then derives the scroll bar's length and
 * place, and the glow's mirroring, from that offset, and schedules the bar's delayed fade.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;

import com.motorola.camera.CameraApp;
import com.motorola.camera.ui.widgets.gl.AnimationTracker;
import com.motorola.camera.ui.widgets.gl.FadeOutRunnable;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.iGlComponent;
import com.motorola.camera.ui.widgets.gl.iRenderer;

public abstract class ScrollableListExTexture extends ScrollableListTexture {

    public final boolean mHorizontalScrollbar;
    /**
     * Holds drag state for horizontal mode, while the inherited mDragScroll serves vertical mode.
     */
    public final DragScrollCallback mDragScrollHorizontal = new DragScrollCallback(1, this);

    /**
     * This creates a scrollable list which is shown vertically or horizontally
     * depending on the value of the boolean used in the constructor.
     */
    public ScrollableListExTexture(iGlComponent component, iRenderer renderer,
            boolean horizontalScrollbar) {
        super(component, renderer);

        mHorizontalScrollbar = horizontalScrollbar;
        // Horizontal lists also change the glow direction, and doLayout resizes the glow to match.
        if (horizontalScrollbar) {
            mGlowTex.mDirection = 8;
        }
    }

    /**
     * @see com.motorola.camera.ui.widgets.gl.textures.ScrollableListTexture#doLayout()
     */
    @Override
    public final synchronized void doLayout() {
        // The inherited layout sizes the glow as a full-width strip 50*mDensity tall and calls
        // scrollTo(0), which dispatches to the override below. The horizontal branch then replaces
        // it with a strip 50*mDensity wide, spanning the visible height at x = -mSize.x/2. In
        // right-to-left layouts it scrolls to 1 instead of 0.
        super.doLayout();
        if (mHorizontalScrollbar) {
            final Point renderSize = getOnScreenSize();
            final PointF localViewSize = mSize;
            mGlowTex.setPreScale(50 * mDensity, renderSize.y);
            mGlowTex.setTranslation(3, new Vector3F(localViewSize.x / -2f, renderSize.y / -2f, 0));
            scrollTo(CameraApp.sInstance.isRtlLayout() ? 1.0f : 0.0f);
        }
    }

    @Override
    public final void onDrag(boolean firstTouch, PointF fingerStart,
            PointF fingerMove, Vector3F objectMove) {
        synchronized (this) {
            // Display rotation decides which finger axis scrolls. At 0 or 180 degrees a vertical
            // list follows y and a horizontal one follows x; otherwise the axes swap. A null
            // fingerMove sends a move of 0.
            if (!mHorizontalScrollbar) {
                float move = 0;
                synchronized(this) {
                    if (fingerMove != null) {
                        move = mDisplayOrientation == 0
                                || mDisplayOrientation == 180 ? fingerMove.y
                                : fingerMove.x;
                    }
                    mDragScroll.drag(fingerStart, move, firstTouch, mComponent);
                }
            } else {
                float move = 0;
                if (fingerMove != null) {
                    move = mDisplayOrientation == 0
                            || mDisplayOrientation == 180 ? fingerMove.x
                            : fingerMove.y;
                }
                mDragScrollHorizontal.drag(fingerStart, move, firstTouch, mComponent);
            }
        }
    }

    /**
     * @see com.motorola.camera.ui.widgets.gl.textures.ScrollableListTexture#onPreDraw(float[], float[])
     */
    @Override
    public final synchronized void onPreDraw(float[] rvm, float[] projection) {
        super.onPreDraw(rvm, projection);
        // A redraw is requested while the glow animation state is nonzero or the tracker reports a
        // running animation.
        if (mGlowAnimation.mState != 0) {
            mGlowAnimation.animationUpdate(rvm);
            setDirty();
        }

        boolean scrollAnimDrawNeeded = mAnimationTracker.animationUpdate(rvm);
        if (scrollAnimDrawNeeded) {
            setDirty();
        }
    }

    @Override
    public final void scrollTo(float amount) {
        // Maps 0..1 linearly across the overflow along the scroll axis. For example, content 1000
        // wide shown in 600 gives left = 400, so 0 sets x to 200, 0.5 to 0 and 1 to -200. The
        // vertical branch uses the opposite sign, with 0 giving y = -top/2. Clamping then holds
        // values outside 0..1, or content smaller than the screen, within bounds.
        if (mHorizontalScrollbar) {
            final Point renderSize = getOnScreenSize();
            final PointF size = mSize;
            final float left = size.x - renderSize.x;
            mViewMatrixOffset.set(-(amount * left - left / 2), 0, 0);
            limitViewMatrixToScrollBounds();
            setViewMatrixOffsetFromOrigin(mViewMatrixOffset);
        } else {
            final Point renderSize = getOnScreenSize();
            final PointF local = mSize;
            final float top = local.y - renderSize.y;
            mViewMatrixOffset.set(0, amount * top - top / 2, 0);
            limitViewMatrixToScrollBounds();
            setViewMatrixOffsetFromOrigin(mViewMatrixOffset);
        }
    }

    @Override
    public final boolean updateScrollBarVisibility() {
        if (mHorizontalScrollbar) {
            final float curAlpha = mScrollbar.getAlpha();
            // The alpha is reset to 0.7 when it differs by more than one ulp, which undoes a
            // partial fade.
            if (Math.abs(0.7f - curAlpha) > EPSION_ALPHA) {
                mScrollbar.setAlpha(0.7f);
            }
            final boolean curVisibility = mScrollbar.isVisible();
            final PointF local = mSize;
            final Point render = getOnScreenSize();
            // The return value reports only whether the content overflows horizontally. Whether
            // the bar actually shows also depends on mShowScrollBar.
            final boolean visible = local.x > render.x;
            if (!visible) {
                mScrollbar.setVisibility(false);
            } else {
                mScrollbar.setVisibility(mShowScrollBar);
            }
            // we can only determine here if we need to setDirty, if alpha was
            // just animated visibility did not change
            if (curVisibility != mScrollbar.isVisible()
                    || curAlpha != mScrollbar.getAlpha()) {
                setDirty();
            }
            return visible;
        } else {
            final float curAlpha = mScrollbar.getAlpha();
            if (Math.abs(0.7f - curAlpha) > EPSION_ALPHA) {
                mScrollbar.setAlpha(0.7f);
            }
            final boolean curVisibility = mScrollbar.isVisible();
            final PointF local = mSize;
            final Point render = getOnScreenSize();
            // Applies the same rule along the vertical axis.
            final boolean visible = local.y > render.y;
            if (!visible) {
                mScrollbar.setVisibility(false);
            } else {
                mScrollbar.setVisibility(mShowScrollBar);
            }
            // we can only determine here if we need to setDirty, if alpha was
            // just animated visibility did not change
            if (curVisibility != mScrollbar.isVisible()
                    || curAlpha != mScrollbar.getAlpha()) {
                setDirty();
            }
            return visible;
        }
    }

    @Override
    public final void updateScrollPosition() {
        final PointF size = mSize;
        final Handler handler = mHandler;
        final Texture scrollBar = mScrollbar;
        final boolean horizontal = mHorizontalScrollbar;
        final Texture glow = mGlowTex;
        final AnimationTracker animation = mAnimationTracker;
        final FadeOutRunnable fadeRun = mFadeRunnable;

        if (horizontal) {
            if (updateScrollBarVisibility()) {
                // The pending fade is removed and any running bar animation is canceled before the
                // bar is repositioned. fadeOutDelayed then posts a new fade, so the bar stays
                // shown while the position keeps changing.
                handler.removeCallbacks(fadeRun);
                animation.cancelAnimation(4);

                final Point localViewSize = getOnScreenSize();
                final float left = size.x - localViewSize.x;
                // This point is reached only when the content is wider than the screen, so left is
                // positive. offsetPercent runs from 0 at x = -left/2 to 1 at x = left/2; with left
                // 400 and x 0 it is 0.5. Since scrollTo(0) sets x to +left/2, the horizontal
                // percentage is 1 at scroll position 0.
                final float offset = left / 2 + mViewMatrixOffset.x;
                final float offsetPercent = offset / left;
                // The thumb length is the visible fraction times the visible width, e.g. 600/1000
                // * 600 = 360. Its place slides across the content width by offsetPercent.
                final float width = localViewSize.x / size.x * localViewSize.x;
                scrollBar.setPostScale(width / 2, (2 * mDensity) / 2, 1);
                scrollBar.setPostTranslation(size.x / 2 - (size.x - width) * offsetPercent - width / 2, localViewSize.y
                        / 2f - scrollBar.getScaledHeight() / 2, 0);
                fadeOutDelayed();
                // mirror the glow when scrolled to the start
                glow.setPostScale(offsetPercent < 0.02f ? -1 : 1, 1, 1);
            }
        } else {
            if (updateScrollBarVisibility()) {
                handler.removeCallbacks(fadeRun);
                animation.cancelAnimation(2);

                final Point localViewSize = getOnScreenSize();
                final float top = size.y - localViewSize.y;
                // Here scrollTo(0) gives y = -top/2 and so offsetPercent 0. The glow flips on y
                // when offsetPercent is below 0.02.
                final float offset = top / 2 + mViewMatrixOffset.y;
                final float offsetPercent = offset / top;
                final float height = localViewSize.y / size.y * localViewSize.y;
                scrollBar.setPostScale((2 * mDensity) / 2, height / 2, 1);
                scrollBar.setPostTranslation(localViewSize.x / 2f - scrollBar.getScaledWidth() / 2, size.y / 2 - (size.y - height)
                        * offsetPercent - height / 2, 0);
                fadeOutDelayed();
                // mirror the glow when scrolled to the start
                glow.setPostScale(1, offsetPercent < 0.02f ? -1 : 1, 1);
            }
        }
    }
}
