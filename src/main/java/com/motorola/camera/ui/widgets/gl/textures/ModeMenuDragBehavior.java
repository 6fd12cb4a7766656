/*
 * Turns horizontal drag deltas into scrolling of the owner's slider. onDragStart zeroes the
 * running total and clears move. Each onDragApplyValue adds its delta to that total, and only
 * after the total passes four density units does each later delta move the slider, clamp it with
 * limitMovePos, cancel the slider's pending touch and request a render.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import com.motorola.camera.ui.widgets.gl.DragBehavior;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.textures.modes.ModeLayoutTexture;

public final class ModeMenuDragBehavior extends DragBehavior {
    public final ModeMenuTexture owner;
    public float dragDistance;
    public boolean move;

    public ModeMenuDragBehavior(ModeMenuTexture pOwner) {
        super();
        owner = pOwner;
    }

    @Override
    public final void onDragApplyValue(float pDistance) {
        ModeMenuTexture manager = owner;
        ModeLayoutTexture os = manager.mSlider;
        Vector3F post = os.getPostTranslation();
        post.x += pDistance;
        dragDistance += pDistance;
        // The call whose total first passes 4 × mDensity only sets move. Applying the translation,
        // clamping and the render request happen on the calls after it, so small jitters never
        // scroll the slider.
        if (!move && Math.abs(dragDistance) > 4F * manager.mDensity) {
            move = true;
        } else if (move) {
            os.setPostTranslation(post);
            manager.limitMovePos();
            os.cancelTouch();
            ((SurfaceTextureRenderer) manager.mRenderer).mRenderRequest = true;
        }
    }

    @Override
    public final void onDragEnd(float pDistance) {}

    @Override
    public final void onDragStart() {
        dragDistance = 0.0F;
        move = false;
    }
}
