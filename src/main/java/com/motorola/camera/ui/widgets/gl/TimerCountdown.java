/*
 * Shows a countdown counter as a GL text texture for the capture timer, the video timer and
 * long-exposure captures. stateChanged reacts to camera state transitions: it picks a style,
 * positions the text, registers with TimerCountdownManager and starts or stops the countdown. The
 * first onCountdown callback posts a handler message lined up to whole seconds.
 * CountdownAnimationListener, which takes this object as owner, changes mCounterText under this
 * object's monitor, while onPreDraw advances mAnimationTracker each frame. mCounterText stays null
 * until loadTextures creates it.
 */
package com.motorola.camera.ui.widgets.gl;

import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.ArraySet;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.motorola.camera.CameraApp;
import com.motorola.camera.HandlerCallback;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.countdown.TimerCountdownCallback;
import com.motorola.camera.countdown.TimerCountdownManager;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.widgets.gl.textures.TextTexture;
import com.motorola.camera.ui.widgets.gl.textures.Texture;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

import com.motorola.camera.ui.layoutmanager.LayoutManagerUtil;
import com.motorola.camera.fsm.camera.LongExposureCapture;

public final class TimerCountdown extends iGlComponent implements TimerCountdownCallback {
    /**
     * Runs the counter animations and is advanced once per frame in onPreDraw; animation id 1 is
     * the one cancelled on a countdown cancel or a star-trail stop.
     */
    public final AnimationTracker mAnimationTracker = new AnimationTracker();
    public TextTexture mCounterText;
    /**
     * Main-looper handler whose callback gets this component. onCountdown posts messages 1 and 2
     * to it, and CountdownAnimationListener posts message 2 when its animation ends.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper(), new HandlerCallback(this, 2));
    /**
     * Volatile because onCountdown reads and sets it without the lock. It lets only the first
     * callback of a countdown schedule a message, until a stop or cancel clears it.
     */
    public volatile boolean mIsTimerRunning;
    /**
     * Style 1 is the large seconds counter at text size 72. Style 2 is the small counter with an s
     * suffix and style 3 the small elapsed-time counter, both at text size 20. The style also
     * selects the branch taken in setLocation.
     */
    public int mStyle;

    public TimerCountdown(iRenderer renderer, TextureManager textureManager) {
        super(renderer, textureManager);
    }

    @Override  // com.motorola.camera.ui.widgets.gl.iGlComponent
    public Collection getStatesToListenFor() {
        // Holds the app-closing states plus every timer and long-exposure state that stateChanged
        // handles.
        Set states = new ArraySet();
        states.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        states.addAll(Arrays.asList(new StateKey[]{SingleShotStates.SS_CAPTURE_TIMER_KEY}));
        states.addAll(Arrays.asList(new StateKey[]{SingleShotStates.SS_LP_CONTINUOUS_CAPTURE_KEY}));
        states.addAll(Arrays.asList(new StateKey[]{SingleShotStates.SS_LP_CONTINUOUS_SINGLE_CAPTURE_KEY}));
        states.addAll(Arrays.asList(new StateKey[]{SingleShotStates.SS_LP_CREATE_FINAL_REQUEST_KEY}));
        states.addAll(Arrays.asList(new StateKey[]{SingleShotStates.SS_LP_CONTINUOUS_STOP_KEY}));
        states.addAll(Arrays.asList(new StateKey[]{VideoStates.VIDEO_TIMER_KEY}));
        return states;
    }

    @Override  // com.motorola.camera.ui.widgets.gl.iGlComponent
    public String getTag() {
        return "TimerCountdown";
    }

    @Override  // com.motorola.camera.ui.widgets.gl.iGlComponent
    public synchronized boolean loadTextures() {
        // The counter starts hidden as large style-1 text with a half-transparent black shadow;
        // onRotate then applies the current orientation and position.
        TextTexture counterText = new TextTexture(this.mRenderer, "0", 72.0f, -1, 0);
        this.mCounterText = counterText;
        counterText.loadTexture();
        this.mCounterText.setVisibility(false);
        this.mCounterText.setShadowLayer(2.0f, 2.0f, 2.0f, 0x7F000000);
        this.mCounterText.setDisplayOrientation(this.mOrientation);
        this.mStyle = 1;
        this.onRotate(this.mOrientation);
        return true;
    }

    @Override  // com.motorola.camera.countdown.TimerCountdownCallback
    public void onCountDownCancel() {
        // Clearing the flag lets the next onCountdown schedule again, and cancelling animation 1
        // stops the running digits.
        synchronized(this) {
            this.mIsTimerRunning = false;
            this.mAnimationTracker.cancelAnimation(1);
        }
    }

    @Override  // com.motorola.camera.countdown.TimerCountdownCallback
    public void onCountDownFinish() {
    }

    @Override  // com.motorola.camera.countdown.TimerCountdownCallback
    public void onCountdown(int remaining, int total) {
        int wholeSeconds;
        // Only the first callback while no countdown is running schedules anything.
        if(!this.mIsTimerRunning) {
            this.mIsTimerRunning = true;
            // For remaining 3400, fraction is 400 and wholeSeconds is 3000, so message 1 carrying
            // 3000 is posted after 400 ms. For remaining 700, wholeSeconds is 0, so message 2 is
            // posted after 700 ms instead.
            int fraction = remaining % 1000;
            wholeSeconds = remaining - fraction;
            // Wait out the sub-second part so the ticks line up with whole seconds
            this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage((wholeSeconds >= 1000 ? 1 : 2), wholeSeconds), ((long)fraction));
        }
    }

    @Override  // com.motorola.camera.ui.widgets.gl.iGlComponent
    public synchronized void onDraw(float[] mvpMatrix, float[] viewMatrix, float[] projMatrix) {
        this.mCounterText.draw(mvpMatrix, projMatrix);
    }

    @Override  // com.motorola.camera.ui.widgets.gl.iGlComponent
    public synchronized boolean onPreDraw(float[] mvpMatrix, float[] viewMatrix, float[] projMatrix) {
        // Animations advance before drawing, and the return value is the counter's visibility
        // flag.
        this.mAnimationTracker.animationUpdate(mvpMatrix);
        return this.mCounterText.mVisible;
    }

    @Override  // com.motorola.camera.ui.widgets.gl.iGlComponent
    public synchronized void onRotate(int orientation) {
        this.mOrientation = orientation;
        // The orientation is stored even before the texture exists, so loadTextures can apply it
        // later through onRotate.
        if(this.mCounterText != null) {
            this.mCounterText.setDisplayOrientation(orientation);
            this.mCounterText.setPreRotation(orientation, 0.0f, 0.0f, 1.0f);
            this.setLocation();
        }
    }

    @Override  // com.motorola.camera.ui.widgets.gl.iGlComponent
    public synchronized void onSurfaceChanged(PreviewSize previewSize, PreviewSize viewSize) {
    }

    /**
     * Sets the counter's post-translation for the current orientation, style and display. Nothing
     * happens until the texture is initialized, and each branch sets one translation and returns.
     */
    public synchronized void setLocation() {
        float offset = 0.0f;
        if(this.isTexInitialized()) {
            // Place the counter next to the cutout of the cover display
            if(LayoutManagerUtil.hasCliCutout(((SurfaceTextureRenderer)this.mRenderer).getLayoutManager())) {
                float cutoutHeight = ((LayoutManager)((SurfaceTextureRenderer)this.mRenderer).getLayoutManager()).mDisplayCutout.getBoundingRectTop().height();
                if(LayoutManagerUtil.isCliCutoutOnBottom(((SurfaceTextureRenderer)this.mRenderer).getLayoutManager())) {
                    cutoutHeight = ((LayoutManager)((SurfaceTextureRenderer)this.mRenderer).getLayoutManager()).mDisplayCutout.getBoundingRectBottom().height();
                }
                // With a 100-pixel cutout on an 800-high view, the offset is 300 at orientation 0
                // and -300 at 180. At 90 and 270 the same arithmetic runs on the width along x.
                // This branch ignores mStyle.
                if(this.mOrientation == 0 || this.mOrientation == 180) {
                    offset = this.mViewSize.height / 2.0f - cutoutHeight;
                    Texture counterText = this.mCounterText;
                    if(this.mOrientation != 0) {
                        offset = -offset;
                    }
                    counterText.setPostTranslation(0.0f, offset, 0.0f);
                }
                if(this.mOrientation == 90 || this.mOrientation == 270) {
                    float offsetX = -this.mViewSize.width / 2.0f + cutoutHeight;
                    this.mCounterText.setPostTranslation((this.mOrientation == 90 ? offsetX : -offsetX), 0.0f, 0.0f);
                }
                return;
            }
            if(this.mStyle != 2 && this.mStyle != 3) {
                // Large counter: near the top of the view, below the preview top and the top inset
                float centerOffset = this.mViewSize.height / 2.0f - ((float)this.mCounterText.getLayoutSize().y) / 2.0f;
                float offsetY;
                // On the cover display at 180 degrees, the margin is scaled by the surface density
                // and the center offset is negated.
                if(((SurfaceTextureRenderer)this.mRenderer).isCliDisplay() && this.mOrientation == 180) {
                    offsetY = ((float)((SurfaceTextureRenderer)this.mRenderer).getLayoutManager().getTsbMarginHeight()) * ((SurfaceTextureRenderer)this.mRenderer).getSurfaceDensity() + centerOffset * -1.0f;
                }
                else {
                    float previewTop = CameraApp.sInstance.mPreviewRect.top;
                    SurfaceTextureRenderer renderer = (SurfaceTextureRenderer)this.mRenderer;
                    int insetTop = ((LayoutManager)renderer.getLayoutManager()).mInsets.top;
                    PreviewSize viewSize;
                    float insetOffset;
                    // The top inset is scaled from raw screen height to view height. An 80-pixel
                    // inset with a 1200-high view and a 2400-high raw screen gives 40.
                    if(insetTop > 0 && (viewSize = renderer.mViewSize) != null) {
                        Point rawSize = CameraApp.sInstance.mRawSize;
                        insetOffset = insetTop * ((float)viewSize.height / rawSize.y);
                    }
                    else {
                        insetOffset = 0.0f;
                    }
                    // Subtracting the larger of the preview top and the scaled inset keeps the
                    // counter clear of both.
                    offsetY = centerOffset - Math.max(previewTop, insetOffset);
                }
                Texture counterText = this.mCounterText;
                counterText.setPostTranslation(0.0f, offsetY, 0.0f);
                return;
            }
            // Small counter: placed at the mode carousel
            float carouselOffset = -this.mViewSize.height / 2.0f + ((SurfaceTextureRenderer)this.mRenderer).getLayoutManager().getModeCarouselY() * ((SurfaceTextureRenderer)this.mRenderer).getSurfaceDensity();
            Texture counterText = this.mCounterText;
            counterText.setPostTranslation(0.0f, carouselOffset, 0.0f);
        }
    }

    @Override  // com.motorola.camera.ui.widgets.gl.iGlComponent
    public synchronized void stateChanged(ChangeEvent event) {
        FsmContext.BundleType bundleType;
        StateKey captureTimerKey = SingleShotStates.SS_CAPTURE_TIMER_KEY;
        // Leaving a timer state or reaching the final long-exposure request stops the manager,
        // passing the CANCELLED flag from the video or single-shot bundle. The method then keeps
        // checking the remaining cases for the same event.
        if(event.isExiting(captureTimerKey) || event.isEntering(SingleShotStates.SS_LP_CREATE_FINAL_REQUEST_KEY) || event.isExiting(VideoStates.VIDEO_TIMER_KEY)) {
            boolean isVideo = SettingsHelper.isCurrentVideoFamilyMode();
            FsmContext fsmContext = (FsmContext)event.mFsmContext;
            if(isVideo) {
                bundleType = FsmContext.BundleType.VIDEO;
            }
            else {
                bundleType = FsmContext.BundleType.SINGLE_SHOT;
            }
            TimerCountdownManager.stop(fsmContext.getBundle(bundleType).getBoolean("CANCELLED", false));
            this.mIsTimerRunning = false;
        }
        // On app close, the countdown is stopped as cancelled, the counter is hidden and the
        // renderer's render-request flag is set.
        if(event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            TimerCountdownManager.stop(true);
            if(this.mCounterText != null) {
                this.mCounterText.setVisibility(false);
            }
            ((SurfaceTextureRenderer)this.mRenderer).mRenderRequest = true;
            return;
        }
        if(event.isEntering(SingleShotStates.SS_LP_CONTINUOUS_STOP_KEY)) {
            // Only a cancelled star-trail capture stops the countdown here; otherwise it keeps
            // running.
            if(!LongExposureCapture.isStarTrailCaptureCancel(((FsmContext)event.mFsmContext))) {
                return;
            }
            TimerCountdownManager.stop(true);
            this.mAnimationTracker.cancelAnimation(1);
            this.mIsTimerRunning = false;
            return;
        }
        if(event.isEntering(SingleShotStates.SS_LP_CONTINUOUS_CAPTURE_KEY) || event.isEntering(SingleShotStates.SS_LP_CONTINUOUS_SINGLE_CAPTURE_KEY)) {
            // Shutter values below 120000 get style 2 (seconds with an s) and longer ones get
            // style 3 (elapsed-time text). The same value is passed to start as the countdown
            // length.
            int style = (SettingsHelper.getArcLongExposureShutterSpeed() < 120000L ? 2 : 3);
            // The style is set before setLocation because placement and text size depend on it. It
            // is also set before the countdown starts because CountdownAnimationListener fixes its
            // format from mStyle when it is built.
            this.updateStyle(style);
            this.setLocation();
            TimerCountdownManager.registerCallback(this);
            TimerCountdownManager.start(((int)SettingsHelper.getArcLongExposureShutterSpeed()));
            return;
        }
        if(event.isReentering(SingleShotStates.SS_LP_CONTINUOUS_SINGLE_CAPTURE_KEY)) {
            // Re-entering single capture only stops the countdown when the star-trail capture was
            // cancelled.
            if(!LongExposureCapture.isStarTrailCaptureCancel(((FsmContext)event.mFsmContext))) {
                return;
            }
            TimerCountdownManager.stop(true);
            this.mIsTimerRunning = false;
            return;
        }
        if(event.isReentering(captureTimerKey) || event.isEntering(captureTimerKey) || event.isEntering(VideoStates.VIDEO_TIMER_KEY)) {
            FsmContext.BundleType timerBundleType = (SettingsHelper.isCurrentVideoFamilyMode() ? FsmContext.BundleType.VIDEO : FsmContext.BundleType.SINGLE_SHOT);
            // The timer length comes from the TIMER entry of the video or single-shot bundle, with
            // 0 as the default.
            int timerMs = ((FsmContext)event.mFsmContext).getBundle(timerBundleType).getInt("TIMER", 0);
            this.updateStyle(1);
            this.setLocation();
            TimerCountdownManager.registerCallback(this);
            // The countdown is shown on the cover display instead when dual screen preview is active
            boolean showOnCoverDisplay = SettingsHelper.isDualScreenSupported(((FsmContext)event.mFsmContext).isCliDisplay()) && !(((Integer)SettingsManager.get(SettingsManager.DUAL_SCREEN_PREVIEW_MODE).mValue).intValue() == 0 && !((Boolean)SettingsManager.get(SettingsManager.DUAL_SCREEN_ANIMATION).mValue).booleanValue()) && !SettingsHelper.isFrontCameraType(SettingsManager.getCurrentCameraType());
            if(showOnCoverDisplay) {
                // The countdown is handed to the cover-display content receiver by local
                // broadcast, with action 2, content 2 and the timer length. No local countdown is
                // started here, although the callback is already registered.
                Intent intent = new Intent("com.motorola.camera3.CLI_CONTENT_ACTION_RECEIVER");
                intent.putExtra("com.motorola.camera3.EXTRA_ACTION", 2);
                intent.putExtra("com.motorola.camera3.EXTRA_CONTENT", 2);
                intent.putExtra("com.motorola.camera3.EXTRA_COUNTDOWN_TIMER", timerMs);
                LocalBroadcastManager.getInstance(CameraApp.sInstance).sendBroadcast(intent);
                return;
            }
            TimerCountdownManager.start(timerMs);
            return;
        }
    }

    @Override  // com.motorola.camera.ui.widgets.gl.iGlComponent
    public synchronized void unloadTextures() {
        // Unloading is skipped when the texture was never initialized.
        if(this.isTexInitialized()) {
            this.mCounterText.unloadTexture();
        }
    }

    public synchronized void updateStyle(int style) {
        // Re-applying the current style does nothing. Style 1 restores the size 72 used at load,
        // styles 2 and 3 shrink the text to 20, and values other than 0 to 3 change only mStyle.
        if(this.mStyle != style) {
            this.mStyle = style;
            if(style == 0) {
                throw new NullPointerException();
            }
            switch(this.mStyle) {
                case 1: {
                    this.mCounterText.setTextSize(72.0f);
                    return;
                }
                case 2: 
                case 3: {
                    this.mCounterText.setTextSize(20.0f);
                }
            }
        }
    }
}
