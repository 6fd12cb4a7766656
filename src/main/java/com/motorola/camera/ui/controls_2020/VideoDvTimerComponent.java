/*
 * Runs the DV start flow for video when the DV setting is on: entering the DV timer state shows a
 * started toast and either dispatches the capture trigger at once or first shows a three-second
 * on-screen countdown. The countdown lives in one shared TimerRunnable posted on timerHandler,
 * which runs on the main looper. showDvTimer resets its count, each tick lowers it, and
 * hideDvTimer reads it on exit to tell whether the countdown was cut short. The countdown text
 * exists only after the view stub is inflated on entering the timer state, so every use of
 * timerText checks for null.
 */
package com.motorola.camera.ui.controls_2020;

import android.os.Handler;
import android.util.ArraySet;
import android.view.View;
import android.widget.TextView;

import com.motorola.camera.EventListener;
import com.motorola.camera.Notifier;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.uicomponents.AbstractComponent;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera3.R;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

public final class VideoDvTimerComponent extends AbstractComponent {
    public static final ArrayList INFLATION_STATES = CollectionsKt.arrayListOf(VideoStates.VIDEO_DV_TIMER_KEY);

    public static final Set LISTENED_STATES;

    /**
     * Bound to the UI context's main looper, so countdown ticks and the immediate capture dispatch
     * both run on the main thread.
     */
    public final Handler timerHandler;
    /**
     * One instance is reused for every countdown, and its count carries state between showDvTimer,
     * the ticks and hideDvTimer.
     */
    public final TimerRunnable timerRunnable;
    public TextView timerText;

    static {
        Set listenedStates = new ArraySet();
        listenedStates.addAll(INFLATION_STATES);
        LISTENED_STATES = listenedStates;
    }

    public VideoDvTimerComponent(View parentView, EventListener eventListener) {
        super(parentView, eventListener);
        this.timerHandler = new Handler(eventListener.getUiContext().getMainLooper());
        this.timerRunnable = new TimerRunnable(this);
    }

    @Override
    public final Collection getStatesToListenFor() {
        return LISTENED_STATES;
    }

    @Override
    public final void inflateViewStub() {
        View inflate = this.mParentView = this.mViewStub.inflate();
        this.mViewStub = null;
        TextView findViewById = (TextView) inflate.findViewById(R.id.video_dv_timer_text);
        this.timerText = findViewById;
        if (findViewById != null) {
            // The starting rotation comes from the orientation stored so far; later orientation
            // changes arrive through rotate.
            findViewById.setRotation((float) (360 - this.mOrientation));
        }
    }

    @Override
    public final void rotate(int orientation) {
        // The orientation is stored even before inflation, so inflateViewStub can use the latest
        // value.
        this.mOrientation = orientation;
        TextView textView = this.timerText;
        if (textView != null) {
            updateLandscapeViewRotation(textView);
        }
    }

    @Override
    public final void stateChanged(ChangeEvent event) {
        boolean hasStartDelay;
        Runnable runnable;
        boolean startDelayEnabled = false;
        super.stateChanged(event);
        // When DV is disabled, every event is ignored, including the exit from the timer state.
        if (SettingsHelper.isVideoDvEnabled()) {
            if (event.isEntering(VideoStates.VIDEO_DV_TIMER_KEY)) {
                ToastUIComponent.ToastFeatureBuilder builder = new ToastUIComponent.ToastFeatureBuilder(R.string.video_dv_started);
                builder.duration(3000);
                ToastUIComponent.ToastFeature feature = builder.build();
                Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, feature);
                Integer startDelay = (Integer) SettingsManager.get(SettingsManager.VIDEO_DV_START_DELAY).mValue;
                // Only a start-delay value of exactly 1 selects the countdown; a null value or any
                // other value starts capture at once.
                if (startDelay != null && startDelay.intValue() == 1) {
                    startDelayEnabled = true;
                }
                if (startDelayEnabled) {
                    runnable = () -> showDvTimer(this);
                } else {
                    // The immediate path posts the capture straight to timerHandler and returns,
                    // so it skips runOnUiThread.
                    this.timerHandler.post(() -> startDvCapture(this));
                    return;
                }
            } else if (event.isExiting(VideoStates.VIDEO_DV_TIMER_KEY)) {
                Integer startDelay = (Integer) SettingsManager.get(SettingsManager.VIDEO_DV_START_DELAY).mValue;
                if (startDelay != null && startDelay.intValue() == 1) {
                    hasStartDelay = true;
                } else {
                    hasStartDelay = false;
                }
                // Without a start delay there is no countdown to hide or cancel on exit.
                if (!hasStartDelay) {
                    return;
                }
                runnable = () -> hideDvTimer(this);
            } else {
                return;
            }
            runOnUiThread(runnable);
        }
    }

    @Override
    public final List viewStubInflationStates() {
        return INFLATION_STATES;
    }

    /* Dispatches a video capture trigger marked as a DV auto start. */
    public static void startDvCapture(VideoDvTimerComponent videoDvTimerComponent) {
        Trigger.Event event = Trigger.Event.VIDEO_CAPTURE;
        Bundle bundle = new Bundle();
        // The trigger type stored under this key marks the capture as a DV auto start rather than
        // a user-initiated one.
        bundle.putSerializable("CAPTURE_TRIGGER", Trigger.TriggerType.DV_AUTO);
        Trigger trigger = new Trigger(event, bundle, false);
        videoDvTimerComponent.mEventHandler.dispatchEvent(trigger);
    }

    /* Shows the timer text starting at 3 and schedules the timer runnable. */
    public static void showDvTimer(VideoDvTimerComponent videoDvTimerComponent) {
        TimerRunnable timerRunnable = videoDvTimerComponent.timerRunnable;
        // The count is reset before every countdown, so a new run starts from 3 even after an
        // earlier run reached 0.
        timerRunnable.count = 3;
        VideoDvTimerComponent component = (VideoDvTimerComponent) timerRunnable.owner;
        TextView textView = component.timerText;
        if (textView != null) {
            textView.setText(String.valueOf(timerRunnable.count));
        }
        TextView textView2 = component.timerText;
        if (textView2 != null) {
            textView2.setVisibility(View.VISIBLE);
        }
        TextView textView3 = component.timerText;
        if (textView3 != null) {
            component.updateLandscapeViewRotation(textView3);
        }
        // The first tick comes one second after 3 is shown. The text then reads 3, 2 and 1 for a
        // second each, and capture starts at the third tick.
        component.timerHandler.postDelayed(timerRunnable, 1000);
    }

    public static void hideDvTimer(VideoDvTimerComponent videoDvTimerComponent) {
        TimerRunnable timerRunnable = videoDvTimerComponent.timerRunnable;
        VideoDvTimerComponent component = (VideoDvTimerComponent) timerRunnable.owner;
        View view = component.timerText;
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
        // Removing the pending tick stops the countdown, so capture is not dispatched after the
        // state has been exited.
        component.timerHandler.removeCallbacks(timerRunnable);
        // The timer had not run down yet, so the started toast is dismissed.
        if (timerRunnable.count > 0) {
            Notifier.sNotifier.notify(Notifier.TYPE.DISMISS_TOAST,
                    R.string.video_dv_started);
        }
    }


    /**
     * The DV start countdown tick, posted one second apart on timerHandler: count is the number
     * still shown, owner the component. Each tick counts down and shows the new number; at zero the
     * text is hidden and the DV capture starts.
     */
    public static final class TimerRunnable implements Runnable {
        public int count;
        public final Object owner;

        public TimerRunnable(VideoDvTimerComponent component) {
            this.owner = component;
        }

        @Override
        public void run() {
            VideoDvTimerComponent component = (VideoDvTimerComponent) this.owner;
            // Starting from 3, the first two ticks show 2 and then 1 and repost; the third tick
            // reaches 0, hides the text and starts capture.
            this.count--;
            TextView textView = component.timerText;
            if (this.count > 0) {
                if (textView != null) {
                    textView.setText(String.valueOf(this.count));
                }
                // The tick reposts itself, and this is the only place the chain continues;
                // hideDvTimer breaks it by removing the pending callback.
                component.timerHandler.postDelayed(this, 1000);
                return;
            }
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
            // At zero nothing is reposted, so the chain ends with a single capture dispatch on the
            // handler's thread.
            startDvCapture(component);
        }
    }
}
