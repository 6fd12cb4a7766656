/*
 * Drives the timer digits of a TimerCountdown while a repeating animation runs. The start callback
 * shows the counter, each repeat rewrites its text, and the end callback hides it and posts
 * message 2 to the owner's handler. Every start or repeat shows the current value and then moves
 * it by one second through playBeep. Text changes hold the owner's monitor, which is the same lock
 * the owner's synchronized draw methods use.
 */
package com.motorola.camera.ui.widgets.gl;

import android.text.format.DateUtils;

import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.SettingSoundPlayer;
import com.motorola.camera.ui.widgets.gl.animations.Animation;
import com.motorola.camera.ui.widgets.gl.textures.TextTexture;

import java.util.Locale;

import com.motorola.camera.ui.widgets.gl.animations.BaseAnimationCallback;

public final class CountdownAnimationListener extends BaseAnimationCallback {
    public final String mFormat;
    public int mRemaining;
    public final int mStep;
    public final int mTotal;
    public final boolean playTone;
    public final TimerCountdown owner;

    /**
     * A direction of -1 counts up from one second (1000, 2000, ...), and any other value counts
     * down from total. The format and tone are fixed here from the owner's mStyle, so a later
     * style change does not reach this listener. Style 1 shows bare seconds and may beep, style 2
     * appends s, and other styles use elapsed-time text such as 2:05 for 125 seconds.
     */
    public CountdownAnimationListener(TimerCountdown timerCountdown, int direction, int total) {
        super();
        this.owner = timerCountdown;
        this.mRemaining = (direction == -1 ? 1000 : total);
        this.mStep = direction == -1 ? 1000 : -1000;
        this.mTotal = total;
        this.mFormat = timerCountdown.mStyle == 1 ? "%d" : (timerCountdown.mStyle == 2 ? "%ds" : "");
        this.playTone = timerCountdown.mStyle == 1 && ((Boolean)SettingsManager.get(SettingsManager.SHUTTER_TONE).mValue).booleanValue();
    }

    @Override  // BaseAnimationCallback
    public void onAnimationEnd(Animation animation) {
        // The digits are hidden and the owner's handler is told with message 2 before the renderer
        // goes back to drawing when dirty.
        synchronized(this.owner) {
            this.owner.mCounterText.setVisibility(false);
            this.owner.mHandler.sendEmptyMessage(2);
        }
        ((SurfaceTextureRenderer)this.owner.mRenderer).requestRenderWhenDirty(this.owner);
    }

    @Override  // BaseAnimationCallback
    public void onAnimationRepeat() {
        TextTexture counterText;
        String text;
        synchronized(this.owner) {
            // Integer division drops partial seconds, so 2500 shows as 2.
            int seconds = this.mRemaining / 1000;
            if(this.mFormat.isEmpty()) {
                counterText = this.owner.mCounterText;
                text = DateUtils.formatElapsedTime(null, ((long)seconds));
            }
            else {
                counterText = this.owner.mCounterText;
                text = String.format(Locale.getDefault(), this.mFormat, new Object[]{ ((int)seconds) });
            }
            counterText.setText(text);
        }
        this.playBeep();
    }

    @Override  // BaseAnimationCallback
    public void onAnimationStart() {
        TextTexture counterText;
        String text;
        ((SurfaceTextureRenderer)this.owner.mRenderer).requestRenderContinuously(this.owner);
        synchronized(this.owner) {
            int seconds = this.mRemaining / 1000;
            if(this.mFormat.isEmpty()) {
                counterText = this.owner.mCounterText;
                text = DateUtils.formatElapsedTime(null, ((long)seconds));
            }
            else {
                counterText = this.owner.mCounterText;
                text = String.format(Locale.getDefault(), this.mFormat, new Object[]{ ((int)seconds) });
            }
            counterText.setText(text);
            this.owner.mCounterText.setVisibility(true);
        }
        this.playBeep();
    }

    /**
     * This must run on every tick even with tones off, because it is the only place mRemaining
     * advances. Counting down from 10000, the ticks at 10000 through 3000 beep once and the ticks
     * at 2000 and 1000 beep twice. A total under 5000 always beeps once.
     */
    public void playBeep() {
        if(this.playTone) {
            SettingSoundPlayer.play(null, (this.mRemaining > 2000 || this.mTotal < 5000 ? SettingSoundPlayer.Sound.BEEP_ONCE : SettingSoundPlayer.Sound.BEEP_TWICE));
        }
        this.mRemaining += this.mStep;
    }
}
