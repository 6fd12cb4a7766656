package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import com.motorola.camera.ui.widgets.gl.RectWrapper;

import com.motorola.camera.ui.widgets.gl.AnimationTracker;
import com.motorola.camera.ui.widgets.gl.FadeOutRunnable;
import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.GlowAnimationCallback;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.animations.WheelEdgeGlowAnimation;
import com.motorola.camera.ui.widgets.gl.iGlComponent;
import com.motorola.camera.ui.widgets.gl.iRenderer;

/**
 * This abstract class is the root for all scrolled lists. The contents are drawn through the
 * <tt>mViewMatrix</tt>, which is offset from the origin by <tt>setViewMatrixOffsetFromOrigin()</tt> and kept within
 * the scroll bounds. A simple scroll bar and an edge glow are drawn over the contents.
 */
public abstract class ScrollableListTexture extends ListTexture {
    /**
     * Shared by every instance and rewritten with the same look-at values by each constructor;
     * setViewMatrixOffsetFromOrigin copies it and never modifies it.
     */
    public static final float[] VIEW_MATRIX_ORIGIN = new float[16];
    public final iRenderer mRenderer;
    public final FrameTexture mScrollbar;
    public final GradientTexture mGlowTex;
    public Vector3F mViewMatrixOffset;
    public LayoutBounds mLayoutBounds;
    public WheelEdgeGlowAnimation mGlowAnimation;
    public float[] mViewMatrix;
    public boolean mShowGlowTex;
    public float mDensity;
    public final AnimationTracker mAnimationTracker = new AnimationTracker();
    public boolean mShowScrollBar;
    /**
     * One ulp of 0.7, so the alpha test only ignores differences in the last bit.
     */
    public static final float EPSION_ALPHA = Math.ulp(0.7f);
    public boolean mForceUp = false;
    public final FadeOutRunnable mFadeRunnable = new FadeOutRunnable(this, 6);
    public final iGlComponent mComponent;
    public final DragScrollCallback mDragScroll = new DragScrollCallback(2, this);

    /**
     * This creates a scrollable list and is shown vertically as default.
     */
    public ScrollableListTexture(iGlComponent component, iRenderer renderer) {
        super(component, renderer);
        mRenderer = renderer;
        mComponent = component;
        mScrollbar = new FrameTexture(renderer, GlToolBox.Color.WHITE, 0);
        mScrollbar.setAlpha(0.7f);
        mLayoutBounds = new LayoutBounds();
        mGlowTex = new GradientTexture(renderer, ((SurfaceTextureRenderer) renderer).getColors().buttonActiveColor);
        mShowGlowTex = true;
        mViewMatrixOffset = new Vector3F(0, 0, 0);
        mViewMatrix = new float[16];
        // Camera at z 20 looking at the origin with y up; scroll offsets are applied as
        // translations of this matrix.
        Matrix.setLookAtM(VIEW_MATRIX_ORIGIN, 0, 0, 0, 20, 0, 0, 0, 0, 1, 0);
        // lists are not draggable by default
        setDraggable(false);
        // lists are not clickable themselves
        setClickable(false);
    }

    @Override
    public synchronized void doLayout() {
        final LayoutBounds.Type oldLayoutBounds = mLayoutBounds.type;
        layout();
        mDirty = true;
        // The offscreen buffer is only marked for resize when the previous bounds type was
        // WRAP_CONTENT and its integer size no longer matches mSize.
        if (LayoutBounds.Type.WRAP_CONTENT == oldLayoutBounds) {
            mResizeFbo = mOffScreenTexture.getSize().x != (int) mSize.x || mOffScreenTexture.getSize().y != (int) mSize.y;
        }
        final Point renderSize = getOnScreenSize();
        final PointF localViewSize = mSize;
        // Glow is a horizontal strip, full screen width and 50 density units tall, anchored at the
        // lower-left corner of the content.
        mGlowTex.setPreScale(renderSize.x, 50 * mDensity);
        mGlowTex.setTranslation(3, new Vector3F(renderSize.x / -2f, localViewSize.y / -2f, 0));
        // Resets to the start after every layout; subclasses may override this position.
        scrollTo(0);
    }

    public final void fadeOutDelayed() {
        if (mShowScrollBar && mScrollbar.isVisible()) {
            // The bar fades one second after the last update, only if it is enabled and currently
            // visible.
            mHandler.postDelayed(mFadeRunnable, 1000L);
        }
    }

    /**
     * Gets the size the list takes on screen. The <tt>mSize</tt> might be different than this value.
     */
    @Override
    public final Point getOnScreenSize() {
        Point ret;
        // Ordinal 0 uses the explicit layout width and height, ordinal 1 the full rendering
        // surface, and anything else the content size, so on-screen and content sizes match only
        // in the last case.
        switch ((mLayoutBounds.type).ordinal()) {
        case 0: {
            ret = new Point(mLayoutBounds.getWidth(), mLayoutBounds.getHeight());
            break;
        }
        case 1: {
            // size of the rendering surface
            ret = new Point(((SurfaceTextureRenderer) mRenderer).mSurfaceView.mSurfaceSize);
            break;
        }
        default: {
            final PointF s = mSize;
            ret = new Point((int) s.x, (int) s.y);
            break;
        }
        }
        return ret;
    }

    /**
     * @return The view matrix offset
     */
    @Override
    public final Vector3F getViewMatrixOffset() {
        return mViewMatrixOffset;
    }

    /**
     * @return The amount of scroll bounds were crossed in this last drag, as percentage [0..1]
     */
    public final float limitDragToScrollBounds() {
        // save last settings
        final float curX = mViewMatrixOffset.x;
        final float curY = mViewMatrixOffset.y;
        final float curZ = mViewMatrixOffset.z;
        limitViewMatrixToScrollBounds();
        // load current settings
        final float x = curX - mViewMatrixOffset.x;
        final float y = curY - mViewMatrixOffset.y;
        final float z = curZ - mViewMatrixOffset.z;

        final float dist = (float) Math.sqrt(x * x + y * y + z * z);
        // Overshoot is scaled by 0.05 and capped at 1, e.g. a 10 unit correction gives 0.5 and
        // anything from 20 units up gives 1.
        return Math.min(0.05f * dist, 1);
    }

    public final void limitViewMatrixToScrollBounds() {
        final PointF local = mSize;
        final Point localViewSize = getOnScreenSize();
        // maxY is half the absolute difference between content and screen size, so the offset may
        // move that far either way; z is always reset to 0.
        final float maxY = local.y < localViewSize.y ? localViewSize.y
                / 2f - local.y / 2 : local.y / 2 - localViewSize.y / 2f;
        final float maxX = local.x < localViewSize.x ? localViewSize.x
                / 2f - local.x / 2 : local.x / 2 - localViewSize.x / 2f;
        mViewMatrixOffset.set(Math.min(Math.max(-maxX, mViewMatrixOffset.x), maxX),
                Math.min(Math.max(-maxY, mViewMatrixOffset.y), maxY), 0);
    }

    @Override
    public void loadTexture() {
        super.loadTexture();
        // Density is known only once the renderer surface exists, so the scroll bar thickness and
        // glow size are fixed here rather than in the constructor.
        mDensity = ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity();
        mScrollbar.setPostScale((2 * mDensity) / 2, (2 * mDensity) / 2, 1);
        mGlowTex.loadTexture();
        mGlowTex.setVisibility(false);
        mScrollbar.setPostScale((2 * mDensity) / 2, (2 * mDensity) / 2, 1);
        mGlowAnimation = new WheelEdgeGlowAnimation(new GlowAnimationCallback(this, 3));
        mGlowAnimation.setTextures(new Texture[] {
            mGlowTex
        });
    }

    @Override
    public final void onDrawFboContents(float[] rvm, float[] projection) {
        // The incoming view matrix is replaced by the scrolled mViewMatrix so children, glow and
        // scroll bar all move with the scroll offset.
        super.onDrawFboContents(mViewMatrix, projection);
        mGlowTex.draw(mViewMatrix, projection);
        mScrollbar.draw(mViewMatrix, projection);
    }

    @Override
    public synchronized void onPreDraw(float[] rvm, float[] projection) {
        super.onPreDraw(rvm, projection);
        if (mGlowAnimation.mState != 0) {
            mGlowAnimation.animationUpdate(rvm);
            setDirty();
        }

        final boolean scrollAnimDrawNeeded = mAnimationTracker.animationUpdate(rvm);
        if (scrollAnimDrawNeeded) {
            setDirty();
        }
    }

    @Override
    public final void onSingleTap(PointF point, long count, long timeBtw2Tap) {
        super.onSingleTap(point, count, timeBtw2Tap);
        // we need to refresh the view even if there is no hierarchy change
        mDirty = true;
    }

    /**
     * This is where the scrollable list is checking if the user is over the components in this list. If not, the
     * event is discarded, and this object returns false without calling its children.
     */
    @Override
    public final boolean onUiEvent(MotionEvent event) {
        final Point d = getOnScreenSize();
        // The hit rectangle is the on-screen area centred on the origin, with top at +y and bottom
        // at -y.
        final RectWrapper r = new RectWrapper(-d.x / 2f, d.y / 2f, d.x / 2f, -d.y / 2f);
        final MotionEvent transformed = undoMotionEventTransforms(event);
        boolean contains = r.contains(transformed.getX(), transformed.getY());
        // The transformed event is a separate copy and is recycled here; the original event is
        // what gets passed on.
        transformed.recycle();
        // With mForceUp set, an ACTION_UP outside the area is still delivered so a gesture begun
        // inside can finish.
        if (contains || (mForceUp && event.getAction() == MotionEvent.ACTION_UP)) {
            return super.onUiEvent(event);
        } else {
            return false;
        }
    }

    /**
     * Scrolls the entire content of this {@link ScrollableListTexture} to the relative percentage as follow: 0: Beginning of the content. 1: End of the content.
     * 0.5: Middle of the content.
     *
     * @param percentage The amount of scroll, from [0..1]
     */
    public abstract void scrollTo(float percentage);

    public final void setViewMatrixOffsetFromOrigin(Vector3F offset) {
        mViewMatrixOffset = offset;
        // A fresh array is built each time, so the old mViewMatrix reference is swapped rather
        // than modified while it may still be in use.
        float[] newView = new float[16];
        System.arraycopy(VIEW_MATRIX_ORIGIN, 0, newView, 0, 16);
        Texture.translate(newView, offset.x, offset.y, offset.z);
        mViewMatrix = newView;
        mDirty = true;
    }

    public final synchronized void showLimitingGlow(float speed, boolean finishGesture) {
        // A new glow starts only when the animation is idle or the gesture is finishing; otherwise
        // a glow in state 1 or 4 is sent to state 3, fading from its current alpha to 0 over one
        // second.
        if (mGlowAnimation.mState == 0 || finishGesture) {
            if (mShowGlowTex) {
                mGlowTex.setVisibility(true);
                final WheelEdgeGlowAnimation animation = mGlowAnimation;
                final long curTime = AnimationUtils.currentAnimationTimeMillis();
                animation.mState = 1;
                animation.mStartTime = curTime;
                animation.mDuration = 167.0f;
                final float curAlpha = animation.mGlowAlpha;
                // Faster flings start brighter, with alpha raised by 1.1 times the speed and
                // capped at 1, e.g. alpha 0.2 at speed 0.5 gives 0.75.
                final float initialAlpha = Math.min(1.0f, curAlpha + Math.abs(speed) * 1.1f);
                animation.mGlowAlpha = animation.mGlowAlphaFinish = initialAlpha;
                animation.mGlowAlphaStart = initialAlpha;
            }
        } else {
            final WheelEdgeGlowAnimation mgl = mGlowAnimation;
            final int state = mgl.mState;
            if (state == 1 || state == 4) {
                mgl.mState = 3;
                mgl.mGlowAlphaStart = mgl.mGlowAlpha;
                mgl.mGlowAlphaFinish = 0.0f;
                mgl.mStartTime = AnimationUtils.currentAnimationTimeMillis();
                mgl.mDuration = 1000.0f;
            }
        }
    }

    /**
     * Resets the scroll bar alpha and refreshes its visibility.
     */
    public final void showScrollBar() {
        mHandler.removeCallbacks(mFadeRunnable);
        mAnimationTracker.cancelAnimation(2);
        // mShowScrollBar is cleared before the visibility update, so the bar ends up hidden and
        // fadeOutDelayed schedules nothing.
        mShowScrollBar = false;
        mScrollbar.setAlpha(0.7f);

        if (updateScrollBarVisibility()) {
            fadeOutDelayed();
        }
    }

    /**
     * @see com.motorola.camera.ui.widgets.gl.textures.Texture#setPostTranslation(float, float, float)
     */
    @Override
    public final void setPostTranslation(float x, float y, float z) {
        // The z argument is ignored; lists are always placed at depth 0.
        setPostTranslation(new Vector3F(x, y, 0.0f));
    }

    /**
     * Updates the position of the scroll bar and the edge glow.
     */
    public abstract void updateScrollPosition();

    /**
     * Shows or hides the scroll bar depending on the difference between the content size and the on-screen size.
     *
     * @return true if the content is larger than the on-screen size.
     */
    public abstract boolean updateScrollBarVisibility();

    @Override
    public final void setPostTranslation(Vector3F translation) {
        super.setPostTranslation(translation);
        // Moving the list moves the on-screen frame, so the scroll bar and glow are recomputed on
        // every translation.
        updateScrollPosition();
    }

    @Override
    public final String toString() {
        StringBuilder ret = new StringBuilder(super.toString());
        ret.append(" layoutBounds:");
        ret.append(mLayoutBounds);
        ret.append(" viewOffset:");
        ret.append(mViewMatrixOffset);
        return ret.toString();
    }

    @Override
    public void unloadTexture() {
        super.unloadTexture();
        mGlowTex.unloadTexture();
    }
}
