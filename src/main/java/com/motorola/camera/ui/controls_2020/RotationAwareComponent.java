/*
 * Turns a component's views and rotate drawables to match the device orientation, taking the
 * shortest way round. rotate(int, boolean) animates the drawables first, while mOrientation still
 * holds the old orientation, and only then stores the new one and turns each view. A view animates
 * only when it and its parent are visible and skipAnimation is false. Views from
 * getLimitRotatedViews only snap to upright or upside down.
 */
package com.motorola.camera.ui.controls_2020;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.util.Log;
import android.view.View;

import com.motorola.camera.EventListener;
import com.motorola.camera.ui.uicomponents.AbstractComponent;
import com.motorola.camera3.R;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.EmptyList;

public abstract class RotationAwareComponent extends AbstractComponent {
    public final ValueAnimator valueAnimator;

    @Override
    public void rotate(int targetOrientation) {
        rotate(targetOrientation, false);
    }

    /**
     * rotateDrawables must run before mOrientation is assigned, because it computes its step from
     * the previous orientation.
     */
    public final void rotate(int orientation, boolean skipAnimation) {
        rotateDrawables(orientation, false);
        mOrientation = orientation;
        // With no parent view or resources the duration stays 0, so any animation ends at once.
        long duration = 0;
        View parent = mParentView;
        if (parent != null) {
            Resources resources = parent.getResources();
            if (resources != null) {
                duration = resources.getInteger(R.integer.rotation_animation_duration);
            }
        }
        Iterator<View> iterator = getRotatedViews().iterator();
        while (iterator.hasNext()) {
            View view = iterator.next();
            float start = view.getRotation();
            // Any turn larger than 180 degrees goes the other way. For example, with orientation
            // 90 and rotation 0 the value is 270, which becomes -90, so the end rotation is -90.
            float targetRotation = 360 - mOrientation - start;
            if (targetRotation < 0.0f) {
                targetRotation += 360.0f;
            }
            if (targetRotation > 180.0f) {
                targetRotation -= 360.0f;
            }
            float end = start + targetRotation;
            View parentView = mParentView;
            // Hidden views, or views whose parent is hidden, jump straight to the end rotation and
            // are not animated.
            boolean visibility = view.getVisibility() == View.VISIBLE;
            if (visibility) {
                visibility = parentView != null && parentView.getVisibility() == View.VISIBLE;
            }
            if (!visibility || skipAnimation) {
                view.setRotation(end);
            } else {
                // If the animation is cancelled, the view is still set to the end rotation, so it
                // never stays partly turned.
                view.animate().setDuration(duration).rotation(end).setListener(new AnimatorListenerAdapter() {
                    public void onAnimationCancel(final Animator animation) {
                        view.setRotation(end);
                    }
                }).start();
            }
        }
        Iterator<View> limitRotatedViewIterator = getLimitRotatedViews().iterator();
        while (limitRotatedViewIterator.hasNext()) {
            View view = limitRotatedViewIterator.next();
            // Orientation 180 gives 180 degrees; every other orientation gives 0.
            view.setRotation(mOrientation == 180 ? 180.0f : 0.0f);
        }
    }

    public RotationAwareComponent(View view, EventListener eventListener) {
        super(view, eventListener);
        // This field is only cancelled if it is running; the drawable animations use their own
        // animators.
        ValueAnimator ofInt = ValueAnimator.ofInt(0, 0);
        valueAnimator = ofInt;
    }

    public abstract List<View> getRotatedViews();

    public List<View> getLimitRotatedViews() {
        return EmptyList.INSTANCE;
    }

    /**
     * Returning null means there are no drawables, and rotateDrawables skips the loop.
     */
    public List<Drawable> getRotatedDrawables() {
        return null;
    }

    public final void rotateDrawables(int targetOrientation, boolean skipAnimation) {
        List<Drawable> rotatedDrawables = getRotatedDrawables();
        if (rotatedDrawables != null) {
            Iterator<Drawable> iterator = rotatedDrawables.iterator();
            while (iterator.hasNext()) {
                Drawable it = iterator.next();
                if ((it instanceof RotateDrawable)) {
                    RotateDrawable rotateDrawable = (RotateDrawable) it;
                    // When the orientation is unchanged and skipAnimation is false, nothing
                    // happens. Because of this, show() never animates drawables.
                    if (mOrientation != targetOrientation || skipAnimation) {
                        if (valueAnimator.isRunning()) {
                            valueAnimator.cancel();
                        }
                        // The step is folded into the -180..180 range. From 0 to 270, the step is
                        // -270 + 360 = 90, then 90 - 360 = -90.
                        int times = targetOrientation - mOrientation;
                        if (times < 0) {
                            times += 360;
                        }
                        if (times > 180) {
                            times -= 360;
                        }
                        int startValue;
                        int endValue;
                        if (times < 0) {
                            startValue = ((360 - mOrientation) / 90) * 2500;
                            // When the start orientation is 0, (360/90)*2500 gives 10000, which is
                            // reset to 0. So 0→270 animates the level from 0 to 2500.
                            if (startValue == 10000) {
                                startValue = 0;
                            }
                            endValue = ((360 - targetOrientation) / 90) * 2500;
                        } else {
                            startValue = (mOrientation / 90) * -2500;
                            endValue = (targetOrientation / 90) * -2500;
                            // A target of 0 gives -10000 instead of 0. So 270→0 runs from -7500 to
                            // -10000, which is one quarter step.
                            if (endValue == 0) {
                                endValue = -10000;
                            }
                        }
                        long duration = 0;
                        View parent = mParentView;
                        if (parent != null) {
                            Resources resources = parent.getResources();
                            if (resources != null) {
                                duration = resources.getInteger(R.integer.rotation_animation_duration);
                            }
                        }
                        ValueAnimator drawableAnimator = ValueAnimator.ofInt(startValue, endValue);
                        drawableAnimator.setDuration(duration);
                        // Each animation frame sets the drawable's level to the current animated
                        // value.
                        drawableAnimator.addUpdateListener(animation -> rotateDrawable.setLevel((Integer) animation.getAnimatedValue()));
                        drawableAnimator.addListener(new DrawableRotationListener());
                        drawableAnimator.start();
                    }
                } else {
                    // Entries that are not RotateDrawable are logged and left unrotated.
                    Log.w("RotationAwareComponent", "Not RotateDrawable instance");
                }
            }
        }
    }

    @Override
    public void show() {
        // Re-applies the current orientation with skipAnimation true, so views snap into place
        // before the component is shown.
        rotate(mOrientation, true);
        super.show();
    }
}
