/*
 * Runs deferred work for a PanoUIComponent, with the id given at construction choosing the job. Id
 * 0 positions the panorama guide, target circle and saving progress from the layout manager's
 * vertical offset, the owner's bottom padding and the current preview size; while capturing, it
 * also positions the thumbnail background. Any other id decides whether the idle arrow animation
 * is shown.
 */
package com.motorola.camera.ui.widgets.gl;

import android.util.Size;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.layoutmanager.LayoutManager;

import com.motorola.camera.ui.layoutmanager.LayoutManagerUtil;

public final class PanoUIComponentTask implements Runnable {
    public final int mClassId;
    public final PanoUIComponent mOwner;

    public PanoUIComponentTask(PanoUIComponent owner, int id) {
        this.mClassId = id;
        this.mOwner = owner;
    }

    @Override
    public final void run() {
        // 0 positions the capture guide textures, anything else refreshes the idle arrow animation
        switch (mClassId) {
            case 0: {
                // Nothing is laid out until the owner has a view size.
                if (mOwner.mViewSize != null) {
                    final SurfaceTextureRenderer renderer = (SurfaceTextureRenderer) mOwner.mRenderer;
                    final float yOffset = ((LayoutManager) renderer.getLayoutManager())
                            .getYOffsetIfNotWideScreen();
                    // The target circle and the saving progress share this vertical offset, and
                    // the progress adds mProgressPadding to it.
                    final float dY = yOffset + mOwner.getPaddingBottom();
                    final PreviewSize previewSize =
                            new PreviewSize((Size) SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue);
                    // Preview height and width swap places here: a 1920x1080 preview with a small
                    // height of 300 gives a width of 1080 * 300 / 1920 = 168.75.
                    mOwner.mSmallPreviewWidth = (float) previewSize.height *
                            mOwner.mSmallPreviewHeight / (float) previewSize.width;
                    mOwner.mPanoMiniPreviewGuideTex.updateTranslation(mOwner.mSplitMode,
                            mOwner.mSmallPreviewHeight, mOwner.mSmallPreviewWidth, mOwner.mViewSize, false);
                    mOwner.mTargetCircleTex.setPostTranslation(0, dY, 0);
                    mOwner.mSavingProgressTex.setPostTranslation(0, dY + mOwner.mProgressPadding,
                            0);
                    if (mOwner.mCapturing) {
                        mOwner.setPanoThumbnailTexBackgroundTranslation(
                                renderer.getSurfaceDensity() * 44.0F, yOffset);
                    }
                }
                break;
            }
            default: {
                boolean display = false;
                if (!LayoutManagerUtil.isSplitMode(((SurfaceTextureRenderer) mOwner.mRenderer)
                        .getLayoutManager())) {
                    // In a non-split layout an arrow that is already showing is left alone;
                    // otherwise the arrow is shown only while the owner is idle in panorama mode.
                    // A split layout always asks for it to be hidden.
                    if (mOwner.mIsIdleArrowDisplayed) {
                        return;
                    }

                    display = mOwner.mIsIdle && SettingsHelper.isPanoramaMode();
                }
                mOwner.showIdleAnimation(display);
                break;
            }
        }
    }
}
