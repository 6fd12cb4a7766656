package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera3.R;

/** This tooltip indicates the position where adjust spot color level. */
public final class HelpTooltips$SpotColorAdjustLevelTooltip extends HelpTooltips$Tooltip {
    public final HelpTooltips mOwner;

    public HelpTooltips$SpotColorAdjustLevelTooltip(final HelpTooltips owner) {
        super(R.string.tooltip_first_adjust_spot_color_level, 0, null, true, true, true);
        this.mOwner = owner;
        this.mRadius = Float.valueOf(28.0f);
        this.mTextPaddingX = Float.valueOf(12.0f);
        this.mTextPaddingY = Float.valueOf(8.0f);
    }

    @Override
    public final boolean shouldShow(final iRenderer renderer, final iTextureManager textureManager) {
        // Shows only after spot color dragging has set the owner's flag, and never on the CLI
        // display.
        return !this.mDismissed && !((SurfaceTextureRenderer) renderer).isCliDisplay()
                && this.mOwner.mShowSpotColorLevelTip && SettingsHelper.isSpotColorMode();
    }

    @Override
    public final void initialize() {
        this.mDismissed = !(Boolean) SettingsManager.get(SettingsManager.FIRST_TIME_ADJUST_SELECT_COLOR_LEVEL).mValue;
    }

    @Override
    public final void markDismissed() {
        SettingsManager.set(SettingsManager.FIRST_TIME_ADJUST_SELECT_COLOR_LEVEL, false);
        this.mDismissed = true;
        // Clears the owner's flag as well, so the tip cannot show again this session.
        this.mOwner.mShowSpotColorLevelTip = false;
    }

    @Override
    public final boolean shouldDismiss(final ChangeEvent changeEvent) {
        // Any exit from idle dismisses the tip permanently.
        return changeEvent.isExiting(StateHelper.STATE_KEYS_IDLE);
    }

    @Override
    public final void updateDisplay(final int orientation, final iRenderer renderer) {
        this.mTexturePosition.set(0.0f, 0.0f, 0.0f);
        final SurfaceTextureRenderer surfaceTextureRenderer = (SurfaceTextureRenderer) renderer;
        final float surfaceDensity = surfaceTextureRenderer.getSurfaceDensity();
        final float x = 0.0f;
        // mViewSize is read from the owner and has no value assigned here.
        final float toggleBarTop = this.mOwner.mViewSize.height / 2.0f
                - (surfaceTextureRenderer.getLayoutManager().getToggleBarGuideLine() - 68.0f) * surfaceDensity;
        float halfTextureSize;
        // In landscape the texture width lies vertically, so half the width is used.
        if (orientation % 180 == 90) {
            halfTextureSize = this.mTextureSize.width / 2.0f;
        } else {
            halfTextureSize = this.mTextureSize.height / 2.0f;
        }
        // Placed 16 dp above the toggle bar guide line minus 68 dp, offset by half the texture.
        final float y = surfaceDensity * 16.0f + (halfTextureSize + toggleBarTop);
        switch (orientation) {
            case 90: {
                this.mArrowDirection = 3;
                break;
            }
            case 180: {
                this.mArrowDirection = 2;
                break;
            }
            case 270: {
                this.mArrowDirection = 5;
                break;
            }
            case 0: {
                this.mArrowDirection = 4;
                break;
            }
        }
        this.mTexturePosition.set(x, y, 0.0f);
    }
}
