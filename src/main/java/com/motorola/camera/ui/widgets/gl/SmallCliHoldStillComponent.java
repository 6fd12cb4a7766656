/*
 * Shows a centered "hold still" text overlay on the GL camera preview while a single shot waits
 * for memory, but only in the auto NV scene with current mode 0 or 18. loadTextures builds the
 * text texture hidden, and onPreDraw lets drawing proceed only while it is visible. stateChanged
 * shows the text and posts a delayed runnable on the FSM handler. Entering an idle or app-closing
 * state hides the text and cancels that runnable. loadTextures must run before stateChanged or
 * onDraw touch holdStillText.
 */
package com.motorola.camera.ui.widgets.gl;

import android.os.SystemClock;
import android.text.Layout;
import android.util.ArraySet;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.ui.widgets.gl.textures.TextTexture;
import com.motorola.camera3.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

public final class SmallCliHoldStillComponent extends iGlComponent {
    public float mDensity;
    /**
     * Built once so the same instance posted in stateChanged can later be passed to
     * removeCallbacks.
     */
    public final FadeOutRunnable mFastCaptureUIRunnable = new FadeOutRunnable(this, 3);
    /**
     * True only from posting the runnable until it is cancelled on entering an idle or app-closing
     * state.
     */
    public boolean mEnabledFastCaptureUITimer = false;
    public TextTexture holdStillText;

    public SmallCliHoldStillComponent(iRenderer renderer, TextureManager textureManager) {
        super(renderer, textureManager);
    }

    @Override
    public final Collection<StateKey> getStatesToListenFor() {
        // ArraySet merges the three key groups and drops any key that appears in more than one.
        Set<StateKey> set = new ArraySet<>();
        set.addAll(StateHelper.STATE_KEYS_IDLE);
        set.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        set.addAll(Arrays.asList(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY));
        return set;
    }

    @Override
    public final String getTag() {
        return "ModeSliderComponent";
    }

    @Override
    public final boolean loadTextures() {
        long startTime = SystemClock.elapsedRealtime();
        SurfaceTextureRenderer renderer = (SurfaceTextureRenderer) this.mRenderer;
        mDensity = renderer.getSurfaceDensity();

        holdStillText = new TextTexture(this.mRenderer,
                CameraApp.sInstance.getString(R.string.dialog_hold_still), 14, -1, 0);
        holdStillText.loadTexture();
        holdStillText.setOutline(mDensity, renderer.getColors().primaryShadow);
        holdStillText.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        // Wraps text inside the view with 14 dp of total margin, e.g. width 1080 at density 3
        // gives 1080 - 42 = 1038 pixels.
        holdStillText.setWordWrapWidth((int) (mViewSize.width - 14 * mDensity));
        // Starts hidden so nothing is drawn until the wait-for-memory state is entered.
        holdStillText.setVisibility(false);
        holdStillText.setPostTranslation(0, 0, 0);

        if (Util.KPI_DEBUG) {
            Log.d("ModeSliderComponent", "loadTexture dur:" + (SystemClock.elapsedRealtime() - startTime));
        }

        return true;
    }

    @Override
    public final void onDraw(float[] mvp, float[] texture, float[] model) {
        holdStillText.draw(mvp, model);
    }

    @Override
    public final boolean onPreDraw(float[] mvp, float[] texture, float[] model) {
        // Returns true only while the text is visible.
        return holdStillText.isVisible();
    }

    @Override
    public final void onRotate(final int orientation) {
        mOrientation = orientation;
        // The orientation is stored even before textures load; the texture itself is updated only
        // once it exists.
        if (isTexInitialized()) {
            if (holdStillText != null) {
                holdStillText.setDisplayOrientation(orientation);
                // Passes 180 when the orientation is upside down and 0 for any other value, e.g.
                // 90 or 270 give 0.
                holdStillText.setPostRotation(orientation == 180 ? orientation : 0, 0, 1);
            }
        }
    }

    @Override
    public final void onSurfaceChanged(final PreviewSize beforeSize,
            final PreviewSize afterSize) {
    }

    @Override
    public final synchronized void stateChanged(final ChangeEvent event) {
        if (event.isEntering(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY)) {
            // The flag is true only if the scene is auto NV and the mode is 0 or 18; e.g. mode 5
            // leaves it false.
            boolean camera1 = SceneModeManager.getCurrentScene().isAutoNV();
            if (camera1) {
                int mode = SettingsHelper.getCurrentMode();
                camera1 = mode == 0 || mode == 18;
            }

            if (camera1) {
                mEnabledFastCaptureUITimer = true;
                ((FsmContext) event.mFsmContext).mHandler
                        .postDelayed(mFastCaptureUIRunnable, 2000L);
                holdStillText.setText(CameraApp.sInstance.getString(R.string.dialog_hold_still));
                holdStillText.setVisibility(true);
            }
        } else if (event.isEntering(StateHelper.STATE_KEYS_IDLE) || event.isEntering(StateHelper
                .STATE_KEYS_APP_CLOSING)) {
            if (isTexInitialized()) {
                if (holdStillText != null) {
                    holdStillText.setVisibility(false);
                }
            }

            // Removes the callback only if it was posted, and the flag is cleared so later idle
            // entries skip the removal.
            if (mEnabledFastCaptureUITimer) {
                ((FsmContext) event.mFsmContext).mHandler.removeCallbacks(mFastCaptureUIRunnable);
                mEnabledFastCaptureUITimer = false;
            }
        }
    }

    @Override
    public final void unloadTextures() {
        // Expects holdStillText to have been created by loadTextures.
        holdStillText.unloadTexture();
    }
}
