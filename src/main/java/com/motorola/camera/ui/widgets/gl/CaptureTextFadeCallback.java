/*
 * Switches the renderer of a CinemagraphComponent between continuous and dirty-only rendering
 * around a fade of its mText, and shows or hides that text. One class serves both fade directions,
 * and $r8$classId picks the branch in each handler. Start and end must be paired: every start puts
 * the component into continuous rendering, and only the matching end takes it out again.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.ui.widgets.gl.animations.Animation;

import com.motorola.camera.ui.widgets.gl.animations.BaseAnimationCallback;

/**
 * Fade callbacks for the capture text: id 0 is the fade-out, any other id the fade-in.
 */
public final class CaptureTextFadeCallback extends BaseAnimationCallback {
    /**
     * This is fixed at construction. Only 0 is tested, so every other value takes the fade-in
     * path.
     */
    public final int $r8$classId;
    public final CinemagraphComponent this$0;

    /**
     * The component's mRenderer must be a SurfaceTextureRenderer, or the casts in both handlers
     * throw.
     */
    public CaptureTextFadeCallback(CinemagraphComponent cinemagraphComponent, int i) {
        super();
        this.$r8$classId = i;
        this.this$0 = cinemagraphComponent;
    }

    @Override
    public void onAnimationStart() {
        // Both cases switch to continuous rendering for the animation; the fade-in also makes the
        // text visible first.
        switch (this.$r8$classId) {
            case 0:
                CinemagraphComponent cinemagraphComponent = this.this$0;
                ((SurfaceTextureRenderer) cinemagraphComponent.mRenderer).requestRenderContinuously(cinemagraphComponent);
                return;
            default:
                CinemagraphComponent cinemagraphComponent2 = this.this$0;
                ((SurfaceTextureRenderer) cinemagraphComponent2.mRenderer).requestRenderContinuously(cinemagraphComponent2);
                // The text is made visible only after continuous rendering is requested.
                this.this$0.mText.setVisibility(true);
                return;
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The fade-out hides the text at the end; both return to dirty rendering.
        switch (this.$r8$classId) {
            case 0:
                // The text is hidden before rendering drops back to dirty-only.
                this.this$0.mText.setVisibility(false);
                CinemagraphComponent cinemagraphComponent = this.this$0;
                ((SurfaceTextureRenderer) cinemagraphComponent.mRenderer).requestRenderWhenDirty(cinemagraphComponent);
                return;
            default:
                CinemagraphComponent cinemagraphComponent2 = this.this$0;
                ((SurfaceTextureRenderer) cinemagraphComponent2.mRenderer).requestRenderWhenDirty(cinemagraphComponent2);
                return;
        }
    }
}
