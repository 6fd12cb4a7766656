/*
 * One animation callback carries six behaviours for several GL widgets, chosen by the id given at
 * construction; the untyped owner and args must hold the types that id expects, or the casts throw
 * ClassCastException. Ids 0 and 2 drive a PanoUIComponent, 1 a FrontDisplayFlash, 3 a
 * DualCapturePreviewTexture, 4 a ModeMenuTexture and 5 a ModesSliderTexture. Most ids render
 * continuously from start until end, then return to dirty-only rendering and apply a visibility or
 * translation change, while the slider variant also switches camera modes when it lands.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.mode.ModeChangeHelper;
import com.motorola.camera.settings.ModeSettingsHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.ui.widgets.gl.animations.Animation;
import com.motorola.camera.ui.widgets.gl.textures.DualCapturePreviewTexture;
import com.motorola.camera.ui.widgets.gl.textures.ModeMenuTexture;
import com.motorola.camera.ui.widgets.gl.textures.ModesSliderTexture;
import com.motorola.camera.ui.widgets.gl.textures.Texture;
import com.motorola.camera.ui.widgets.gl.textures.modes.TableCell;

import com.motorola.camera.ui.layoutmanager.LayoutManagerUtil;
import com.motorola.camera.ui.widgets.gl.animations.BaseAnimationCallback;

public final class PanoUIComponentMultiAnimationAdapter extends BaseAnimationCallback {
    /**
     * In start and end every id above 4 takes the slider branch; update reacts only to 4 and 5,
     * and cancel only to 5.
     */
    public final int mClassId;
    public final Object owner;
    /**
     * Holds a Texture array for id 0, a single Texture for 1 and 2, and a Vector3F final
     * translation for 3, 4 and 5.
     */
    public final Object args;

    public PanoUIComponentMultiAnimationAdapter(int classId, Object owner, Object args) {
        super();
        mClassId = classId;
        this.owner = owner;
        this.args = args;
    }

    @Override
    public void onAnimationStart() {
        switch (mClassId) {
            case 0: {
                for (Texture texture : (Texture[])args) {
                    if (texture != null) {
                        texture.setVisibility(true);
                    }
                }
                ((SurfaceTextureRenderer) ((PanoUIComponent) owner).mRenderer).requestRenderContinuously((PanoUIComponent) owner);
                break;
            }
            case 1: {
                // The visibility change is made while holding the owner's monitor, so it is
                // ordered with other code that synchronizes on the same FrontDisplayFlash.
                synchronized (owner) {
                    ((Texture)args).setVisibility(true);
                }
                ((SurfaceTextureRenderer) ((FrontDisplayFlash) owner).mRenderer).requestRenderContinuously((FrontDisplayFlash) owner);
                break;
            }
            case 2: {
                ((SurfaceTextureRenderer) ((PanoUIComponent) owner).mRenderer).requestRenderContinuously((PanoUIComponent) owner);
                break;
            }
            case 3: {
                ((SurfaceTextureRenderer) ((DualCapturePreviewTexture) owner).mRenderer).requestRenderContinuously(((DualCapturePreviewTexture) owner).mGlComponent);
                break;
            }
            case 4: {
                ((SurfaceTextureRenderer) ((ModeMenuTexture) owner).mRenderer).requestRenderContinuously(((ModeMenuTexture) owner).mComponent);
                break;
            }
            default: {
                ((ModesSliderTexture) owner).requestRenderContinuously();
                break;
            }
        }
    }

    @Override
    public void onAnimationUpdate(Vector3F value) {
        switch (mClassId) {
            case 4: {
                ((SurfaceTextureRenderer) ((ModeMenuTexture) owner).mRenderer).mRenderRequest = true;
                break;
            }
            case 5: {
                ((ModesSliderTexture)owner).onSliderMoving(((Vector3F) args).x < 0 ? -1.f : 1.f, value);
                ((SurfaceTextureRenderer) ((ModesSliderTexture)owner).mRenderer).mRenderRequest = true;
                break;
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        switch (mClassId) {
            case 0: {
                PanoUIComponent panoUiComponent = (PanoUIComponent) owner;
                // Clearing this flag stops the idle-arrow task from returning early, so that task
                // can show the arrow again.
                panoUiComponent.mIsIdleArrowDisplayed = false;
                iRenderer renderer = panoUiComponent.mRenderer;
                SurfaceTextureRenderer surfaceRenderer = (SurfaceTextureRenderer)renderer;
                boolean splitMode = LayoutManagerUtil.isSplitMode(surfaceRenderer.getLayoutManager());
                for (Texture texture : (Texture[])args) {
                    // Outside panorama mode the textures stay as start left them, visible; in
                    // panorama mode each is shown only while the owner is idle and the layout is
                    // not split.
                    if (texture != null && SettingsHelper.isPanoramaMode()) {
                        texture.setVisibility(!splitMode && panoUiComponent.mIsIdle);
                    }
                }
                surfaceRenderer.requestRenderWhenDirty(panoUiComponent);
                break;
            }
            case 1: {
                FrontDisplayFlash frontDisplayFlash = (FrontDisplayFlash) owner;
                ((SurfaceTextureRenderer) frontDisplayFlash.mRenderer).requestRenderWhenDirty(frontDisplayFlash);
                break;
            }
            case 2: {
                PanoUIComponent panoUiComponent = (PanoUIComponent) owner;
                ((SurfaceTextureRenderer) panoUiComponent.mRenderer).requestRenderWhenDirty(panoUiComponent);
                ((Texture)args).setVisibility(false);
                break;
            }
            case 3: {
                DualCapturePreviewTexture dualCapturePreviewTexture = (DualCapturePreviewTexture) owner;
                dualCapturePreviewTexture.mRectangleTexture.setTranslation(4, (Vector3F)args);
                dualCapturePreviewTexture.mToggleTexture.setTranslation(4, (Vector3F)args);
                ((SurfaceTextureRenderer) dualCapturePreviewTexture.mRenderer).requestRenderWhenDirty(dualCapturePreviewTexture.mGlComponent);
                break;
            }
            case 4: {
                ModeMenuTexture modeMenuTexture = (ModeMenuTexture) owner;
                modeMenuTexture.mSlider.setPostTranslation((Vector3F) args);
                ((SurfaceTextureRenderer) modeMenuTexture.mRenderer).requestRenderWhenDirty(modeMenuTexture.mComponent);
                break;
            }
            default: {
                ModesSliderTexture slider = (ModesSliderTexture) owner;
                slider.requestRenderWhenDirty();
                slider.setClickable(true);
                slider.mSlider.setDirty();
                slider.mSlider.setPostTranslation((Vector3F) args);

                TableCell tableCell = slider.getSelectCell();
                // tileHit is the selected cell's tag, or -1 when no cell is selected.
                int tileHit = tableCell == null ? -1 : tableCell.mTag;
                // Landing on tag 1000 shows reload only when ModeSettingsHelper reports a
                // non-default slider, and shows edit only when the drag also started at 1000.
                if (tileHit == 1000 && !ModeSettingsHelper.isDefaultSlider()) {
                    slider.mReload.setVisibility(true);
                }

                if (tileHit == 1000 &&
                        slider.mFromMode == tileHit) {
                    slider.mEdit.setVisibility(true);
                }

                // The mode switch and the haptic run when the landing tag differs from the
                // starting mode or equals 1000; from 3, landing on 3 does nothing more, while
                // landing on 5 switches in the direction getDirection returns.
                if (slider.mFromMode != tileHit || tileHit == 1000) {
                    Trigger.DragDirection direction = slider.getDirection(slider.mFromMode, tileHit);
                    iRenderer renderer = slider.mRenderer;
                    ModeChangeHelper.switchMode(renderer, slider.mFromMode, tileHit, direction);

                    ((SurfaceTextureRenderer) renderer).playHaptic(16);
                }
                break;
            }
        }
    }

    @Override
    public void onAnimationCancel(Animation animation) {
        switch (mClassId) {
            case 5: {
                ModesSliderTexture slider = (ModesSliderTexture) owner;
                // Cancel snaps the slider to the args translation and makes it clickable again,
                // without switching modes.
                slider.mSlider.setPostTranslation((Vector3F) args);
                slider.setClickable(true);
                break;
            }
        }
    }
}
