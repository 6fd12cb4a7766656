package com.motorola.camera.ui.controls_2020;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageButton;

import java.util.List;

/**
 * Sets the final rotation on its target when the rotation animation is cancelled.
 * The kind selects the target: 0 a single view, 1 a list of views, otherwise an image button.
 */
public final class RotationCancelListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object target;
    public final float rotation;

    public RotationCancelListener(Object target, float rotation, int kind) {
        this.kind = kind;
        this.target = target;
        this.rotation = rotation;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        // The cast must match the kind given at construction; a mismatch fails with a
        // ClassCastException when the animation is cancelled.
        switch (kind) {
            case 0:
                ((View) target).setRotation(rotation);
                return;
            case 1:
                // Every view in the list gets the same final angle.
                for (View view : (List<View>) target) {
                    view.setRotation(rotation);
                }
                return;
            default:
                ((ImageButton) target).setRotation(rotation);
                return;
        }
    }
}
