/*
 * Schedules an idle timeout while the camera sits in idle-like or review screens, and dispatches
 * an INACTIVE_TIMEOUT trigger to the state machine when it expires. stateChanged restarts the
 * timer with the normal or long delay on entering listed states, and cancels it on leaving some of
 * them. resume subscribes to four notifier types and pause drops them; each such update also
 * restarts the timer. Every restart goes through restartInactivityTimer, and the handler's message
 * 0 is the only shared state, so at most one timeout is pending at a time.
 */
package com.motorola.camera.ui.uicomponents;

import android.content.res.Resources;
import android.os.Handler;
import android.util.ArraySet;


import com.motorola.camera.CameraApp;
import com.motorola.camera.EventListener;
import com.motorola.camera.Notifier;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.FirstUseStates;
import com.motorola.camera.fsm.camera.states.OnlineHelpStates;
import com.motorola.camera.fsm.camera.states.SecondUseStates;
import com.motorola.camera.fsm.camera.states.SettingsStates;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.SmartCameraStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera3.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class InactivityComponent extends AbstractComponent implements Notifier.Listener {
    /**
     * Both delays are read once from integer resources and are used as milliseconds by
     * sendEmptyMessageDelayed.
     */
    public final int mInactivityDelay;
    public final int mInactivityLongDelay;
    // Message 0 is the inactivity timeout: the state machine is told the user went idle.
    public final Handler mHandler = new Handler(msg -> {
        mEventHandler.dispatchEvent(new Trigger(Trigger.Event.INACTIVE_TIMEOUT));
        return true;
    });

    public InactivityComponent(EventListener eventListener) {
        super(null, eventListener);
        Resources resources = CameraApp.sInstance.getResources();
        this.mInactivityDelay = resources.getInteger(R.integer.setting_inactivity_timeout_value);
        this.mInactivityLongDelay = resources.getInteger(R.integer.setting_inactivity_long_timeout_value);
    }

    @Override // com.motorola.camera.ui.uicomponents.AbstractComponent
    public final Collection getStatesToListenFor() {
        ArraySet arraySet = new ArraySet();
        arraySet.addAll(StateHelper.STATE_KEYS_IDLE);
        arraySet.addAll(Arrays.asList(CameraModeSwitch.MODE_SHOW_UI_KEY, SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY, FirstUseStates.FIRST_USE_TUTORIAL_FEEDBACK_KEY, FirstUseStates.FIRST_USE_CLI_KEY, OnlineHelpStates.ONLINE_HELP_KEY, OnlineHelpStates.ONLINE_HELP_OPENED_KEY, SecondUseStates.SECOND_USE_CLI_KEY, SettingsStates.SETTINGS_OPEN_KEY, SingleShotStates.SS_REVIEW_KEY, VideoStates.CODEC_VIDEO_PAUSED_KEY, VideoStates.CODEC_VIDEO_RESUME_KEY, VideoStates.CODEC_VIDEO_RECORDING_KEY, VideoStates.VIDEO_PAUSED_KEY, VideoStates.VIDEO_REVIEW_KEY));
        return arraySet;
    }

    public final void restartInactivityTimer(int delay) {
        // When the activity-timeout setting is off, nothing happens: no new timeout is posted and
        // an already pending one is not removed.
        if (((Boolean) SettingsManager.get(SettingsManager.ACTIVITY_TIMEOUT).mValue).booleanValue()) {
            Handler handler = this.mHandler;
            // Removing first keeps a single pending timeout, so repeated calls push the deadline
            // out rather than stacking triggers.
            handler.removeMessages(0);
            // The check reads mInactivityDelay rather than delay, so a zero normal delay disables
            // scheduling for both delays; the message is only removed.
            if (this.mInactivityDelay != 0) {
                handler.sendEmptyMessageDelayed(0, delay);
            }
        }
    }

    @Override // com.motorola.camera.Notifier.Listener
    public final void onUpdate(Notifier.TYPE type, Object data) {
        // This matches enum ordinals, so reordering or inserting Notifier.TYPE constants changes
        // which updates restart the timer.
        int ordinal = type.ordinal();
        if (ordinal == 13 || ordinal == 32 || ordinal == 55 || ordinal == 64) {
            restartInactivityTimer(this.mInactivityDelay);
        }
    }

    @Override // com.motorola.camera.ui.uicomponents.AbstractComponent
    public final void pause() {
        Notifier.sNotifier.getClass();
        // These are the same four types added in resume; a timeout already posted stays queued
        // after pause.
        Notifier.removeListener(Notifier.TYPE.DUAL_CAPTURE_PREVIEW_SWAP, this);
        Notifier.removeListener(Notifier.TYPE.PIP_PREVIEW_DRAG, this);
        Notifier.removeListener(Notifier.TYPE.TILT_SHIFT_PARAMS_UPDATE, this);
        Notifier.removeListener(Notifier.TYPE.UPDATE_TIMEOUT, this);
    }

    @Override // com.motorola.camera.ui.uicomponents.AbstractComponent
    public final void resume() {
        Notifier.sNotifier.getClass();
        Notifier.addListener(Notifier.TYPE.DUAL_CAPTURE_PREVIEW_SWAP, this);
        Notifier.addListener(Notifier.TYPE.PIP_PREVIEW_DRAG, this);
        Notifier.addListener(Notifier.TYPE.TILT_SHIFT_PARAMS_UPDATE, this);
        Notifier.addListener(Notifier.TYPE.UPDATE_TIMEOUT, this);
    }

    @Override // com.motorola.camera.ui.uicomponents.AbstractComponent
    public final void stateChanged(ChangeEvent changeEvent) {
        List list = StateHelper.STATE_KEYS_IDLE;
        // Entering checks run before the exit branch, so a transition that enters one listed state
        // while leaving another restarts the timer instead of cancelling it.
        // ONLINE_HELP_OPENED_KEY uses isReentering, so only a repeat entry restarts the timer.
        if (changeEvent.isEntering(list) || changeEvent.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY) || changeEvent.isEntering(SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY) || changeEvent.isEntering(FirstUseStates.FIRST_USE_TUTORIAL_FEEDBACK_KEY) || changeEvent.isEntering(FirstUseStates.FIRST_USE_CLI_KEY) || changeEvent.isEntering(SecondUseStates.SECOND_USE_CLI_KEY) || changeEvent.isEntering(SettingsStates.SETTINGS_OPEN_KEY) || changeEvent.isEntering(SingleShotStates.SS_REVIEW_KEY) || changeEvent.isEntering(VideoStates.VIDEO_REVIEW_KEY) || changeEvent.isEntering(OnlineHelpStates.ONLINE_HELP_KEY) || changeEvent.isReentering(OnlineHelpStates.ONLINE_HELP_OPENED_KEY) || changeEvent.isEntering(VideoStates.CODEC_VIDEO_PAUSED_KEY) || changeEvent.isEntering(VideoStates.CODEC_VIDEO_RESUME_KEY) || changeEvent.isEntering(VideoStates.CODEC_VIDEO_RECORDING_KEY)) {
            restartInactivityTimer(this.mInactivityDelay);
        } else if (changeEvent.isEntering(VideoStates.VIDEO_PAUSED_KEY)) {
            restartInactivityTimer(this.mInactivityLongDelay);
        } else if (changeEvent.isExiting(list) || changeEvent.isExiting(CameraModeSwitch.MODE_SHOW_UI_KEY) || changeEvent.isExiting(SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY) || changeEvent.isExiting(SingleShotStates.SS_REVIEW_KEY) || changeEvent.isExiting(VideoStates.VIDEO_PAUSED_KEY) || changeEvent.isExiting(VideoStates.VIDEO_REVIEW_KEY) || changeEvent.isExiting(OnlineHelpStates.ONLINE_HELP_KEY)) {
            // Cancelling ignores the activity-timeout setting and removes any pending timeout.
            this.mHandler.removeMessages(0);
        }
    }
}
