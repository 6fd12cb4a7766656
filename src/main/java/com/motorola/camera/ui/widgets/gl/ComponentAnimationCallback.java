/*
 * Maps animation progress onto one of several GL components, switching on classId in every
 * callback. applyValue writes the animated value into a texture as alpha or rotation. For the
 * preview and HDR10 cases it also raises the renderer's mRenderRequest flag. onAnimationStart
 * moves the renderer to continuous rendering and onAnimationEnd moves it back to dirty-only
 * rendering. The face case (1) has no start or end handling and resets alpha only on cancel.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.ui.widgets.gl.animations.Animation;
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation;

/**
 * Shared callback for several simple animations. classId 0 fades the preview frame texture, 1 the
 * face textures, 2 the HDR10 black frame, 3 rotates the pano saving spinner, and others the
 * wide-selfie spinner. Casts fail if classId does not match the component type.
 */
public final class ComponentAnimationCallback extends GeneralAnimation.GeneralAnimationCallback {
    // selects which component type this callback drives
    public final int classId;
    /**
     * Held for the callback's lifetime and cast on every call. Its mRenderer must be a
     * SurfaceTextureRenderer wherever a handler casts it.
     */
    public final iGlComponent component;

    public ComponentAnimationCallback(iGlComponent component, int classId) {
        this.classId = classId;
        this.component = component;
    }

    @Override
    public void applyValue(Animation animation, float value) {
        switch (classId) {
            case 0:
                CameraPreview preview = (CameraPreview) component;
                preview.mFrameTexture.setAlpha(value);
                ((SurfaceTextureRenderer) preview.mRenderer).mRenderRequest = true;
                break;
            case 1:
                FaceUiComponent faceUiComponent = (FaceUiComponent) this.component;
                // Iterates over mFacePolicy's length while indexing mFaceTextureList, so the list
                // must hold at least that many entries.
                for (int i = 0; i < faceUiComponent.mFacePolicy.length; i++) {
                    // set alpha for each face texture
                    ((FaceUiComponent.TouchFaceTexture) faceUiComponent.mFaceTextureList.get(i)).setAlpha(value);
                }
                break;
            case 2:
                HDR10ModeComponent modeComponent = (HDR10ModeComponent) component;
                modeComponent.mBlackFrameTex.setAlpha(value);
                ((SurfaceTextureRenderer) modeComponent.mRenderer).mRenderRequest = true;
                break;
            case 3:
                PanoUIComponent panoUI = (PanoUIComponent) component;
                // value is used directly as the rotation angle about the z axis.
                panoUI.mSavingProgressTex.setRotation(4, new Rotation(value, 0, 0, 1));
                break;
            // applyValue treats every classId above 3 as wide selfie, while the start and end
            // handlers act only on exactly 4.
            default:
                WideSelfieUIComponent wideSelfieUI = (WideSelfieUIComponent) component;
                // Same rotation as the pano case, applied to the wide-selfie spinner texture
                // instead.
                wideSelfieUI.mSavingProgressTex.setRotation(4, new Rotation(value, 0, 0, 1));
                break;
        }
    }

    @Override
    public void onAnimationStart() {
        // Face animations (1) and classIds above 4 have no start handling, so their render mode is
        // left as it is.
        switch (classId) {
            case 0:
                CameraPreview preview = (CameraPreview) component;
                ((SurfaceTextureRenderer) preview.mRenderer).requestRenderContinuously(preview);
                break;
            case 2:
                HDR10ModeComponent modeComponent = (HDR10ModeComponent) component;
                // The black frame is made visible before continuous rendering begins, so it is
                // drawn from the first animated frame.
                modeComponent.mBlackFrameTex.setVisibility(true);
                ((SurfaceTextureRenderer) modeComponent.mRenderer).requestRenderContinuously(modeComponent);
                break;
            case 3:
                PanoUIComponent panoUI = (PanoUIComponent) component;
                ((SurfaceTextureRenderer) panoUI.mRenderer).requestRenderContinuously(panoUI);
                break;
            case 4:
                WideSelfieUIComponent _wideSelfieUI = (WideSelfieUIComponent) component;
                ((SurfaceTextureRenderer) _wideSelfieUI.mRenderer).requestRenderContinuously(_wideSelfieUI);
                break;
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        switch (classId) {
            case 0:
                CameraPreview preview = (CameraPreview) component;
                ((SurfaceTextureRenderer) preview.mRenderer).mRenderRequest = true;
                ((SurfaceTextureRenderer) preview.mRenderer).requestRenderWhenDirty(preview);
                // Alpha is reset to 0 whatever the last applied value was, so the frame texture
                // ends fully transparent.
                preview.mFrameTexture.setAlpha(0f);
                break;
            case 2:
                HDR10ModeComponent modeComponent = (HDR10ModeComponent) component;
                ((SurfaceTextureRenderer) modeComponent.mRenderer).mRenderRequest = true;
                ((SurfaceTextureRenderer) modeComponent.mRenderer).requestRenderWhenDirty(modeComponent);
                modeComponent.mBlackFrameTex.setAlpha(0f);
                break;
            case 3:
                PanoUIComponent panoUI = (PanoUIComponent) component;
                ((SurfaceTextureRenderer) panoUI.mRenderer).requestRenderWhenDirty(panoUI);
                break;
            case 4:
                WideSelfieUIComponent _wideSelfieUI = (WideSelfieUIComponent) component;
                ((SurfaceTextureRenderer) _wideSelfieUI.mRenderer).requestRenderWhenDirty(_wideSelfieUI);
                break;
        }
    }

    @Override
    public void onAnimationCancel(Animation animation) {
        // Only the face case reacts to cancel, making every face texture fully transparent; other
        // classIds do nothing here.
        switch (classId) {
            case 1:
                FaceUiComponent faceUiComponent = (FaceUiComponent) component;
                for (int i = 0; i < faceUiComponent.mFacePolicy.length; i++) {
                    ((FaceUiComponent.TouchFaceTexture) faceUiComponent.mFaceTextureList.get(i)).setAlpha(0.0f);

                }
                break;
        }
    }
}
