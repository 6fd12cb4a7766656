/*
 * Shows a self-timer countdown on the CLI, driven by TimerCountdownManager through the
 * TimerCountdownCallback methods. When the view is added, it takes the CLI wake lock, registers
 * itself and starts the countdown for timer. Each tick is posted to the counter view, and a cancel
 * removes this content. The finish hides the counter, removes the content and, unless dual screen
 * preview is on, blinks the container black to white to black. The background chosen in
 * onViewInflated is transparent in dual screen preview and black otherwise.
 */
package com.motorola.camera.cli.content.presentation;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.motorola.camera.cli.CliEventListener;
import com.motorola.camera.countdown.TimerCountdownCallback;
import com.motorola.camera.countdown.TimerCountdownManager;
import com.motorola.camera.mcf.McfTask;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.shared.OrientationEventRunnable;
import com.motorola.camera.ui.controls_2020.ComponentAnimationListener;
import com.motorola.camera.ui.widgets.OrientedFrameLayout;
import com.motorola.camera3.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CliCountdownPresentation extends BaseCliPresentationViewHolder
        implements TimerCountdownCallback {

    public final int timer;
    public final AlphaAnimation countdownAnim;
    public TextView cliCountdownTextCounter;
    public OrientedFrameLayout cliCountDownContainer;
    private static final int BLACK_COLOR = Color.BLACK;
    private static final int WHITE_COLOR = Color.WHITE;

    public CliCountdownPresentation(int timer, CliEventListener eventListener) {
        super(eventListener);
        this.timer = timer;
        // The alpha animation fades from fully opaque to fully transparent over one second.
        countdownAnim = new AlphaAnimation(1.0F, 0.0F);
        countdownAnim.setDuration(1000L);
        countdownAnim.setAnimationListener(new ComponentAnimationListener(this, 1));
    }

    @Override
    public void onCountdown(int millisUntilFinished, int finishedTimes) {
        if (cliCountdownTextCounter != null) {
            // The tick is posted to the counter view rather than handled here, and it is dropped
            // when the counter view was not found.
            cliCountdownTextCounter.post(new OrientationEventRunnable(this,
                    finishedTimes, 4));
        }
    }

    @Override
    public void onCountDownCancel() {
        Function0<Unit> function0 = removeSelf;
        if (function0 != null) {
            function0.invoke();
        }
    }

    @Override
    public void onCountDownFinish() {
        // The blink touches views, so it runs at once on the main thread and is otherwise posted
        // to the view; with no view off the main thread, nothing happens.
        if (Looper.getMainLooper().isCurrentThread()) {
            showBlinkAnimationAndClose();
        } else if (view != null) {
            view.post(new McfTask(this, 2));
        }
    }

    @Override
    public void onOrientationChanged() {
        if (cliCountDownContainer != null) {
            cliCountDownContainer.setOrientation(getCliOrientation());
        }
    }

    @Override
    public int presentationLayoutRes() {
        return R.layout.cli_countdown_presentation;
    }

    @Override
    public void onViewInflated() {
        cliCountdownTextCounter = (TextView) (view != null
                ? view.findViewById(R.id.cliCountdownTextCounter)
                : null);
        cliCountDownContainer = (OrientedFrameLayout) (view != null
                ? view.findViewById(R.id.cliCountDownContainer)
                : null);
        int modelColor;
        if (SettingsHelper.isDualScreenPreviewEnabled(false)) {
            modelColor = Color.TRANSPARENT;
            if (cliCountDownContainer != null) {
                cliCountDownContainer.setBackgroundColor(modelColor);
            }
        } else {
            modelColor = BLACK_COLOR;
            if (cliCountDownContainer != null) {
                cliCountDownContainer.setBackgroundColor(modelColor);
            }
        }
    }

    @Override
    public void onViewAdded() {
        acquireCliWakeLock();
        // Registering before start lets the callbacks of this countdown reach this holder.
        TimerCountdownManager.registerCallback(this);
        TimerCountdownManager.start(timer);
    }

    @Override
    public void onViewRemoved() {
    }

    public final void showBlinkAnimationAndClose() {
        if (cliCountdownTextCounter != null) {
            cliCountdownTextCounter.setVisibility(View.GONE);
        }
        // The content is removed before the blink starts, and the animator keeps using the
        // container reference read below.
        Function0<Unit> function0 = removeSelf;
        if (function0 != null) {
            function0.invoke();
        }
        if (SettingsHelper.isDualScreenPreviewEnabled(false)) {
            return;
        }
        OrientedFrameLayout orientedFrameLayout = cliCountDownContainer;
        if (orientedFrameLayout != null) {
            // ofArgb interpolates the colors in ARGB through setBackgroundColor, so over 250 ms
            // the background goes black, white, then black.
            ObjectAnimator whiteBlinkAnimator = ObjectAnimator.ofArgb(orientedFrameLayout, "backgroundColor", BLACK_COLOR, WHITE_COLOR, BLACK_COLOR);
            whiteBlinkAnimator.setDuration(250L);
            whiteBlinkAnimator.start();
        }
    }

}
