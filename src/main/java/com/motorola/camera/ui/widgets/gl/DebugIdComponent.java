/*
 * Draws a debug texture holding two camera ID buttons over the preview and keeps it placed and
 * shown to match camera state. loadTextures creates the texture hidden, places it via
 * getTexturePosition and registers the broadcast receiver whose exit action hides it;
 * unloadTextures releases both. stateChanged shows the buttons on entering an idle state only when
 * the debug camera ID setting is on, hides them on mode changes, captures, errors and closing, and
 * repositions and relabels them on leaving the loading wait. Rotation and surface changes
 * recompute the position from mOrientation. Drawing, visibility and position reads all use
 * mTexture, so loadTextures must run first.
 */
package com.motorola.camera.ui.widgets.gl;

import android.graphics.Rect;
import android.util.ArraySet;
import android.view.MotionEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.ErrorState;
import com.motorola.camera.fsm.camera.states.Main;
import com.motorola.camera.fsm.camera.states.MultiShotStates;
import com.motorola.camera.fsm.camera.states.PanoShotStates;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.SmartCameraStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.controls_2020.settings.helper.DebugBroadcastHelper;
import com.motorola.camera.ui.layoutmanager.ILayoutManager;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.widgets.gl.textures.DebugIdTexture;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

public final class DebugIdComponent extends iGlComponent {
    public DebugIdTexture mTexture;
    /**
     * Read once during construction, so mRenderer must already be set by the superclass
     * constructor; it scales the padding in getTexturePosition.
     */
    public final float mDensity = ((SurfaceTextureRenderer) this.mRenderer).getSurfaceDensity();
    public final DebugBroadcastHelper debugBroadcastHelper = new DebugBroadcastHelper(null,
            () -> {
                // The debug exit broadcast hides the camera ID buttons (the receiver is registered
                // only while the texture is loaded).
                this.mTexture.hide();
                // Kotlin's Function0 needs a return value, and Unit stands for none.
                return kotlin.Unit.INSTANCE;
            });

    @Override
    public final String getTag() {
        return "DebugIdComponent";
    }

    public DebugIdComponent(iRenderer renderer, TextureManager texManager) {
        super(renderer, texManager);
    }

    @Override
    public final boolean loadTextures() {
        this.mTexture = new DebugIdTexture(this.mRenderer);
        this.mTexture.loadTexture();
        this.mTexture.setDisplayOrientation(this.mOrientation);
        // getTexturePosition reads the texture's layout size, so placement must come after
        // creation and loadTexture.
        this.mTexture.setPostTranslation(getTexturePosition());
        // Starts hidden; stateChanged shows the buttons only on entering an idle state with the
        // debug setting on.
        this.mTexture.hide();
        this.debugBroadcastHelper.registerActionReceiver();
        return true;
    }

    @Override
    public final void unloadTextures() {
        // There is nothing to release when textures are not initialized.
        if (!isTexInitialized()) {
            return;
        }
        this.mTexture.unloadTexture();
        // Undoes registerActionReceiver from loadTextures, so the exit broadcast no longer reaches
        // this texture.
        LocalBroadcastManager.getInstance(CameraApp.sInstance)
                .unregisterReceiver(this.debugBroadcastHelper.debugActionReceiver);
    }

    /**
     * At 0 or 180 the texture is centred horizontally at the smaller y of the indicator bar bottom
     * and the preview top edge, each minus rotHeight. At 90 it is inset rotHeight from the
     * negative-x edge. At 270 it is inset from the positive-x edge, or centred under the indicator
     * bar in pro photo mode. Both side cases use the status/notch y offset.
     */
    public final Vector3F getTexturePosition() {
        this.mTexture.setDisplayOrientation(this.mOrientation);
        ILayoutManager layoutManager = ((SurfaceTextureRenderer) this.mRenderer).getLayoutManager();
        float statusNotchOffset = ((LayoutManager) layoutManager).getYOffsetIfNotWideScreen();
        // Example: density 2 gives padding 24, and a layout height of 40 then gives rotHeight 24 +
        // 20 = 44.
        float padding = 12.0f * this.mDensity;
        float rotHeight = padding + (this.mTexture.getLayoutSize().y / 2.0f);
        float indicatorBarPos = ((LayoutManager) layoutManager).getIndicatorBarBottomPosition(this.mViewSize);
        Rect previewRect = new Rect(CameraApp.sInstance.mPreviewRect);
        Vector3F position = new Vector3F(0.0f, 0.0f, 0.0f);
        int i = this.mOrientation;
        if (i != 0 && i != 180) {
            if (i != 90) {
                if (i == 270) {
                    if (SettingsHelper.isProPhotoMode()) {
                        position.set(0.0f, indicatorBarPos - rotHeight, 0.0f);
                    } else {
                        position.set((this.mViewSize.width / 2.0f) - rotHeight, statusNotchOffset, 0.0f);
                    }
                    return position;
                }
                // Orientations other than 0, 90, 180 and 270 leave the texture at the origin.
                return position;
            }
            position.set((-this.mViewSize.width) / 2.0f + rotHeight, statusNotchOffset, 0.0f);
            return position;
        }
        // Example: view height 2000, preview top 200 and rotHeight 44 give 1000 - 200 - 44 = 756;
        // with indicatorBarPos 700 the first term is 656, so yPos is 656.
        float yPos = Math.min(indicatorBarPos - rotHeight,
                (this.mViewSize.height / 2.0f) - previewRect.top - rotHeight);
        position.set(0.0f, yPos, 0.0f);
        return position;
    }

    @Override
    public final void onRotate(int orientation) {
        // Stored before the guard, so a later loadTextures picks up the latest orientation.
        this.mOrientation = orientation;
        if (!isTexInitialized()) {
            return;
        }
        this.mTexture.setPostTranslation(getTexturePosition());
    }

    @Override
    public final void onDraw(float[] projMatrix, float[] viewMatrix, float[] modelMatrix) {
        // Relies on loadTextures having created mTexture.
        this.mTexture.draw(projMatrix, modelMatrix);
    }

    @Override
    public final boolean onPreDraw(float[] projMatrix, float[] viewMatrix, float[] modelMatrix) {
        this.mTexture.onPreDraw(projMatrix, modelMatrix);
        return this.mTexture.isVisible();
    }

    @Override
    public final Collection<StateKey> getStatesToListenFor() {
        // A set, so a key present in more than one group is held once.
        Set<StateKey> keys = new ArraySet<>();
        keys.addAll(StateHelper.STATE_KEYS_IDLE);
        keys.addAll(StateHelper.STATE_KEYS_FIRST_USE);
        keys.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        keys.addAll(Arrays.asList(Main.EXIT_KEY, ErrorState.ERROR_KEY, CameraModeSwitch.MODE_CHANGE_KEY, CameraModeSwitch.MODE_SHOW_UI_KEY, CameraModeSwitch.MODE_WAIT_LOADING_KEY, PanoShotStates.PS_CAPTURE_KEY, SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY, MultiShotStates.MULTI_SHOT_KEY, SingleShotStates.SINGLE_SHOT_KEY, VideoStates.VIDEO_START_CAPTURE_KEY));
        return keys;
    }

    @Override
    public final synchronized void stateChanged(ChangeEvent event) {
        // Events that arrive before textures load are dropped, and loadTextures re-applies
        // nothing, so the texture stays hidden until the next idle entry.
        if (!isTexInitialized()) {
            return;
        }
        // Branches are exclusive and checked in order, so an event matching idle never reaches the
        // hide cases below.
        if (event.isEntering(StateHelper.STATE_KEYS_IDLE)) {
            Byte trueByte = SettingsHelper.TRUE_BYTE;
            // mValue is cast to Boolean; when it is false, hide() runs instead.
            if ((Boolean) SettingsManager.get(SettingsManager.DEBUG_CAMERA_ID_ENABLE).mValue) {
                this.mTexture.mNormalBtn.setVisibility(true);
                this.mTexture.mDebugBtn.setVisibility(true);
                this.mTexture.mEnable = true;
            } else {
                this.mTexture.hide();
            }
        } else if (event.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)) {
            // Unlike the other hide cases, a mode change also clears mEnable before hiding.
            this.mTexture.mEnable = false;
            this.mTexture.hide();
        } else if (event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING) || event.isEntering(StateHelper.STATE_KEYS_FIRST_USE) || event.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY) || event.isEntering(SingleShotStates.SINGLE_SHOT_KEY) || event.isEntering(MultiShotStates.MULTI_SHOT_KEY) || event.isEntering(PanoShotStates.PS_CAPTURE_KEY) || event.isEntering(ErrorState.ERROR_KEY) || event.isEntering(Main.EXIT_KEY) || event.isEntering(VideoStates.VIDEO_START_CAPTURE_KEY) || event.isEntering(SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY)) {
            this.mTexture.hide();
        } else if (event.isExiting(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
            // Leaving the loading wait recomputes the position and refreshes both buttons' ID
            // text.
            this.mTexture.setTranslation(4, getTexturePosition());
            this.mTexture.mNormalBtn.updateIdText();
            this.mTexture.mDebugBtn.updateIdText();
        }
    }

    @Override
    public final boolean onUiEvent(MotionEvent event) {
        // Short-circuits, so touch events before loading never reach mTexture.
        return isTexInitialized() && this.mTexture.onUiEvent(event);
    }

    @Override
    public final boolean isVisible() {
        return this.mTexture.isVisible();
    }

    @Override
    public final void onSurfaceChanged(PreviewSize viewSize, PreviewSize previewSize) {
        // Reruns onRotate with the current orientation to recompute the position for the new
        // surface.
        onRotate(this.mOrientation);
    }
}
