/*
 * Animates the camera preview from a start scale, offset and rotation to target view values.
 * applyValue interpolates each value linearly by the animation fraction and pushes the result into
 * the preview. The renderer runs continuously while the animation plays. At the end it applies the
 * exact target values and goes back to render-when-dirty. Cancel does the same as end, so the
 * preview always settles on the targets. In dual capture mode the same fraction also moves the
 * rectangle and toggle textures between two stored positions.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.ui.widgets.gl.animations.Animation;
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.widgets.gl.textures.DualCapturePreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.Texture;

public final class CameraPreviewViewCallback extends GeneralAnimation.GeneralAnimationCallback {
    public final CameraPreview preview;
    public final Vector3F viewScale;
    public final Vector3F startScale;
    public final float startOffset;
    public final float previewOffset;
    public final Rotation startRotation;
    public final Rotation viewRotation;
    public final Texture previewTexture;
    public final boolean isDualCaptureMode;


    public CameraPreviewViewCallback(CameraPreview preview, Vector3F viewScale, Vector3F startScale,
                              float startOffset, float previewOffset, Rotation startRotation,
                              Rotation viewRotation, Texture previewTexture, boolean isDualCaptureMode) {
        this.preview = preview;
        this.viewScale = viewScale;
        this.startScale = startScale;
        this.startOffset = startOffset;
        this.previewOffset = previewOffset;
        this.startRotation = startRotation;
        this.viewRotation = viewRotation;
        this.previewTexture = previewTexture;
        this.isDualCaptureMode = isDualCaptureMode;
    }

    @Override
    public void onAnimationStart() {
        ((SurfaceTextureRenderer) preview.mRenderer).requestRenderContinuously(preview);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Target values are applied directly because the last applyValue call may not have reached
        // a fraction of exactly 1.
        preview.applyPreviewChangeValues(previewTexture, viewScale, previewOffset, viewRotation);
        ((SurfaceTextureRenderer) preview.mRenderer).requestRenderWhenDirty(preview);
    }

    @Override
    public void onAnimationCancel(Animation animation) {
        // An interrupted animation jumps to the final state instead of staying mid-transition, and
        // continuous rendering is still turned off.
        onAnimationEnd(animation);
    }

    @Override
    public void applyValue(Animation animation, float value) {

        // Per-axis linear interpolation: with startScale.x 1, viewScale.x 2 and value 0.5, scale.x
        // becomes 1.5.
        float deltaX = viewScale.x - startScale.x;
        float deltaY = viewScale.y - startScale.y;
        float deltaZ = viewScale.z - startScale.z;
        Vector3F scale = new Vector3F(startScale);
        scale.x += deltaX * value;
        scale.y += deltaY * value;
        scale.z += deltaZ * value;

        // Offset is interpolated the same way: start 0, target 10 and value 0.25 give 2.5.
        float stageOffset = startOffset + (previewOffset - startOffset) * value;

        float startDegrees = startRotation.mRot;
        float endDegrees = viewRotation.mRot;
        float extraDegrees = 0f;
        // Computes the signed rotation arc, taking the shorter way round by wrapping anything
        // above 180 to a negative value. For example, start 0 and end 270 give 270, wrapped to -90.
        // The end degrees are truncated to int.
        if (startDegrees != endDegrees) {
            extraDegrees = (int) endDegrees - startDegrees;
            if (extraDegrees < 0) {
                // A negative difference is shifted into 0..360 so the turn goes forward; for
                // example, start 270 and end 0 give -270, which becomes 90.
                extraDegrees += 360;
            }
            // Let it rotate in the opposite direction if there is less arc on this side
            if (extraDegrees > 180) {
                extraDegrees += -360;
            }
            extraDegrees = extraDegrees + startDegrees - startDegrees;
        }
        // Only the angle is interpolated. The rotation axis is taken from viewRotation for every
        // frame.
        Rotation position = new Rotation(startDegrees + extraDegrees * value, viewRotation.mX,
                viewRotation.mY, viewRotation.mZ);
        preview.applyPreviewChangeValues(previewTexture, scale, stageOffset, position);

        // Dual capture mode skips this block silently when the rectangle texture is null.
        if (isDualCaptureMode) {
            DualCapturePreviewTexture dualCapturePreviewTexture = preview.mDualCapturePreviewTexture;

            Texture rectangleTexture = dualCapturePreviewTexture.mRectangleTexture;
            if (rectangleTexture != null) {
                // Entry 0 is the start position and entry 1 the end, blended by the same fraction
                // as the preview, so the array needs at least two entries.
                Vector3F[] animatedVector3FArray = dualCapturePreviewTexture.mToggleAnimatedValues;
                float deltaX2 = animatedVector3FArray[1].x - animatedVector3FArray[0].x;
                float deltaY2 = animatedVector3FArray[1].y - animatedVector3FArray[0].y;
                float deltaZ2 = animatedVector3FArray[1].z - animatedVector3FArray[0].z;
                Vector3F position2 = new Vector3F(animatedVector3FArray[0]);
                position2.x += deltaX2 * value;
                position2.y += deltaY2 * value;
                position2.z += deltaZ2 * value;

                // Both textures get the same position in translation slot 4 so they move together.
                // mToggleTexture is used without a null check, so it must exist whenever
                // mRectangleTexture does.
                rectangleTexture.setTranslation(4, position2);
                dualCapturePreviewTexture.mToggleTexture.setTranslation(4, position2);
            }
        }
    }
}
