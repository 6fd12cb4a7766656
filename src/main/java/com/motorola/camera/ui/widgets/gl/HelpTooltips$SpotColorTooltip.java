package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.CameraApp;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera3.R;

import kotlin.LazyKt__LazyKt;

/** Tooltip shown in spot color mode until it has been dismissed once. */
public final class HelpTooltips$SpotColorTooltip extends HelpTooltips$Tooltip {
    public final HelpTooltips mOwner;

    public HelpTooltips$SpotColorTooltip(final HelpTooltips owner) {
        super(R.string.tooltip_first_use_spot_color, 0, null, true, true, true);
        this.mRadius = Float.valueOf(28.0f);
        this.mTextPaddingX = Float.valueOf(12.0f);
        this.mTextPaddingY = Float.valueOf(8.0f);
        this.mOwner = owner;
    }

    @Override
    public final boolean shouldShow(final iRenderer renderer, final iTextureManager textureManager) {
        // Shown in spot color mode until dismissed once; never on the CLI display.
        return !this.mDismissed && !((SurfaceTextureRenderer) renderer).isCliDisplay()
                && SettingsHelper.isSpotColorMode();
    }

    @Override
    public final void initialize() {
        this.mDismissed = !(Boolean) SettingsManager.get(SettingsManager.FIRST_TIME_USE_SELECT_COLOR).mValue;
    }

    @Override
    public final void markDismissed() {
        SettingsManager.set(SettingsManager.FIRST_TIME_USE_SELECT_COLOR, false);
        this.mDismissed = true;
    }

    @Override
    public final boolean shouldDismiss(final ChangeEvent changeEvent) {
        return changeEvent.isExiting(StateHelper.STATE_KEYS_IDLE);
    }

    @Override
    public final void updateDisplay(final int orientation, final iRenderer renderer) {
        this.mTexturePosition.set(0.0f, 0.0f, 0.0f);
        final SurfaceTextureRenderer surfaceTextureRenderer = (SurfaceTextureRenderer) renderer;
        final float surfaceDensity = surfaceTextureRenderer.getSurfaceDensity();
        // The distance from the anchor is 16 dp plus half the texture height plus 24 dp.
        final float distance = 16.0f * surfaceDensity
                + (this.mTextureSize.height / 2.0f + 48.0f * surfaceDensity / 2.0f);
        float y = this.mOwner.mViewSize.height / 2.0f
                - surfaceTextureRenderer.getLayoutManager().getToggleBarGuideLine() * surfaceDensity / 2.0f;
        // In split mode the vertical anchor is the preview center instead of the toggle bar.
        if (LazyKt__LazyKt.isSplitMode(surfaceTextureRenderer.getLayoutManager())) {
            y = this.mOwner.mViewSize.height / 2.0f - CameraApp.sInstance.mPreviewRect.centerY();
        }
        float x;
        switch (orientation) {
            case 0: {
                y += distance;
                x = 0.0f;
                break;
            }
            case 90: {
                x = -distance;
                break;
            }
            case 180: {
                y -= distance;
                x = 0.0f;
                break;
            }
            case 270: {
                x = distance;
                break;
            }
            default: {
                x = 0.0f;
                break;
            }
        }
        // The arrow always points down whatever the orientation, unlike the other tips.
        this.mArrowDirection = 4;
        this.mTexturePosition.set(x, y, 0.0f);
    }
}
