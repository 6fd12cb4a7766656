package com.motorola.camera.ui.widgets.gl;

import android.graphics.RectF;
import android.util.SizeF;

import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.states.modes.CinemagraphModeStates;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera3.R;

/** Tooltip shown in cinemagraph mode until it has been dismissed once. */
public final class HelpTooltips$CinemaViewfinderTooltip extends HelpTooltips$Tooltip {
    /**
     * Size in dp; it is scaled by the surface density in setCurrentTooltip.
     */
    private static final float HEIGHT = 80.0f;
    private static final float WIDTH = 240.0f;
    public static final SizeF SIZE = new SizeF(WIDTH, HEIGHT);

    public HelpTooltips$CinemaViewfinderTooltip() {
        // Uses a fixed 240x80 dp size, has no gradient and no close icon, and has an action label.
        super(R.string.tooltip_cinema_mode, R.string.dialog_got_it, SIZE, false, false, false);
        this.mRadius = Float.valueOf(28.0f);
    }

    @Override
    public final boolean shouldShow(iRenderer renderer, iTextureManager textureManager) {
        // Never shown on the CLI display; also requires the cinemagraph first-time flag to still
        // be set.
        if (!this.mDismissed && !((SurfaceTextureRenderer) renderer).isCliDisplay() && SettingsHelper.isCinemagraphMode()) {
            return (Boolean) SettingsManager.get(SettingsManager.FIRST_TIME_USE_CINEMAGRAPH).mValue;
        }
        return false;
    }

    @Override
    public final void initialize() {
        this.mDismissed = !(Boolean) SettingsManager.get(SettingsManager.FIRST_TIME_USE_CINEMAGRAPH).mValue;
    }

    @Override
    public final void markDismissed() {
        SettingsManager.set(SettingsManager.FIRST_TIME_USE_CINEMAGRAPH, false);
        this.mDismissed = true;
    }

    @Override
    public final boolean shouldDismiss(ChangeEvent changeEvent) {
        // Dismissed when cinemagraph idle is re-entered with CANCELLED set in its bundle, or when
        // capture starts.
        if (changeEvent.isReentering(CinemagraphModeStates.CINEMAGRAPH_IDLE_KEY)) {
            if (((FsmContext) changeEvent.mFsmContext).getBundle(FsmContext$BundleType.CINEMAGRAPH).getBoolean("CANCELLED")) {
                return true;
            }
        }
        if (changeEvent.isEntering(CinemagraphModeStates.CINEMAGRAPH_CAPTURING_KEY)) {
            return true;
        }
        return false;
    }

    @Override
    public final void updateDisplay(int orientationDegree, iRenderer renderer) {
        this.mTexturePosition.set(0.0f, 0.0f, 0.0f);
        SurfaceTextureRenderer render = (SurfaceTextureRenderer) renderer;
        LayoutManager manager = (LayoutManager) render.getLayoutManager();
        float height = ((manager.mHeightDp / 2.0f) - manager.getCaptureBarGuideLine()) + 36.0f;
        float heightValuePx = height * manager.mSurfaceDensity;
        float captureBarTopValuePx = manager.mSurfaceDensity * 36.0f;
        float switchBarBottomValuePx = manager.mSurfaceDensity * 36.0f;
        // Top and bottom are swapped on purpose, so top minus bottom is positive and the tip
        // center sits one 36 dp step above the band center, less 8 dp.
        RectF viewfinder = new RectF(-switchBarBottomValuePx, heightValuePx + captureBarTopValuePx, switchBarBottomValuePx, heightValuePx - captureBarTopValuePx);
        float tooltipTipCenter = (viewfinder.top - viewfinder.bottom) / 2.0f + viewfinder.centerY() - render.getSurfaceDensity() * 8.0f;
        float offsetX = 0.0f;
        float offsetY = 0.0f;
        // Any orientation other than 0, 90, 180 or 270 keeps the previous arrow and places the tip
        // at the origin.
        switch (orientationDegree) {
            case 0:
                this.mArrowDirection = 4;
                // At 90 and 270 degrees the texture width, not the height, lies along the vertical
                // axis.
                offsetY = ((float) this.mTextureSize.height) / 2.0f + tooltipTipCenter;
                break;
            case 90:
                this.mArrowDirection = 3;
                offsetY = ((float) this.mTextureSize.width) / 2.0f + tooltipTipCenter;
                break;
            case 180:
                this.mArrowDirection = 2;
                offsetY = ((float) this.mTextureSize.height) / 2.0f + tooltipTipCenter;
                break;
            case 270:
                this.mArrowDirection = 5;
                offsetY = ((float) this.mTextureSize.width) / 2.0f + tooltipTipCenter;
                break;
        }
        this.mTexturePosition.set(offsetX, offsetY, 0.0f);
    }
}
