package com.motorola.camera.ui.controls_2020.multicamera;

import android.view.View;
import android.view.animation.Animation;

/**
 * Animation listener for the zoom toggle: id 0 shows the parent view when the animation starts,
 * any other id hides it when the animation ends.
 */
public final class ZoomAnimationListener implements Animation.AnimationListener {
    /**
     * 0 selects show behaviour; every other value selects hide behaviour.
     */
    private final int classId;
    private final ZoomToggleSmallCliComponent owner;

    public ZoomAnimationListener(ZoomToggleSmallCliComponent zoomToggleSmallCliComponent, int i) {
        classId = i;
        owner = zoomToggleSmallCliComponent;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        switch (this.classId) {
            case 0:
                // The view is made visible at the start, so the whole show animation is seen.
                this.owner.mParentView.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        switch (this.classId) {
            case 0:
                return;
            default:
                // The view stays visible while the hide animation runs, and is made invisible only
                // at the end.
                this.owner.mParentView.setVisibility(View.INVISIBLE);
                return;
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {}
}
