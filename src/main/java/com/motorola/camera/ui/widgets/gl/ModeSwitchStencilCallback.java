/*
 * Interpolates the preview stencil texture, and optionally the mode-switch blur texture, of a
 * component between a start and an end layout. applyValue computes the size, vertical offset and
 * blur scale linearly from the animation value. onAnimationEnd snaps everything to the end values
 * and runs the optional end action. onAnimationStart shows the blur at full alpha and starts
 * continuous rendering. All inputs are fixed at construction, so one instance describes one
 * transition.
 */
package com.motorola.camera.ui.widgets.gl;

import android.graphics.Rect;

import com.motorola.camera.ui.widgets.gl.animations.Animation;
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.widgets.gl.textures.Texture;

/**
 * Animates a mode-switch transition: the preview stencil grows from the start scissor size by the
 * given deltas and shifts vertically, and the blur texture optionally scales toward targetScale.
 * One instance drives either a CameraPreview or an HDR10ModeComponent, chosen by classId.
 */
public final class ModeSwitchStencilCallback extends GeneralAnimation.GeneralAnimationCallback {
    /**
     * Added to the start scissor height after scaling by the animation value; deltaWidth does the
     * same for the width.
     */
    public final float deltaHeight;
    /**
     * Vertical shift added to startPosition.y. The x position never changes and z is always 0.
     */
    public final float deltaTranslation;
    public final float deltaWidth;
    /**
     * Per-axis multiplier applied after the base scale; its z component is not read.
     */
    public final Vector3F blurTexScale;
    /**
     * Only its width and height are read, as the starting stencil size.
     */
    public final Rect startScissorRect;
    /**
     * The stencil is snapped to this size at the end, which need not equal the start size plus the
     * deltas.
     */
    public final Rect endScissorRect;
    /**
     * Blur scale reached at value 1, before multiplying by blurTexScale.
     */
    public final float targetScale;
    public final Vector3F startPosition;
    /**
     * When false, the blur texture's scale and translation are left untouched throughout.
     */
    public final boolean needScale;
    /**
     * Runs once at the end, after the final layout has been applied.
     */
    public final Runnable onAnimationEnd;
    public final iGlComponent component;
    // 0 drives a CameraPreview, any other value an HDR10ModeComponent
    public final int classId;

    /**
     * References are stored as given, and startPosition, blurTexScale and the rects are read on
     * every frame.
     */
    public ModeSwitchStencilCallback(iGlComponent component,
                                  Rect startScissorRect,
                                  float deltaWidth, float deltaHeight, Vector3F startPosition, float deltaTranslation, boolean needScale,
                                  float targetScale, Vector3F blurTexScale,
                                  Rect endScissorRect,
                                  Runnable onAnimationEnd,
                                  int classId) {
        this.classId = classId;

        this.component = component;
        this.startScissorRect = startScissorRect;
        this.deltaWidth = deltaWidth;
        this.deltaHeight = deltaHeight;
        this.startPosition = startPosition;
        this.deltaTranslation = deltaTranslation;
        this.needScale = needScale;
        this.targetScale = targetScale;
        this.blurTexScale = blurTexScale;
        this.endScissorRect = endScissorRect;
        this.onAnimationEnd = onAnimationEnd;
    }

    @Override
    public void applyValue(Animation animation, float value) {
        switch (classId) {
            case 0:
                CameraPreview preview = (CameraPreview) component;
                // For example, a start rect 1080 by 1440 with deltaHeight 480 gives a height of
                // 1680 at value 0.5 and 1920 at value 1.
                preview.mPreviewStencilTexture.setSize(startScissorRect.width() + deltaWidth * value, startScissorRect.height() + deltaHeight * value);

                // A new Vector3F each frame leaves startPosition unchanged. The blur reuses the
                // same position, so both textures move together.
                Vector3F position = new Vector3F(startPosition.x, startPosition.y + deltaTranslation * value, 0);
                preview.mPreviewStencilTexture.setTranslation(4, position);
                if (needScale) {
                    // Scale runs from 1 at value 0 to targetScale at value 1, and is then
                    // multiplied per axis by blurTexScale. For example, with targetScale 2 at
                    // value 0.5 the base scale is 1.5.
                    float baseScale = 1f + (targetScale - 1f) * value;
                    preview.mModeSwitchBlurTex.setScale(baseScale * blurTexScale.x, baseScale * blurTexScale.y);
                    preview.mModeSwitchBlurTex.setTranslation(4, position);
                }
                // Force subsequent render in case updates were applied
                ((SurfaceTextureRenderer) preview.mRenderer).mRenderRequest = true;
                break;
            // Any classId other than 0 lands here, so the component must then be an
            // HDR10ModeComponent or the cast throws.
            default:
                HDR10ModeComponent modeComponent = (HDR10ModeComponent) component;
                modeComponent.mPreviewStencilTexture.setSize(startScissorRect.width() + deltaWidth * value, startScissorRect.height() + deltaHeight * value);

                Vector3F _position = new Vector3F(startPosition.x, startPosition.y + deltaTranslation * value, 0);
                modeComponent.mPreviewStencilTexture.setTranslation(4, _position);
                if (needScale) {
                    // Same interpolation as the preview case.
                    float baseScale = 1f + (targetScale - 1f) * value;
                    Texture blurTex = modeComponent.mModeSwitchBlurTex;
                    blurTex.setScale(baseScale * blurTexScale.x, baseScale * blurTexScale.y);
                    blurTex.setTranslation(4, _position);
                }
                ((SurfaceTextureRenderer) modeComponent.mRenderer).mRenderRequest = true;
                break;
        }

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        switch (classId) {
            case 0:
                CameraPreview preview = (CameraPreview) component;
                // The end size comes from endScissorRect, not from the start size plus the deltas,
                // so any mismatch shows as a jump on the last frame.
                preview.mPreviewStencilTexture.setSize(endScissorRect.width(), endScissorRect.height());

                // The full deltaTranslation is used here, which is what value 1 would give.
                Vector3F position = new Vector3F(startPosition.x, startPosition.y + deltaTranslation, 0);
                preview.mPreviewStencilTexture.setTranslation(4, position);
                if (needScale) {
                    // targetScale alone here, matching baseScale at value 1.
                    preview.mModeSwitchBlurTex.setScale(blurTexScale.x * targetScale, blurTexScale.y * targetScale);
                    preview.mModeSwitchBlurTex.setTranslation(4, position);
                }

                // onAnimationEnd is optional; null simply skips it.
                if (onAnimationEnd != null) {
                    onAnimationEnd.run();
                }

                ((SurfaceTextureRenderer) preview.mRenderer).requestRenderWhenDirty(preview);
                break;
            default:
                HDR10ModeComponent modeComponent = (HDR10ModeComponent) component;
                // The HDR10 component gets the same end layout; its renderer is then only flagged
                // for another render.
                modeComponent.mPreviewStencilTexture.setSize(endScissorRect.width(), endScissorRect.height());

                Vector3F _position = new Vector3F(startPosition.x, startPosition.y + deltaTranslation, 0);
                modeComponent.mPreviewStencilTexture.setTranslation(4, _position);
                if (needScale) {
                    Texture blurTex = modeComponent.mModeSwitchBlurTex;
                    blurTex.setScale(blurTexScale.x * targetScale, blurTexScale.y * targetScale);
                    blurTex.setTranslation(4, _position);
                }

                if (onAnimationEnd != null) {
                    onAnimationEnd.run();
                }

                ((SurfaceTextureRenderer) modeComponent.mRenderer).mRenderRequest = true;
                break;
        }

    }

    @Override
    public void onAnimationStart() {
        switch (classId) {
            case 0:
                CameraPreview preview = (CameraPreview) component;
                // Alpha is forced to 1 before the blur is shown, and nothing in this callback
                // changes it during the animation.
                preview.mModeSwitchBlurTex.setAlpha(1f);
                preview.mModeSwitchBlurTex.setVisibility(true);
                ((SurfaceTextureRenderer) preview.mRenderer).requestRenderContinuously(preview);
                break;
            default:
                HDR10ModeComponent modeComponent = (HDR10ModeComponent) component;
                modeComponent.mModeSwitchBlurTex.setAlpha(1f);
                modeComponent.mModeSwitchBlurTex.setVisibility(true);
                ((SurfaceTextureRenderer) modeComponent.mRenderer).requestRenderContinuously(modeComponent);
                break;
        }

    }
}
