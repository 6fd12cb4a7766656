/*
 * Fades one TableCell of a ModeLayoutTexture in or out while sliding it vertically from begin. At
 * the start the cell is made visible and rendering becomes continuous. Each frame sets its alpha
 * and y and flags a render. The end fixes the final alpha and position, runs the optional
 * SliderCallback, and returns rendering to on-demand. onAnimationCancel changes nothing.
 */
package com.motorola.camera.ui.widgets.gl.textures.modes;

import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.animations.Animation;
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.widgets.gl.textures.SliderCallback;

public final class CellFadeSlideCallback extends GeneralAnimation.GeneralAnimationCallback {
    // 0 fades the item in, any other value fades it out
    public final int classId;
    public final TableCell item;
    /**
     * Start position: only x and y are used, and z is always set to 0.
     */
    public final Vector3F begin;
    public final float offset;
    /**
     * Optional; run once at the end in both variants.
     */
    public final Runnable listener;
    public final ModeLayoutTexture owner;

    /**
     * The argument classId picks the variant: 0 fades in and any other value fades out. offset is the
     * full vertical travel.
     */
    public CellFadeSlideCallback(ModeLayoutTexture owner, TableCell item, Vector3F begin, float offset, SliderCallback listener, int classId) {
        this.classId = classId;
        this.owner = owner;
        this.item = item;
        this.begin = begin;
        this.offset = offset;
        this.listener = listener;
    }

    @Override
    public final void applyValue(Animation anim, float fraction) {
        switch (this.classId) {
            case 0:
                this.item.setAlpha(fraction);
                // Alpha goes up with the fraction while the cell slides by offset times fraction
                // from begin.
                this.item.setTranslation(4, new Vector3F(this.begin.x, this.begin.y + (this.offset * fraction), 0.0f));
                ((SurfaceTextureRenderer) this.owner.mRenderer).mRenderRequest = true;
                return;
            default:
                // Fading out moves the cell in the same direction as fading in; only the sign of
                // offset sets which way it goes.
                this.item.setAlpha(1.0f - fraction);
                this.item.setTranslation(4, new Vector3F(this.begin.x, this.begin.y + (this.offset * fraction), 0.0f));
                ((SurfaceTextureRenderer) this.owner.mRenderer).mRenderRequest = true;
                return;
        }
    }

    @Override
    public final void onAnimationCancel(Animation anim) {
    }

    @Override
    public final void onAnimationEnd(Animation anim) {
        switch (this.classId) {
            case 0:
                // Fixed at full alpha and the full travel, so the last frame matches the end state
                // exactly.
                this.item.setAlpha(1.0f);
                this.item.setTranslation(4, new Vector3F(this.begin.x, this.begin.y + this.offset, 0.0f));
                // The end state is set even if the frame updates were skipped. The listener runs
                // before rendering switches back to on-demand.
                if (this.listener != null) {
                    this.listener.run();
                }
                ((SurfaceTextureRenderer) this.owner.mRenderer).mRenderRequest = true;
                ((SurfaceTextureRenderer) this.owner.mRenderer).requestRenderWhenDirty(this.owner.mComponent);
                return;
            default:
                // The cell is fully hidden and deselected at the end. It keeps the offset
                // position, so restoring it needs a saved position.
                this.item.setAlpha(0.0f);
                this.item.setVisibility(false);
                if (this.listener != null) {
                    this.listener.run();
                }
                this.item.setTranslation(4, new Vector3F(this.begin.x, this.begin.y + this.offset, 0.0f));
                this.item.setSelected(false);
                ((SurfaceTextureRenderer) this.owner.mRenderer).mRenderRequest = true;
                ((SurfaceTextureRenderer) this.owner.mRenderer).requestRenderWhenDirty(this.owner.mComponent);
                return;
        }
    }

    @Override
    public final void onAnimationStart() {
        switch (this.classId) {
            case 0:
                // The cell is made visible at the start in both cases, so the fade can be drawn.
                // Rendering stays continuous until the fade ends.
                this.item.setAlpha(0.0f);
                this.item.setVisibility(true);
                ((SurfaceTextureRenderer) this.owner.mRenderer).requestRenderContinuously(this.owner.mComponent);
                return;
            default:
                // Fading out starts from full alpha.
                this.item.setAlpha(1.0f);
                this.item.setVisibility(true);
                ((SurfaceTextureRenderer) this.owner.mRenderer).requestRenderContinuously(this.owner.mComponent);
                return;
        }
    }
}
