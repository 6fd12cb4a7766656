/*
 * Keeps a ModeLayoutTexture scrolled opposite to one of its TableCells while the cell moves. Every
 * update copies the negated x of the cell's translation onto the owner and flags a render. At the
 * end the cell is placed at val$finalTo, the owner's post-translation is mirrored to match, and
 * rendering returns to on-demand. Rendering is made continuous when the animation starts.
 */
package com.motorola.camera.ui.widgets.gl.textures.modes;

import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.animations.Animation;

import com.motorola.camera.ui.widgets.gl.animations.BaseAnimationCallback;

/**
 * Move callback: the owner's x tracks the negative of the cell's x, and at the end the cell is set
 * exactly at the target.
 */
public final class CellMoveCallback extends BaseAnimationCallback {
    public final ModeLayoutTexture owner;
    public final TableCell val$cell;
    public final Vector3F val$finalTo;
    public final Runnable val$listener;

    public CellMoveCallback(ModeLayoutTexture owner, TableCell tableCell, Vector3F vector3F) {
        super();
        this.owner = owner;
        this.val$cell = tableCell;
        this.val$finalTo = vector3F;
        this.val$listener = null;
    }

    @Override
    public final void onAnimationUpdate(Vector3F val) {
        // Mirrors the cell's x onto the owner every frame, so the owner slides opposite to the
        // cell.
        this.owner.getTranslation(4).x = -this.val$cell.getTranslation(4).x;
        ((SurfaceTextureRenderer) this.owner.mRenderer).mRenderRequest = true;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        Runnable runnable = this.val$listener;
        if (runnable != null) {
            runnable.run();
        }
        // Clears the animating flag that blocks drags, then fixes the cell at the target position.
        this.val$cell.setAnimation(false);
        this.val$cell.setPostTranslation(this.val$finalTo);
        // Mirrors the post-translation, which is where the cell now sits: a cell post x of 120
        // puts the owner at -120.
        this.owner.getPostTranslation().x = -this.val$cell.getPostTranslation().x;
        ((SurfaceTextureRenderer) this.owner.mRenderer).requestRenderWhenDirty(this.owner.mComponent);
    }

    @Override
    public final void onAnimationCancel(Animation animation) {
        // On cancel the cell still goes to the target, but the owner is not mirrored and rendering
        // stays as it was.
        this.val$cell.setAnimation(false);
        this.val$cell.setPostTranslation(this.val$finalTo);
    }

    @Override
    public final void onAnimationStart() {
        ((SurfaceTextureRenderer) this.owner.mRenderer).requestRenderContinuously(this.owner.mComponent);
    }
}
