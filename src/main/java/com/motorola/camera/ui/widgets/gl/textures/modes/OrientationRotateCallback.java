/*
 * Settles a group of textures when a rotation animation stops, by setting each one's pre-rotation.
 * The end and cancel callbacks use different angles: the int val$mValue on end and the float
 * val$end on cancel. Nothing is applied per frame here.
 */
package com.motorola.camera.ui.widgets.gl.textures.modes;

import com.motorola.camera.ui.widgets.gl.animations.Animation;
import com.motorola.camera.ui.widgets.gl.textures.Texture;

import com.motorola.camera.ui.widgets.gl.animations.BaseAnimationCallback;

/**
 * Rotation callback: it sets the final pre-rotation of every rotated texture.
 */
public final class OrientationRotateCallback extends BaseAnimationCallback {
    public final float val$end;
    public final Texture[] val$mTextures;
    public final int val$mValue;

    public OrientationRotateCallback(Texture[] textures, int value, float end) {
        super();
        // The array is kept as given, not copied, so changes to it before the end are seen by both
        // callbacks.
        this.val$mTextures = textures;
        this.val$mValue = value;
        this.val$end = end;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        Texture[] textureArr = this.val$mTextures;
        // An empty array makes both callbacks do nothing.
        for (Texture texture : textureArr) {
            // On end, the textures are set to the requested orientation, for example 10 instead of
            // 370.
            texture.setPreRotation((float) this.val$mValue, 0.0f, 0.0f, 1.0f);
        }
    }

    @Override
    public final void onAnimationCancel(Animation animation) {
        Texture[] textureArr = this.val$mTextures;
        for (Texture texture : textureArr) {
            // On cancel, the textures are set to the raw end angle, start + step, which may fall
            // outside 0 to 360.
            texture.setPreRotation(this.val$end, 0.0f, 0.0f, 1.0f);
        }
    }
}
