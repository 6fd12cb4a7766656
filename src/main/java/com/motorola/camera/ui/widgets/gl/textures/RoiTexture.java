/*
 * A touch ROI ring drawn on a GL preview, grouping a ring texture, a lock icon and an exposure
 * slider under one transform. Drag, tap and long-press gestures place the ring inside the
 * preview's free area and are turned into Trigger events dispatched through the
 * SurfaceTextureRenderer. Animations are stored in mAnimationTracker under integer keys, replacing
 * earlier ones under the same key, and are advanced in onPreDraw before each onDraw. The callback
 * is held weakly and, when present, must be a TouchRoiComponent. loadTexture places the child
 * textures and enables touch; it must run before the ring can be drawn or touched.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.motorola.camera.ui.widgets.gl.RectWrapper;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.layoutmanager.ILayoutManager;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.widgets.gl.AnimationTracker;
import com.motorola.camera.ui.widgets.gl.BaseZoomComponent;
import com.motorola.camera.ui.widgets.gl.RotationEndCallback;
import com.motorola.camera.ui.widgets.gl.DrawOrder;
import com.motorola.camera.ui.widgets.gl.FocusComponent;
import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.Rotation;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.TextureManager;
import com.motorola.camera.ui.widgets.gl.TouchRoiComponent;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.ZoomComponent;
import com.motorola.camera.ui.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.widgets.gl.animations.RotateAnimation;
import com.motorola.camera.ui.widgets.gl.animations.SequenceAnimation;
import com.motorola.camera.ui.widgets.gl.iGlComponent;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.utility.TouchKeepOutHelper;

import java.lang.ref.WeakReference;

import com.motorola.camera.ui.layoutmanager.LayoutManagerUtil;

public final class RoiTexture extends Texture {
    /**
     * When null, onDraw skips scissor clipping and draws neither the exposure slider nor the ring
     * clipped.
     */
    public PreviewSize mViewSize;
    /**
     * A weak reference, so a cleared callback just skips the component-side work in every handler.
     */
    public WeakReference<RoiTexture.RoiCallback> mRoiCallback;
    /**
     * The last rectangle from updateNewRect, in centered, y-up coordinates.
     */
    public RectWrapper mRectRoi;
    public final AnimationTracker mAnimationTracker;
    public final ResourceTexture mRoiTex;
    public final ResourceTexture mLockTex;
    public final ExposureSliderTexture mExposureTex;
    public final float mDensity;
    /**
     * Drag events are only forwarded to the component while this is true; a scale-in sets it and a
     * hide fade clears it.
     */
    public boolean mEnableDrag;
    /**
     * True between the first pressed drag event and release; taps and long presses are ignored
     * meanwhile.
     */
    public boolean mActiveDrag;
    public boolean mLocked;
    /**
     * Never true on a CLI display, as setRoiActive enforces.
     */
    public boolean mRoiActive;
    public boolean mSupportsExposureComp;
    public final iGlComponent mGlComponent;

    public RoiTexture(iRenderer renderer, RoiTexture.RoiCallback callback, iGlComponent glComponent) {
        super(renderer);

        mAnimationTracker = new AnimationTracker();
        mEnableDrag = false;
        mRoiCallback = new WeakReference<>(null);

        mRoiCallback = new WeakReference<>(callback);
        mGlComponent = glComponent;
        SurfaceTextureRenderer surfaceRenderer = (SurfaceTextureRenderer) renderer;
        mDensity = surfaceRenderer.getSurfaceDensity();
        // The ring draws from its parent's transform, so moving or rotating this texture moves the
        // ring too.
        mRoiTex = new ResourceTexture(mRenderer, 3);
        mLockTex = new ResourceTexture(mRenderer, 9);
        mExposureTex = new ExposureSliderTexture(surfaceRenderer, this);
    }

    @Override
    public synchronized void setAlpha(float alpha) {
        // Fans the alpha out to every child so fades act on the whole ring.
        super.setAlpha(alpha);
        mRoiTex.setAlpha(alpha);
        mLockTex.setAlpha(alpha);
        mExposureTex.setAlpha(alpha);
    }

    /**
     * Centers a ring-sized rectangle on (x, y), clamps its center into the preview's free area,
     * stores it and moves the ring there. It also moves the focus indicator and puts the exposure
     * slider on whichever side keeps it on screen. Coordinates are centered on the view with y
     * pointing up, so a rectangle's top is larger than its bottom.
     */
    public RectWrapper updateNewRect(float x, float y) {
        mEnableDrag = true;
        PointF roiSize = mRoiTex.mScaledSize;
        float halfScreenWidth = roiSize.x / 2;
        float halfScreenHeight = roiSize.y / 2;
        RectWrapper newRect = new RectWrapper(x - halfScreenWidth,
                y + halfScreenHeight,
                x + halfScreenWidth,
                y - halfScreenHeight);

        // Set only when bounds exist and the clamped ring center, after undoing the display
        // rotation, lies right of the bounds' center.
        boolean endInRightHalfScreen = false;
        RoiTexture.RoiCallback callback = mRoiCallback.get();
        if (callback != null) {
            TouchRoiComponent component = (TouchRoiComponent) callback;
            Rect previewRect = new Rect(CameraApp.sInstance.mPreviewRect);
            TouchKeepOutHelper.Info keepOut =
                    TouchKeepOutHelper.getTouchKeepOut(TouchKeepOutHelper.Info.COMPONENT.MODES_SLIDER);
            // Area the ROI may move in, in centered view coordinates
            RectWrapper bounds;
            if (keepOut == null) {
                bounds = null;
            } else {
                Rect keepOutRect = keepOut.mRect;
                if (keepOutRect.height() > 0) {
                    int keepOutTop = keepOutRect.top;
                    // A keep-out area with height, such as a mode slider overlapping the preview,
                    // cuts the preview bottom to its top, except in desktop mode.
                    if (keepOutTop < previewRect.bottom && !CameraApp.sInstance.mDesktopMode) {
                        previewRect.bottom = keepOutTop;
                    }
                }
                PointF viewSize = new PointF(component.mViewSize.width, component.mViewSize.height);
                float halfViewWidth = viewSize.x / 2.0f;
                float halfViewHeight = viewSize.y / 2.0f;
                // Converts from top-left, y-down pixels to centered, y-up coordinates. For a
                // 1080x1920 view and a full-screen preview this gives left -540, top 960, right
                // 540, bottom -960.
                bounds = new RectWrapper(previewRect.left - halfViewWidth, halfViewHeight - previewRect.top,
                        previewRect.right - halfViewWidth, halfViewHeight - previewRect.bottom);
                int keepOutHeight = keepOutRect.height();
                iRenderer renderer = component.mRenderer;
                if (keepOutHeight == 0 && PreviewSize.isAspectRatio(
                        new PreviewSize(previewRect.width(), previewRect.height()),
                        PreviewSize.AspectRatio.HD_WIDESCREEN)) {
                    // With no keep-out height and a 16:9 preview, the bottom bound is raised by
                    // the renderer's orientation-based offset.
                    bounds.mRectF.bottom += ((SurfaceTextureRenderer) renderer)
                            .getTsbOffsetBasedOnOrientation().y;
                }
                SurfaceTextureRenderer surfaceRenderer = (SurfaceTextureRenderer) renderer;
                // Insets by 8dp and 24dp scaled by surface density, so the ring stays clear of the
                // edges.
                bounds.inset(surfaceRenderer.getSurfaceDensity() * 8.0f, surfaceRenderer.getSurfaceDensity() * 24.0f);
                if (!CameraApp.sInstance.mDesktopMode) {
                    BaseZoomComponent zoomComponent = (ZoomComponent) ((TextureManager) component.mTextureManager)
                            .getComponent(DrawOrder.ZOOM_INDICATOR);
                    if (zoomComponent != null) {
                        float buttonY = zoomComponent.getButtonPosition().y;
                        float zoomTop = zoomComponent.mToggleTexture.getLayoutSize().y / 2.0f + buttonY;
                        float minBottom = component.mRoiTex.getLayoutSize().y / 2.0f + zoomTop;
                        RectF boundsRect = bounds.mRectF;
                        // Raises the bottom bound to half a ring height above the zoom toggle's
                        // top, so the ring cannot cover the zoom control.
                        boundsRect.bottom = Math.max(boundsRect.bottom, minBottom);
                    }
                }
                // A preview starting at the very top lies under the top bars. The top bound is
                // lowered by the window inset in split mode, or by the indicator bar plus its
                // margin, converted to pixels.
                if (previewRect.top == 0) {
                    ILayoutManager layoutManager = surfaceRenderer.getLayoutManager();
                    int topOffset;
                    if (LayoutManagerUtil.isSplitMode(layoutManager)) {
                        topOffset = ((LayoutManager) surfaceRenderer.getLayoutManager()).mInsets.top;
                    } else {
                        float barHeight = layoutManager.getIndicatorBarHeight();
                        float barTotalHeight = layoutManager.getIndicatorBarMarginHeight() + barHeight;
                        topOffset = Util.dp2px(surfaceRenderer.getUiContext(), barTotalHeight);
                    }
                    RectF boundsRect = bounds.mRectF;
                    boundsRect.top = boundsRect.top - topOffset;
                }
            }
            if (bounds != null) {
                RectF boundsRect = bounds.mRectF;
                RectF roiRect = newRect.mRectF;
                float newLeft;
                // Clamps the center x into the bounds: a touch at x = 600 with bounds from -500 to
                // 500 puts the center at 500.
                if (boundsRect.left - newRect.width() / 2.0f > roiRect.left) {
                    newLeft = boundsRect.left - newRect.width() / 2.0f;
                } else if (newRect.width() / 2.0f + boundsRect.right < roiRect.right) {
                    newLeft = boundsRect.right - newRect.width() / 2.0f;
                } else {
                    newLeft = roiRect.left;
                }
                float newTop;
                // Clamps the center y the same way, between the bottom and top bounds.
                if (newRect.height() / 2.0f + boundsRect.top < roiRect.top) {
                    newTop = newRect.height() / 2.0f + boundsRect.top;
                } else if (boundsRect.bottom - newRect.height() / 2.0f > roiRect.bottom) {
                    newTop = newRect.height() / 2.0f + boundsRect.bottom;
                } else {
                    newTop = roiRect.top;
                }
                // offsetTo keeps the rect's signed height, so the y-up orientation survives the
                // move.
                roiRect.offsetTo(newLeft, newTop);
                RectF rotatedRect = new RectF(roiRect);
                android.graphics.Matrix matrix = new android.graphics.Matrix();
                // Undoes the display rotation before the left or right half test.
                matrix.setRotate(mDisplayOrientation * -1, 0.0f, 0.0f);
                matrix.mapRect(rotatedRect);
                if (rotatedRect.centerX() > boundsRect.centerX()) {
                    endInRightHalfScreen = true;
                }
            }
        }
        // Locks the rectangle and translation update against other synchronized methods on this
        // texture, such as setAlpha.
        synchronized (this) {
            mRectRoi = newRect;
            setPostTranslation(mRectRoi.centerX(), mRectRoi.centerY(), 0);
            callback = mRoiCallback.get();
            if (callback != null) {
                float centerX = newRect.centerX();
                float centerY = newRect.centerY();
                TouchRoiComponent component = (TouchRoiComponent) callback;
                // On a CLI display the ring is moved but no collision check, alpha reset or focus
                // indicator move happens.
                if (!((SurfaceTextureRenderer) component.mRenderer).isCliDisplay()) {
                    component.checkCollision();
                    component.mRoiTex.setAlpha(1.0f);
                    TouchRoiComponent.RoiLocationCallback locationCallback =
                            (TouchRoiComponent.RoiLocationCallback) ((TextureManager) component.mTextureManager)
                                    .getComponent(DrawOrder.FOCUS_INDICATOR);
                    if (locationCallback != null) {
                        PointF location = new PointF(centerX, centerY);
                        Texture focusTexture = ((FocusComponent) locationCallback).mFocusTexture;
                        if (focusTexture != null) {
                            // Moves the focus indicator to the ring's center, so both are drawn at
                            // the same place.
                            focusTexture.setTranslation(3, new Vector3F(location.x, location.y, 0.0f));
                        }
                    }
                }
            }
        }

        // A ring in the right half keeps the slider on its left, so it is not pushed past the
        // right edge.
        if (mSupportsExposureComp) {
            final int side;
            if (endInRightHalfScreen) {
                side = 1;
            } else {
                side = 2;
            }

            Vector3F pos = new Vector3F(exposureSideOffsetDp(side) * mDensity, 0, 0);
            mExposureTex.setTranslation(4, pos);
        }
        return newRect;
    }

    @Override
    public PointF getLayoutSize() {
        if (!mSupportsExposureComp) {
            return mRoiTex.mScaledSize;
        }

        float width = mRoiTex.mScaledSize.x / 2;
        PointF size = new PointF();
        size.x += width + (50.0f * mDensity) + (mExposureTex.getLayoutSize().x / 2);
        size.y = mExposureTex.getLayoutSize().y;
        return size;
    }

    @Override
    public void onDrag(boolean pressed, PointF startPos, PointF dragPos, Vector3F position) {
        // The first pressed drag on an inactive ring activates it before moving it.
        if (pressed && !mActiveDrag && !mRoiActive) {
            setRoiActive(true);
        }

        RectWrapper newRect;
        if (pressed) {
            newRect = updateNewRect(position.x, position.y);
            mActiveDrag = true;
        } else {
            // On release the ring is not moved; its current rectangle is reported instead.
            newRect = getRect();
        }

        if (mSupportsExposureComp) {
            // The slider hides while a finger is down and fades back in on release.
            mExposureTex.setVisibility(!pressed);
            if (!pressed) {
                applyShowBarAnimation();
            }
        }

        // Events go to the component only while pressed or finishing an active drag, and only when
        // dragging is enabled.
        if (!(pressed || mActiveDrag) || !mEnableDrag) {
            return;
        }

        RoiTexture.RoiCallback callback = mRoiCallback.get();
        if (callback != null) {
            newRect.centerX();
            newRect.centerY();
            TouchRoiComponent component = (TouchRoiComponent) callback;
            if (component.isTexInitialized()) {
                component.mDragging = pressed;
                RectWrapper roiRect = component.mRoiTex.getRect();
                Bundle bundle = new Bundle();
                float roiCenterX = roiRect.centerX();
                float locationX = component.mViewSize.width / 2.0f + roiCenterX;
                // Converts the ring center back to top-left, y-down pixels: a center at (100, 200)
                // in a 1080x1920 view gives (640, 760).
                float locationY = -(roiRect.centerY() - component.mViewSize.height / 2.0f);
                bundle.putParcelable("LOCATION", new PointF(locationX, locationY));
                bundle.putBoolean("ENABLE", pressed);
                bundle.putBoolean("ROI_DRAG", true);
                Trigger trigger = new Trigger(Trigger.Event.ROI_DRAG, bundle, false);
                SurfaceTextureRenderer renderer = (SurfaceTextureRenderer) component.mRenderer;
                renderer.dispatchEvent(trigger);
                if (!pressed) {
                    // The release position becomes the component's touch area for later use.
                    component.mTouchArea = new PointF(locationX, locationY);
                }
                // Any drag unlocks focus and exposure and hides the lock notice.
                component.mRoiTex.setFocusExposeLocked(false, false);
                TouchRoiComponent.dismissLockToast();
                component.checkCollision();
                component.mRoiTex.setAlpha(1.0f);
                renderer.mRenderRequest = true;
                if (!pressed) {
                    component.startRoiTiming(true);
                }
            }
        }
        // Cleared only here, after the release has been dispatched, so the release still passes
        // the early return above.
        mActiveDrag = pressed;
    }

    @Override
    public void onSingleTap(PointF touchPoint, long tapTime, long downTime) {
        // Taps during a drag are ignored, so a drag's release does not also count as a tap.
        if (mActiveDrag) {
            return;
        }

        RoiTexture.RoiCallback callback = mRoiCallback.get();
        if (callback != null) {
            TouchRoiComponent component = (TouchRoiComponent) callback;
            if (component.isTexInitialized() && !component.mDragging) {
                boolean lock = (Boolean) SettingsManager.get(SettingsManager.ROI_LOCK).mValue;

                Vector3F position;
                RoiTexture roiTex = component.mRoiTex;
                boolean isRoiEvent = roiTex.mRoiActive;
                // An active ROI uses the tap point; otherwise the ring's current translation under
                // key 4 is reported.
                if (isRoiEvent) {
                    position = new Vector3F(touchPoint.x, touchPoint.y, 0);
                } else {
                    position = roiTex.getTranslation(4);
                }

                // With the lock setting on, a tap first clears the current lock.
                if (lock) {
                    component.mRoiTex.setFocusExposeLocked(false, false);
                    TouchRoiComponent.dismissLockToast();
                }

                Bundle bundle = new Bundle();
                bundle.putParcelable("LOCATION", GlToolBox.convertToTouchCoords(position, component.mViewSize));
                bundle.putBoolean("LOCK_FOCUS_STATE", lock);
                // ENABLE is true only when the ROI was inactive.
                bundle.putBoolean("ENABLE", !isRoiEvent);
                bundle.putBoolean("ROI_INNER", true);
                bundle.putSerializable("CAPTURE_TRIGGER", Trigger.TriggerType.TOUCH);
                bundle.putString("CHECKIN_CAPTURE_TRIGGER", "TOUCH");
                int timer = (Integer) SettingsManager.get(SettingsManager.TIMER).mValue;
                if (timer != 0) {
                    // The timer setting is in seconds and the bundle wants milliseconds: 3 becomes
                    // 3000. Zero adds no entry.
                    bundle.putInt("TIMER", timer * 1000);
                }
                if (component.mRoiTex.mRoiActive) {
                    component.checkCollision();
                }
                Trigger trigger = new Trigger(Trigger.Event.ROI_SINGLE_TAP, bundle, false);
                ((SurfaceTextureRenderer) component.mRenderer).dispatchEvent(trigger);
            }
        }
    }

    @Override
    public void onLongPress(boolean longPressed, PointF touchPoint) {
        // Long presses during a drag are ignored, like taps.
        if (mActiveDrag) {
            return;
        }

        RoiTexture.RoiCallback callback = mRoiCallback.get();
        if (callback != null) {
            TouchRoiComponent component = (TouchRoiComponent) callback;
            if (!component.mDragging) {
                if (longPressed) {
                    component.mRoiTex.setAlpha(1.0f);
                    boolean lock = (Boolean) SettingsManager.get(SettingsManager.ROI_LOCK).mValue;

                    Vector3F position;
                    RoiTexture roiTex = component.mRoiTex;
                    boolean isRoiEvent = roiTex.mRoiActive;
                    if (isRoiEvent) {
                        position = new Vector3F(touchPoint.x, touchPoint.y, 0);
                    } else {
                        position = roiTex.getTranslation(4);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("LONG_PRESS", true);
                    bundle.putParcelable("LOCATION", GlToolBox.convertToTouchCoords(position, component.mViewSize));
                    // The requested lock state is the inverse of the current lock setting, so each
                    // long press toggles it.
                    bundle.putBoolean("LOCK_FOCUS_STATE", !lock);
                    // Counts as an inner ROI event when the ROI is active or the camera is not in
                    // shutter-button mode.
                    boolean roiInner = isRoiEvent || !SettingsHelper.isShutterButtonMode();
                    bundle.putBoolean("ROI_INNER", roiInner);

                    // The lock icon appears only for an inner event that is turning the lock on.
                    component.mRoiTex.setFocusExposeLocked(roiInner && !lock, false);

                    if (lock) {
                        TouchRoiComponent.dismissLockToast();
                    }
                    Trigger trigger = new Trigger(Trigger.Event.LONG_PRESS, bundle, false);
                    ((SurfaceTextureRenderer) component.mRenderer).dispatchEvent(trigger);
                } else {
                    // Releasing after a long press restarts ring timing instead of dispatching an
                    // event.
                    component.startRoiTiming(true);
                }
            }
        }
    }

    /**
     * Fades the exposure slider from alpha 0 to 1 over 200 ms, replacing any fade already under
     * key 0.
     */
    public void applyShowBarAnimation() {
        final long duration = 200;
        mAnimationTracker.cancelAnimation(0);
        GeneralAnimation anim = new GeneralAnimation(new RoiFadeCallback(this, 0), duration, 0, 1, 1, 0);
        anim.mInterpolator = new DecelerateInterpolator();
        anim.startAnimation(mDisplayOrientation, mExposureTex);
        mAnimationTracker.addAnimation(anim, 0);
    }

    /**
     * Animates the exposure bar between its minimum and maximum height over 200 ms under key 6,
     * growing when show is true and shrinking otherwise.
     */
    public void applyActiveBarAnimation(final boolean show) {
        final long duration = 200;

        mAnimationTracker.cancelAnimation(6);

        float start, end;
        if (show) {
            start = 0;
            end = 1;
        } else {
            start = 1;
            end = 0;
        }

        GeneralAnimation anim = new GeneralAnimation(new RoiBarCallback(this, show), duration, start, end, 1, 0);
        anim.mInterpolator = new DecelerateInterpolator();
        anim.startAnimation(mDisplayOrientation, mExposureTex);
        mAnimationTracker.addAnimation(anim, 6);
    }

    /**
     * Rotates the ring a quarter turn over 500 ms: from the display orientation to 90 degrees less
     * when showing the lock, and back when hiding it. The animation is stored under key 5, which
     * setFocusExposeLocked checks.
     */
    public void applyLockedAnimation(boolean show) {
        final long duration = 500;
        mAnimationTracker.cancelAnimation(7);

        float start = mDisplayOrientation;
        float end = mDisplayOrientation;
        if (show) {
            end -= 90.0f;
        } else {
            start -= 90.0f;
        }
        RotateAnimation anim = new RotateAnimation(new RotationEndCallback(this, end, 2),
                duration, start, end, 2, 0);
        anim.startAnimation(new Texture[]{mRoiTex}, mDisplayOrientation);
        mAnimationTracker.addAnimation(anim, 5);
    }

    /**
     * Runs the ring scale-in under key 7. When show is true it follows with a 1 s hold at alpha 1
     * and a 500 ms fade-out that hides the ring.
     */
    public void applyCenterRoiAnimation(boolean show) {
        final long duration = 500;
        GeneralAnimation scaleAnimRoi = new GeneralAnimation(new RoiBarCallback(this),
               duration, 0, 1, 1, 0);
        scaleAnimRoi.mInterpolator = new DecelerateInterpolator();

        FadeAnimation centeredFadeAnimation = null;
        GeneralAnimation hideRoiAnimation = null;
        if (show) {
            final long fadeDuration = 1000;
            centeredFadeAnimation = new FadeAnimation(null, fadeDuration, 1, 1, 2, 0);

            final long hideDuration = 500;
            // The hide fade starts from the alpha read now, while the sequence is being built.
            hideRoiAnimation = getHideAnimation(hideDuration);
        }

        SequenceAnimation sequenceAnimation =
                new SequenceAnimation(new RoiSequenceCallback(this, 1));
        sequenceAnimation.addSequence(scaleAnimRoi);
        if (centeredFadeAnimation != null) {
            sequenceAnimation.addSequence(centeredFadeAnimation);
            sequenceAnimation.addSequence(hideRoiAnimation);
        }
        sequenceAnimation.startAnimation(new Texture[]{mRoiTex}, 0);
        mAnimationTracker.addAnimation(sequenceAnimation, 7);
    }

    public GeneralAnimation getHideAnimation(long duration) {
        GeneralAnimation anim;
        anim = new GeneralAnimation(new RoiFadeCallback(this, 1), duration,
                getAlpha(), 0, 1, 0);
        anim.mInterpolator = new DecelerateInterpolator();
        return anim;
    }

    /**
     * Drops every tracked animation and resets the ring's scale and rotation, so it is left at
     * rest instead of mid-animation.
     */
    public void cancelAnimation() {
        mAnimationTracker.clearAnimations();
        ((SurfaceTextureRenderer)mRenderer).requestRenderWhenDirty(mGlComponent);
        mRoiTex.setPostScale(1.0f, 1.0f, 1.0f);
        setPreRotation(mDisplayOrientation, 0, 0, 1);
    }

    @Override
    public RectWrapper getRect() {
        // NOTE: RoiTex gets the translation and rotation from the parent
        Vector3F pos = getPostTranslation();
        Rotation rot = getPreRotation();

        PointF size = mRoiTex.mScaledSize;
        float width;
        float height;
        // Swaps width and height for quarter turns: a 200x100 ring rotated 90 degrees gives a 100
        // wide, 200 tall rectangle.
        if (rot.mRot == 0 || rot.mRot == 180) {
            width = size.x;
            height = size.y;
        } else {
            width = size.y;
            height = size.x;
        }

        float halfWidth = width / 2;
        float halfHeight = height / 2;

        RectWrapper rect = new RectWrapper(pos.x - halfWidth, pos.y + halfHeight,
                pos.x + halfWidth, pos.y - halfHeight);
        return rect;
    }

    @Override
    public void onTouchDown(long touchTime, PointF touchPoint) {
        RoiTexture.RoiCallback callback = mRoiCallback.get();
        if (callback != null) {
            TouchRoiComponent component = (TouchRoiComponent) callback;
            component.mRoiTex.cancelAnimation();
            component.mLensMovementBehavior.cancel();
            component.mLensMovementBehavior.mHandler.removeMessages(5);
        }
    }

    public void setRoiActive(boolean active) {
        // Forced off on a CLI display, whatever is requested.
        mRoiActive = (active && !((SurfaceTextureRenderer) mRenderer).isCliDisplay());
        boolean showExpo = mSupportsExposureComp && mRoiActive;
        mExposureTex.setVisibility(showExpo);
    }

    @Override
    public void loadTexture() {
        final float sliderOffsetDp = 50;

        mRoiTex.loadTexture();

        mLockTex.loadTexture();
        mLockTex.setVisibility(false);

        mExposureTex.loadTexture();
        // Places the slider 50dp right of the ring; updateNewRect adds a side offset on top of
        // this.
        mExposureTex.setPostTranslation(sliderOffsetDp * mDensity, 0, 0);

        setDraggable(true);
        setClickable(true);
        setLongClickable(true);
        // A press must last 1000 ms to count as a long press.
        getTouchBehavior().mLongPressTimeout = 1000;
    }

    public void setFocusExposeLocked(boolean lock, boolean cancelAnimation) {
        // Repeated calls with the same state do nothing, so the lock icon is not moved again.
        if (mLocked == lock) {
            return;
        }

        PointF offset = new PointF(0, 0);
        float radius = mRoiTex.mScaledSize.x / 2;
        float angle = 315.0f;
        PointF newRoiLockPosition = new PointF();
        // Puts the lock icon on the ring's edge at 315 degrees. With y up this is upper right: a
        // 75 px radius gives about (53, 53).
        newRoiLockPosition.set(offset.x + (float) (Math.cos(Math.toRadians(angle)) * radius),
                offset.y - (float) (Math.sin(Math.toRadians(angle)) * radius));
        float x = newRoiLockPosition.x;
        float y = newRoiLockPosition.y;
        mLockTex.setPostTranslation(x, y, 0);

        mLocked = lock;
        mLockTex.setVisibility(mLocked);

        // Unlocking snaps the ring back to the display rotation, or cancels the running lock
        // rotation instead. cancelAnimation set to true skips both.
        if (!mLocked && !cancelAnimation) {
            if (!mAnimationTracker.hasAnimation(5)) {
                mRoiTex.setPreRotation(mDisplayOrientation, 0, 0, 1);
            } else {
                mAnimationTracker.cancelAnimation(5);
            }
        }
    }

    /**
     * Switches touch handling for the ring and the slider together.
     */
    public void setTouchable(boolean touchable) {
        setClickable(touchable);
        setLongClickable(touchable);
        setDraggable(touchable);

        mExposureTex.setClickable(touchable);
        mExposureTex.setLongClickable(touchable);
        mExposureTex.setDraggable(touchable);

    }

    @Override
    public void onPreDraw(float[] cameraMatrix, float[] textureMatrix) {
        // Advances animations before onDraw so each frame draws the latest values.
        mAnimationTracker.animationUpdate(cameraMatrix);
    }

    @Override
    public void onDraw(float[] cameraMatrix, float[] textureMatrix) {
        // Generate transformation from parent
        Matrix.setIdentityM(mMvpMatrix, 0);
        Texture.multiplyMatrix(mMvpMatrix, mMMatrix, cameraMatrix);

        // Grab drawing bounds
        Rect drawRect = CameraApp.sInstance.mPreviewRect;
        if (mViewSize != null) {
            GlToolBox.enable(GLES20.GL_SCISSOR_TEST);
            // glScissor counts from the bottom-left, so y is the view height minus the preview
            // bottom: 1920 - 1700 = 220.
            GLES20.glScissor(drawRect.left,
                    mViewSize.height - drawRect.bottom,
                    drawRect.width(),
                    drawRect.height());
            GlToolBox.checkGlError("glScissor");

            mRoiTex.draw(mMvpMatrix, textureMatrix);
            mExposureTex.draw(mMvpMatrix, textureMatrix);

            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
            GlToolBox.checkGlError("glDisable");
        } else {
            mRoiTex.draw(mMvpMatrix, textureMatrix);
        }

        // The lock icon is drawn after the scissor test is disabled, so it is never clipped to the
        // preview.
        mLockTex.draw(mMvpMatrix, textureMatrix);
    }

    @Override
    public void onChangePosition(PointF point) {
        updateNewRect(point.x, point.y);
    }

    @Override
    public void unloadTexture() {
        if (mRoiTex != null) {
            mRoiTex.unloadTexture();
        }
        if (mLockTex != null) {
            mLockTex.unloadTexture();
        }
        if (mExposureTex != null) {
            mExposureTex.unloadTexture();
        }
    }

    @Override
    public void cancelTouch() {
        mLocked = false;
        // Clears the lock flag, so a later setFocusExposeLocked(true) is not skipped by its
        // equality check.
        super.cancelTouch();
    }

    @Override
    public boolean onUiEvent(MotionEvent event) {
        // Nearly invisible or hidden rings ignore touches.
        if (getAlpha() < 0.1f) {
            return false;
        }
        if (!mVisible) {
            return false;
        }

        MotionEvent e = undoMotionEventTransforms(event);
        boolean handled = false;

        // The slider gets the event in local coordinates and the base handler gets the original
        // one. If the slider handles it, the base handler is not called.
        if (mExposureTex.onUiEvent(e) || super.onUiEvent(event)) {
            handled = true;
        }

        // The transformed copy is recycled once both handlers have used it.
        e.recycle();
        return handled;
    }

/**
 * Marker type for the weak callback; every use casts it to TouchRoiComponent.
 */
public interface RoiCallback {
    }

    /**
     * Offset in dp from the slider's place 50dp right of the ring: side 1 (ring in the right half)
     * moves it to 50dp left of the ring, side 2 keeps it on the right.
     */
    private static float exposureSideOffsetDp(int side) {
        return side == 1 ? -100.0f : 0.0f;
    }
}
