/*
 * Shows a rotating focus indicator texture when a single- or multi-shot focus lock is entered. It
 * hides the indicator when the lock is left or re-entered, when the camera mode closes and when
 * the app closes. Every show or hide goes through sendFocus, which posts a single delayed handler
 * message carrying the show flag for the handler's callback. A control panel listener is
 * registered on entering the loading wait and unregistered on app closing. It can hide the
 * indicator and set mShouldHide, which stops lock entries from showing it until its second
 * callback clears the flag.
 */
package com.motorola.camera.ui.widgets.gl;

import android.os.Handler;
import android.os.Message;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.media3.common.util.MessageCallback;

import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.ErrorState;
import com.motorola.camera.fsm.camera.states.Main;
import com.motorola.camera.fsm.camera.states.MultiShotStates;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.ui.controls_2020.ControlVisibilityListener;
import com.motorola.camera.ui.widgets.gl.animations.Animation;
import com.motorola.camera.ui.widgets.gl.animations.RotateAnimation;
import com.motorola.camera.ui.widgets.gl.textures.ResourceTexture;

import java.util.Arrays;
import java.util.Collection;

import kotlin.Unit;
import com.motorola.camera.ui.widgets.gl.animations.BaseAnimationCallback;
import kotlin.jvm.functions.Function0;

public final class FocusComponent extends CaptureComponent implements TouchRoiComponent.RoiLocationCallback {
    public RotateAnimation mFocusRotation;
    public ResourceTexture mFocusTexture;
    /**
     * Set while the control panel listener has hidden the indicator; it suppresses the show on
     * lock entry.
     */
    public boolean mShouldHide;
    public final Handler mHandler;
    public final ControlVisibilityListener mPanelTriggeredListener;

    public FocusComponent(iRenderer renderer, TextureManager textures) {
        super(renderer, textures);
        // Handler(Callback) binds to the constructing thread's Looper, so this must be constructed
        // on a thread that has one.
        this.mHandler = new Handler(new MessageCallback(this, 10));
        // The first callback hides the indicator and blocks showing; the second lifts the block.
        this.mPanelTriggeredListener = ComponentVisibilityControl.createControlVisibilityByNotifier(new Function0() {
            @Override
            public final Object invoke() {
                return FocusComponent.this.hideFocusIndicator();
            }
        }, new Function0() {
            @Override
            public final Object invoke() {
                return FocusComponent.this.allowFocusIndicator();
            }
        }, Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
    }

    private Unit hideFocusIndicator() {
        // Cancels any pending show and queues an immediate hide before blocking further shows.
        sendFocus(0L, false);
        this.mShouldHide = true;
        return Unit.INSTANCE;
    }

    private Unit allowFocusIndicator() {
        this.mShouldHide = false;
        return Unit.INSTANCE;
    }

    @Override
    public final Collection getStatesToListenFor() {
        return Arrays.asList(new StateKey[]{CameraModeSwitch.MODE_CLOSE_CAMERA_KEY,
                CameraModeSwitch.MODE_WAIT_LOADING_KEY, ErrorState.ERROR_KEY, Main.CLOSE_KEY,
                MultiShotStates.MS_LOCK_FOCUS_KEY, SingleShotStates.SS_LOCK_FOCUS_KEY});
    }

    @Override
    public final String getTag() {
        return "FocusComponent";
    }

    @Override
    public final boolean loadTextures() {
        synchronized (this) {
            this.mFocusTexture = new ResourceTexture(this.mRenderer, -1);
            synchronized (this.mFocusTexture) {
                this.mFocusTexture.setResource(4, false);
            }
            this.mFocusTexture.loadTexture();
            this.mFocusTexture.setScale(0.7f, 0.7f);
            this.mFocusTexture.setVisibility(false);
            this.mFocusRotation = new RotateAnimation(new BaseAnimationCallback(), 750L, 360.0f, 270.0f, 1, -1);
            ((Animation) this.mFocusRotation).mInterpolator = new AccelerateDecelerateInterpolator() {
                @Override
                public float getInterpolation(float input) {
                    // An arctangent S-curve centred on 0.5: input 0 gives about 0.001, 0.5 gives
                    // 0.5 and 1 gives about 0.999, so the rotation eases in and out.
                    return ((float) (Math.atan((input - 0.5d) * 2.5d * 3.141592653589793d) / 2.6500000953674316d)) + 0.5f;
                }
            };
        }
        return true;
    }

    @Override
    public final synchronized void unloadTextures() {
        if (!isTexInitialized()) {
            return;
        }
        this.mFocusTexture.unloadTexture();
    }

    @Override
    public final synchronized void onDraw(float[] projMatrix, float[] viewMatrix, float[] modelMatrix) {
        // Relies on loadTextures having created mFocusTexture.
        this.mFocusTexture.draw(projMatrix, modelMatrix);
    }

    @Override
    public final synchronized boolean onPreDraw(float[] projMatrix, float[] viewMatrix, float[] modelMatrix) {
        synchronized (this) {
            this.mAnimationTracker.animationUpdate(projMatrix);
        }
        return this.mFocusTexture.mVisible;
    }

    @Override
    public final synchronized void onSurfaceChanged(PreviewSize viewSize, PreviewSize previewSize) {
    }

    @Override
    public final synchronized void stateChanged(ChangeEvent event) {
        // Checked apart from the chain below, so this hide is queued first; a later sendFocus in
        // the same event removes it if it is still pending.
        if (event.isExiting(SingleShotStates.SS_LOCK_FOCUS_KEY) || event.isExiting(MultiShotStates.MS_LOCK_FOCUS_KEY) || event.isReentering(SingleShotStates.SS_LOCK_FOCUS_KEY) || event.isReentering(MultiShotStates.MS_LOCK_FOCUS_KEY)) {
            sendFocus(0L, false);
        }
        if (event.isEntering(CameraModeSwitch.MODE_CLOSE_CAMERA_KEY)) {
            sendFocus(0L, false);
        } else if (event.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
            // Starts listening for control panel triggers once the mode is loading.
            ComponentVisibilityControl.registerControlPanelListener(true, this.mPanelTriggeredListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
        } else if (event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            sendFocus(0L, false);
            // Stops the listener at app closing, after queuing a hide.
            ComponentVisibilityControl.registerControlPanelListener(false, this.mPanelTriggeredListener, Notifier.TYPE.CONTROL_PANEL_TRIGGERED);
        } else if ((event.isEntering(SingleShotStates.SS_LOCK_FOCUS_KEY) || event.isEntering(MultiShotStates.MS_LOCK_FOCUS_KEY)) && !this.mShouldHide) {
            // The 100 ms delay lets a hide arriving in that window cancel the show, because
            // sendFocus removes pending messages.
            sendFocus(100L, true);
        }
    }

    public final void sendFocus(long delayMs, boolean show) {
        // Returns without queuing anything when m3ATimeoutFrames is 9 or less: 9 posts no message
        // and 10 proceeds. This applies to hides as well as shows.
        if (JsonConfig.mDeviceConfigHolder.m3ATimeoutFrames <= 9) {
            return;
        }
        // Removing pending what-1 messages keeps at most one queued, so the latest call wins.
        this.mHandler.removeMessages(1);
        Handler handler = this.mHandler;
        Message msg = handler.obtainMessage(1, Boolean.valueOf(show));
        handler.sendMessageDelayed(msg, delayMs);
    }
}
