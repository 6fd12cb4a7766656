/*
 * Routes animation callbacks for list scrolling and button fading through one class, choosing the
 * behaviour by kind. Kind 0 scrolls a ScrollableListTexture vertically, and kinds 1 and 2 fade a
 * ParentAnimatedButtonTexture in and out. Every other value scrolls a ScrollableListExTexture
 * horizontally. The owner must be a DragScrollCallback for the scroll kinds and a
 * FadeAnimationCallback for the fade kinds, or the casts throw ClassCastException. Scrolling
 * happens per value in applyValue, while fades also use the start and end hooks.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.animations.Animation;
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation;

public final class AnimationCallback extends GeneralAnimation.GeneralAnimationCallback {
    /**
     * Picks the branch in every callback and is fixed at construction.
     */
    public final int kind;
    public final Object owner;

    @Override
    public final void applyValue(Animation anim, float value) {
        switch (kind) {
            case 0:
                // vertical drag scroll
                DragScrollCallback dsc = (DragScrollCallback) owner;
                Texture texture = dsc.owner;
                ScrollableListTexture list = (ScrollableListTexture) texture;
                // The value is subtracted from the offset and then clamped.
                // limitDragToScrollBounds reports 0.05 per unit clamped away, capped at 1, so the
                // overflow test trips once the step overshoots a bound by more than 2 units: an
                // overshoot of 4 gives 0.2 and cancels the animation.
                list.mViewMatrixOffset.add(0, -value, 0);
                float overflow = list.limitDragToScrollBounds();
                list.setViewMatrixOffsetFromOrigin(list.mViewMatrixOffset);
                list.updateScrollPosition();
                // force a full redraw
                ((SurfaceTextureRenderer) list.mRenderer).mRenderRequest = true;
                // The animation also stops when the step shrinks below 0.1, e.g. a decaying value
                // reaching 0.05.
                if (overflow > 0.1f || Math.abs(value) < 0.1f) {
                    anim.cancelAnimation();
                }
                break;
            case 1:
                // fadeCallback
                if (!anim.mCanceled) {
                    FadeAnimationCallback fac = (FadeAnimationCallback) owner;
                    final ParentAnimatedButtonTexture texture1 = fac.button;
                    texture1.setAlpha(value);
                }
                break;
            case 2:
                // fadeCallback
                if (!anim.mCanceled) {
                    FadeAnimationCallback fac = (FadeAnimationCallback) owner;
                    final ParentAnimatedButtonTexture texture2 = fac.button;
                    texture2.setAlpha(value);
                }
                break;
            default:
                // horizontal drag scroll
                DragScrollCallback drc = (DragScrollCallback) owner;
                ScrollableListExTexture ra = (ScrollableListExTexture) drc.owner;
                ra.mViewMatrixOffset.add(-value, 0, 0);
                float amount = ra.limitDragToScrollBounds();
                ra.setViewMatrixOffsetFromOrigin(ra.mViewMatrixOffset);
                ra.updateScrollPosition();
                // force a full redraw
                ((SurfaceTextureRenderer) ra.mRenderer).mRenderRequest = true;
                // The same stop rule as the vertical branch, applied to the horizontal offset.
                if (amount > 0.1f || Math.abs(value) < 0.1f) {
                    anim.cancelAnimation();
                }
                break;
        }
    }

    @Override
    public final void onAnimationStart() {
        switch (kind) {
            case 1:
                // fade in
                FadeAnimationCallback fac = (FadeAnimationCallback) owner;
                final ParentAnimatedButtonTexture texture1 = fac.button;
                // mFadeAnimation holds the kind while a fade runs and returns to 0 at the end. A
                // fading-in button is visible and clickable at once.
                texture1.mFadeAnimation = 1;
                texture1.setVisibility(true);
                fac.button.setClickable(true);
                break;
            case 2:
                // fade out
                FadeAnimationCallback fac1 = (FadeAnimationCallback) owner;
                final ParentAnimatedButtonTexture texture2 = fac1.button;
                texture2.mFadeAnimation = 2;
                // A fading-out button stays visible until the end but stops taking clicks at once.
                texture2.setClickable(false);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onAnimationEnd(Animation anim) {
        switch (kind) {
            case 1:
                FadeAnimationCallback fac11 = (FadeAnimationCallback) owner;
                final ParentAnimatedButtonTexture texture6 = fac11.button;
                texture6.mFadeAnimation = 0;
                break;
            case 2:
                // fadeCallback
                if (!anim.mCanceled) {
                    FadeAnimationCallback fac = (FadeAnimationCallback) owner;
                    final ParentAnimatedButtonTexture texture2 = fac.button;
                    texture2.setVisibility(false);
                }
                FadeAnimationCallback fac2 = (FadeAnimationCallback) owner;
                final ParentAnimatedButtonTexture texture4 = fac2.button;
                texture4.mFadeAnimation = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Neither argument is checked, so a mismatched kind and owner fail only at the first cast
     * inside a callback.
     */
    public AnimationCallback(Object ownerparam, int animationKind) {
        kind = animationKind;
        owner = ownerparam;
    }

}
