/*
 * Passes drag start, drag steps and drag end from a texture to behaviour chosen by classId. Ids 0
 * and 4 forward steps and the end of the drag to the owner's mCallback. Ids 1 and 2 scroll a list
 * texture along x or y and fling it on release, id 3 ignores everything, and any other id drives a
 * ZoomToggleTexture. For lists, onDragStart cancels a running fling, onDragApplyValue moves the
 * view offset and requests a redraw, and onDragEnd may start a new fling through animateScroll.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;

import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.ui.widgets.gl.BaseZoomComponent;
import com.motorola.camera.ui.widgets.gl.BooleanAttribute;
import com.motorola.camera.ui.widgets.gl.DragBehavior;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.utility.ZoomHelper;

// Drag handling shared by several textures; classId selects which kind of texture owner is.
public final class DragScrollCallback extends DragBehavior {

    /**
     * Picks the switch branch in every callback. It must match the runtime type of owner, because
     * each branch casts owner and a mismatch throws ClassCastException.
     */
    public final int classId;
    public final Texture owner;

    public DragScrollCallback (int classId, Texture object) {
        this.classId = classId;
        this.owner = object;
    }

    /**
     * Starts a fling for list owners. Any animation in the same tracker slot is cancelled first,
     * so an earlier fling stops before the new one starts. A decelerating GeneralAnimation then
     * gets speed scaled by 16.7 together with 0.0 (a release speed of 3 gives 50.1) and is
     * registered with the tracker. Only id 1 has its own branch; every other id is treated as a
     * ScrollableListTexture, and onDragEnd calls this only for ids 1 and 2.
     */
    public void animateScroll(float speed) {
        switch (this.classId) {
            case 1:
                final ScrollableListExTexture scrollableListExTexture = (ScrollableListExTexture) this.owner;
                scrollableListExTexture.mAnimationTracker
                        .cancelAnimation(3);

                GeneralAnimation anim = new GeneralAnimation(
                        new AnimationCallback(this, 3),
                        1000L,
                        speed * 16.7f,
                        0.0f, 2, 0);
                anim.mInterpolator = new DecelerateInterpolator();

                anim.startAnimation(scrollableListExTexture.mDisplayOrientation,
                                    scrollableListExTexture);
                // Slot 3 is the slot onDragStart cancels for this list type, so a new touch stops
                // this fling.
                scrollableListExTexture.mAnimationTracker.addAnimation(anim, 3);
                break;
            default:
                final ScrollableListTexture scrollableListTexture = (ScrollableListTexture) this.owner;
                scrollableListTexture.mAnimationTracker
                        .cancelAnimation(1);

                GeneralAnimation anim2 = new GeneralAnimation(
                        new AnimationCallback(this, 0),
                        1000L,
                        speed * 16.7f,
                        0.0f, 2, 0);
                anim2.mInterpolator = new DecelerateInterpolator();

                anim2.startAnimation(scrollableListTexture.mDisplayOrientation,
                                     scrollableListTexture);
                // Slot 1 pairs with cancelAnimation(1) in onDragStart for plain lists.
                scrollableListTexture.mAnimationTracker.addAnimation(anim2, 1);
                break;
        }
    }

    /**
     * Applies one drag step of distX. The slider ids and the toggle skip zero steps. The list ids
     * move the view offset opposite to the finger, so a distX of 5 shifts it by -5.
     */
    @Override
    public void onDragApplyValue(float distX) {
        switch (this.classId) {
            case 0:
                final ZoomSliderBar zoomSliderBar = (ZoomSliderBar) this.owner;
                if (distX != 0.0f) {
                    zoomSliderBar.mCallback.onScroll(distX);
                }
                break;
            case 1:
                final ScrollableListExTexture scrollableListExTexture = (ScrollableListExTexture) this.owner;
                // The Ex list moves along x; case 2 moves along y.
                scrollableListExTexture.mViewMatrixOffset.add(
                        -distX, 0, 0);

                // The returned amount sizes the glow, and values above 0.1 are passed as true to
                // showLimitingGlow. The offset is applied only after this call.
                float bounceBackAmt = scrollableListExTexture.limitDragToScrollBounds();
                scrollableListExTexture.
                        setViewMatrixOffsetFromOrigin(scrollableListExTexture.mViewMatrixOffset);
                scrollableListExTexture.updateScrollPosition();
                // mRenderRequest is set next so the moved list is redrawn.
                scrollableListExTexture.showLimitingGlow(bounceBackAmt, bounceBackAmt > 0.1f);
                ((SurfaceTextureRenderer) scrollableListExTexture.mRenderer).mRenderRequest = true;
                break;
            case 2:
                final ScrollableListTexture scrollableListTexture = (ScrollableListTexture) this.owner;
                scrollableListTexture.mViewMatrixOffset.add(0, -distX, 0);

                bounceBackAmt = scrollableListTexture.limitDragToScrollBounds();
                scrollableListTexture.
                        setViewMatrixOffsetFromOrigin(scrollableListTexture.mViewMatrixOffset);
                scrollableListTexture.updateScrollPosition();
                scrollableListTexture.showLimitingGlow(bounceBackAmt, bounceBackAmt > 0.1f);
                ((SurfaceTextureRenderer) scrollableListTexture.mRenderer).mRenderRequest = true;
                break;
            case 3:
                break;
            case 4:
                final ZoomArcSliderBar mSliderCallback = ((ZoomArcSliderBar)this.owner);
                if (distX != 0.0f) {
                    mSliderCallback.mCallback.onScroll(distX);
                }
                break;
            default:
                // The toggle drags only when distX is nonzero, the zoom hints check is false and
                // no shot is ongoing for the component's FSM context. mIsDragging is set before
                // onScroll is forwarded, so it is already true while onScroll runs.
                BooleanAttribute mToggleCallback = ((ZoomToggleTexture) this.owner).mCallback;
                if (distX != 0.0 && !ZoomHelper.checkZoomDisabledHints()
                        && !SettingsHelper.isShotOngoing(((BaseZoomComponent) mToggleCallback.owner).mFsmContext)) {
                    mToggleCallback.mIsDragging = true;
                    ((ZoomToggleTexture) this.owner).mTouchListener.onScroll(distX);
                }
                break;
        }
    }

    /**
     * Ends a drag with release velocity v. Lists fling only when the magnitude of v exceeds 1, so
     * a release at v = 0.8 leaves the list where it stopped.
     */
    @Override
    public void onDragEnd(float v) {
        switch (this.classId) {
            case 0:
                final ZoomSliderBar zoomSliderBar = (ZoomSliderBar) this.owner;
                zoomSliderBar.mCallback.onScrollEnd();
                break;
            case 1:
                if (Math.abs(v) > 1) {
                    animateScroll(v);
                }
                break;
            case 2:
                if (Math.abs(v) > 1) {
                    animateScroll(v);
                }
                break;
            case 3:
                break;
            case 4:
                final ZoomArcSliderBar mSliderCallback = ((ZoomArcSliderBar)this.owner);
                mSliderCallback.mCallback.onScrollEnd();
                break;
            default:
                BooleanAttribute mToggleCallback = ((ZoomToggleTexture) this.owner).mCallback;
                // Unless zoom is disabled by hints, the component's toggle texture stops taking
                // touches, clicks and long clicks, and its slider bar becomes draggable, so later
                // drags go to the slider. mIsDragging is cleared before onScrollEnd is forwarded.
                if (!ZoomHelper.checkZoomDisabledHints()) {
                    ((BaseZoomComponent)mToggleCallback.owner).mToggleTexture.cancelTouch();
                    ((BaseZoomComponent)mToggleCallback.owner).mToggleTexture.setDraggable(false);
                    ((BaseZoomComponent)mToggleCallback.owner).mToggleTexture.setLongClickable(false);
                    ((BaseZoomComponent)mToggleCallback.owner).mToggleTexture.mClickable = false;
                    ((BaseZoomComponent)mToggleCallback.owner).mZoomSliderBar.setDraggable(true);
                    mToggleCallback.mIsDragging = false;
                    ((ZoomToggleTexture) this.owner).mTouchListener.onScrollEnd();
                }
                break;
        }
    }

    /**
     * Prepares for a new drag. Lists cancel the fling in the slot animateScroll uses, so the
     * finger takes over at once. The zoom ids stamp mLastSampleTime with uptimeMillis, unless the
     * SettingsHelper check is true.
     */
    @Override
    public void onDragStart() {
        switch (this.classId) {
            case 0:
                final ZoomSliderBar zoomSliderBar = (ZoomSliderBar) this.owner;
                BaseZoomComponent mSliderCallback = ((BaseZoomComponent)zoomSliderBar.mComponent);
                // The write happens while holding the component's own lock, so it is ordered with
                // any code that synchronizes on that object.
                synchronized (mSliderCallback) {
                    if (!SettingsHelper.isHighResInPhotoModeEnabledForKnifeSwitchCase()) {
                        mSliderCallback.mLastSampleTime = SystemClock.uptimeMillis();
                    }
                }
                break;
            case 1:
                final ScrollableListExTexture scrollableListExTexture = (ScrollableListExTexture) this.owner;
                scrollableListExTexture.mAnimationTracker.cancelAnimation(3);
                break;
            case 2:
                final ScrollableListTexture scrollableListTexture = (ScrollableListTexture) this.owner;
                scrollableListTexture.mAnimationTracker.cancelAnimation(1);
                break;
            case 3:
                break;
            case 4:
                final ZoomArcSliderBar mArcSliderCallback = ((ZoomArcSliderBar)this.owner);
                BaseZoomComponent mArcSliderBaseComp = ((BaseZoomComponent)mArcSliderCallback.mComponent);
                synchronized (mArcSliderBaseComp) {
                    if (!SettingsHelper.isHighResInPhotoModeEnabledForKnifeSwitchCase()) {
                        mArcSliderBaseComp.mLastSampleTime = SystemClock.uptimeMillis();
                    }
                }
                break;
            default:
                BooleanAttribute mToggleCallback = ((ZoomToggleTexture) this.owner).mCallback;
                BaseZoomComponent mToggleBooleanAttribute = ((BaseZoomComponent)mToggleCallback.owner);
                synchronized (mToggleBooleanAttribute) {
                    if (!SettingsHelper.isHighResInPhotoModeEnabledForKnifeSwitchCase()) {
                        mToggleBooleanAttribute.mLastSampleTime = SystemClock.uptimeMillis();
                    }
                }
                break;
        }
    }
}
