/*
 * Serves as one Handler.Callback for several owners, with classId choosing the branch. Id 0
 * handles launch intents for CameraIntentReceiver, id 1 handles nothing, id 2 runs TimerCountdown
 * ticks, and any other id treats the owner as a TouchRoiComponent.LensFadeRoiBehavior, with
 * msg.what choosing a focus-ring action. Each branch casts the owner, so the id given at
 * construction must match the owner's type or the cast throws. Several branches post messages back
 * to the same handler, which makes timed loops: a 100 ms launch retry, delayed focus fades and a 5
 * s drag check.
 */
package com.motorola.camera;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.widgets.gl.AnimationTracker;
import com.motorola.camera.ui.widgets.gl.CountdownAnimationListener;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.TimerCountdown;
import com.motorola.camera.ui.widgets.gl.TouchRoiComponent;
import com.motorola.camera.ui.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.widgets.gl.textures.RoiAlphaCallback;
import com.motorola.camera.ui.widgets.gl.textures.RoiTexture;
import com.motorola.camera.ui.widgets.gl.textures.Texture;
import com.motorola.camera.utility.KeyguardHelper;

public final class HandlerCallback implements Handler.Callback {
    /**
     * Chooses the branch in handleMessage and the type the owner is cast to.
     */
    public final int classId;
    public final Object owner;

    public HandlerCallback(Object owner, int classId) {
        this.classId = classId;
        this.owner = owner;
    }

    /** For a handler whose callback needs no owner (AnalyticsService). */
    public HandlerCallback(int classId) {
        this(null, classId);
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (this.classId) {
            case 0:
                CameraIntentReceiver receiver = (CameraIntentReceiver) this.owner;
                Intent intent = (Intent) msg.obj;
                CameraApp context = CameraApp.sInstance;
                Context baseContext = context.getBaseContext();
                // The system UI launch-source extra takes precedence, and otherwise the caller
                // extra is used, which may be null.
                String source = intent.hasExtra("com.android.systemui.camera_launch_source") ? Util.getIntentSource(intent) : intent.getStringExtra("motorola.intent.extra.CALLER");
                if (Util.KPI) {
                    context.getCameraKpi().startKpiRecord(CameraKpi.KPI.CAMERA_RECEIVER);
                }
                // Device policy may disable the camera while the keyguard is up
                boolean intentCameraLocked = KeyguardHelper.isKeyguardLocked()
                        && (((DevicePolicyManager) baseContext.getSystemService(Context.DEVICE_POLICY_SERVICE))
                                .getKeyguardDisabledFeatures(null)
                                & DevicePolicyManager.KEYGUARD_DISABLE_SECURE_CAMERA)
                                == DevicePolicyManager.KEYGUARD_DISABLE_SECURE_CAMERA;
                // When true at the end, the receiver's pending flag is cleared so the next
                // broadcast is accepted.
                boolean handled = true;
                if (!intentCameraLocked) {
                    if ("wiggle_gesture".equals(source)) {
                        Setting setting = SettingsManager.get(SettingsManager.QUICK_DRAW);
                        // The persisted value is re-read so that a change made in settings since
                        // the last read is used.
                        setting.mPersistBehavior.performRead(setting);
                        if (!((Boolean) setting.mValue).booleanValue()) {
                            // A wiggle gesture with quick draw turned off is dropped, and the
                            // pending flag is cleared right away.
                            receiver.mIntentEnqueued = false;
                            return true;
                        }
                    }
                    // A resumed activity gets a local START broadcast (a shutter click) instead of
                    // a new activity launch; media actions reach it through onActivityRunning.
                    if (context.mResumeRefCount > 0) {
                        if (!MediaControlReceiver.isMediaAction(intent.getAction())) {
                            LocalBroadcastManager.getInstance(baseContext).sendBroadcast(new Intent("motorola.camera.intent.action.START"));
                        }
                        if ("wiggle_gesture".equals(source)) {
                            Notifier.sNotifier.postNotify(Notifier.TYPE.MEDIA_CONTROL, intent);
                        }
                        receiver.onActivityRunning(intent);
                    } else if (context.mStartRefCount > 0) {
                        // While the permissions flow waits for the user, the intent counts as
                        // handled and is dropped.
                        if (!PermissionsManager.getInstance().mWaitingUserAction) {
                            // The activity is still starting; retry shortly and keep the intent pending
                            receiver.mHandler.sendMessageDelayed(receiver.mHandler.obtainMessage(1, intent), 100L);
                            handled = false;
                        }
                    } else {
                        receiver.onActivityStopped(baseContext, intent);
                    }
                }
                receiver.mIntentEnqueued = !handled;
                return true;
            case 1:
                // Id 1 is AnalyticsService's handler thread, built without an owner: it only runs
                // posted work, so no message is handled here.
                return false;
            case 2:
                int what = msg.what;
                if (1 == what) {
                    TimerCountdown timerCountdown = (TimerCountdown) this.owner;
                    // msg.obj is the remaining time in ms.
                    int intValue = ((Integer) msg.obj).intValue();
                    synchronized (timerCountdown) {
                        // The previous tick animation in slot 1 is cancelled so the tracker never
                        // holds two countdown fades.
                        timerCountdown.mAnimationTracker.cancelAnimation(1);
                        if (timerCountdown.mIsTimerRunning) {
                            float endAlpha = 1.0f;
                            if (timerCountdown.mStyle == 1) {
                                // Style 1 fades the digit to 0.3 alpha instead of to full opacity.
                                endAlpha = 0.3f;
                            }
                            // For example, 3000 ms gives a secondsLeft of 2, and any value of at
                            // least 86,400,000 gives -1.
                            int secondsLeft = intValue >= 86400000L ? -1 : (intValue / 1000) - 1;
                            // Each tick is a 1000 ms fade from alpha 1 to endAlpha, and its
                            // listener receives secondsLeft and the remaining time.
                            FadeAnimation fadeAnimation = new FadeAnimation(new CountdownAnimationListener(timerCountdown, secondsLeft, intValue), 1000L, 1.0f, endAlpha, 2, secondsLeft);
                            fadeAnimation.mInterpolator = new DecelerateInterpolator(0.4f);
                            fadeAnimation.startAnimation(timerCountdown.mOrientation, timerCountdown.mCounterText);
                            timerCountdown.mAnimationTracker.addAnimation(fadeAnimation, 1);
                        }
                    }
                } else if (2 == what && ((TimerCountdown) this.owner).mIsTimerRunning) {
                    ((SurfaceTextureRenderer) ((TimerCountdown) this.owner).mRenderer).dispatchEvent(new Trigger(Trigger.Event.TIMER_COMPLETE));
                }
                return true;
            default:
                // msg.what is the ordinal of a six-entry type.
                switch (msg.what) {
                    // msg.obj is the new focus-scan state; the lens move start time is recorded
                    // when scanning begins.
                    case 0:
                        TouchRoiComponent.LensFadeRoiBehavior lensFadeRoiBehavior = (TouchRoiComponent.LensFadeRoiBehavior) this.owner;
                        synchronized (lensFadeRoiBehavior.outer) {
                            TouchRoiComponent touchRoiComponent = lensFadeRoiBehavior.outer;
                            TouchRoiComponent.LensFadeRoiBehavior scanBehavior = (TouchRoiComponent.LensFadeRoiBehavior) this.owner;
                            Boolean bool = (Boolean) msg.obj;
                            touchRoiComponent.mFocusScan = bool.booleanValue();
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            if (scanBehavior.outer.mFocusScan) {
                                scanBehavior.mLensMoveStartTime = elapsedRealtime;
                            } else {
                                long lensMoveStartTime = scanBehavior.mLensMoveStartTime;
                            }
                            scanBehavior.cancel();
                            TouchRoiComponent.LensFadeRoiBehavior roiBehavior = (TouchRoiComponent.LensFadeRoiBehavior) this.owner;
                            // The ring animates only when the ROI is neither active nor locked. On
                            // the first scan it reacts at once; later scans post message 3 after
                            // 250 ms (fade in), and later scan ends post message 2 after 200 ms
                            // (fade out).
                            if (!roiBehavior.outer.mRoiTex.mRoiActive && !((TouchRoiComponent.LensFadeRoiBehavior) this.owner).outer.mRoiTex.mLocked) {
                                if (((TouchRoiComponent.LensFadeRoiBehavior) this.owner).outer.mFocusScan) {
                                    if (roiBehavior.mFirstTime) {
                                        ((TouchRoiComponent.LensFadeRoiBehavior) this.owner).animateFocus(true);
                                    } else {
                                        roiBehavior.mHandler.sendEmptyMessageDelayed(3, 250L);
                                    }
                                } else if (roiBehavior.mFirstTime) {
                                    roiBehavior.reset();
                                } else {
                                    roiBehavior.mHandler.sendEmptyMessageDelayed(2, 200L);
                                }
                            }
                        }
                        return true;
                    case 1:
                        TouchRoiComponent.LensFadeRoiBehavior timeoutBehavior = (TouchRoiComponent.LensFadeRoiBehavior) this.owner;
                        // A focus timeout marks the component and clears first-time state, so
                        // later scan changes take the delayed path.
                        timeoutBehavior.outer.mCafTimeout = true;
                        timeoutBehavior.mFirstTime = false;
                        ((TouchRoiComponent.LensFadeRoiBehavior) this.owner).animateFocus(false);
                        return true;
                    case 2:
                        ((TouchRoiComponent.LensFadeRoiBehavior) this.owner).animateFocus(false);
                        return true;
                    case 3:
                        ((TouchRoiComponent.LensFadeRoiBehavior) this.owner).animateFocus(true);
                        return true;
                    case 4:
                        TouchRoiComponent dragComponent = ((TouchRoiComponent.LensFadeRoiBehavior) this.owner).outer;
                        // Repeats every 5000 ms while a touch area exists and stops once it
                        // becomes null. removeMessages keeps at most one check queued, and when
                        // not dragging it sends an ROI_DRAG event that turns dragging off.
                        if (dragComponent.mTouchArea != null) {
                            if (!dragComponent.mDragging) {
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("LOCATION", dragComponent.mTouchArea);
                                bundle.putBoolean("ENABLE", false);
                                ((SurfaceTextureRenderer) dragComponent.mRenderer).dispatchEvent(new Trigger(Trigger.Event.ROI_DRAG, bundle, false));
                            }
                            Handler handler = ((TouchRoiComponent.LensFadeRoiBehavior) this.owner).mHandler;
                            handler.removeMessages(4);
                            handler.sendEmptyMessageDelayed(4, 5000L);
                        }
                        return true;
                    case 5:
                        RoiTexture roiTexture = ((TouchRoiComponent.LensFadeRoiBehavior) this.owner).outer.mRoiTex;
                        AnimationTracker animationTracker = roiTexture.mAnimationTracker;
                        animationTracker.cancelAnimation(4);
                        // A locked ROI fades the exposure texture only if exposure compensation is
                        // supported, otherwise it fades nothing. An unlocked ROI fades the ROI
                        // texture.
                        boolean locked = roiTexture.mLocked;
                        Texture texture = null;
                        if (locked) {
                            if (roiTexture.mSupportsExposureComp) {
                                texture = roiTexture.mExposureTex;
                            }
                        } else {
                            texture = roiTexture.mRoiTex;
                        }
                        if (texture != null) {
                            // The fade goes over 500 ms from alpha 1 to 0.38 when locked or to 0.5
                            // when unlocked, and is tracked in slot 4, replacing the cancelled
                            // one.
                            float alpha = 0.38f;
                            if (!locked) {
                                alpha = 0.5f;
                            }
                            GeneralAnimation generalAnimation = new GeneralAnimation(new RoiAlphaCallback(roiTexture, texture), 500L, 1.0f, alpha, 1, 0);
                            generalAnimation.mInterpolator = new DecelerateInterpolator();
                            generalAnimation.startAnimation(roiTexture.mDisplayOrientation, texture);
                            animationTracker.addAnimation(generalAnimation, 4);
                        }
                        return true;
                    default:
                        // Unknown what values are consumed without action.
                        return true;
                }
        }
    }
}
