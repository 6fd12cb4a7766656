/*
 * GL component for touch-to-focus feedback, built in stage two of TextureManager's loading.
 * Entering the ROI state activates the ring, notifies colliding components, starts the fade timer,
 * registers the motion sensors and schedules a location resend. Exiting undoes each of these.
 * Separately, from the first idle state on, LensFadeRoiBehavior listens to the auto focus sub
 * state machine and animates the ring for lens moves while no ROI is active. All timers are
 * messages on one main-looper Handler, and entering an app-closing state stops the sensors, drops
 * those messages and detaches from the focus machine.
 */
package com.motorola.camera.ui.widgets.gl;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.ArraySet;
import android.view.MotionEvent;

import com.motorola.camera.CameraApp;
import com.motorola.camera.ControllerSensorListener;
import com.motorola.camera.HandlerCallback;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.states.RoiStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.subfsms.AutoFocusStateMachine;
import com.motorola.camera.fsm.camera.subfsms.SubStateMachine;
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.widgets.gl.textures.RoiTexture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * Touch to focus and expose: owns the ROI ring (RoiTexture), which turns taps, drags and long
 * presses into ROI triggers. While a ROI is set, the ring fades after a while (startRoiTiming),
 * components under it are told of the overlap (checkCollision), and a shake of the device (linear
 * acceleration and gyroscope, see ControllerSensorListener) resets it.
 */
public final class TouchRoiComponent extends iGlComponent implements RoiTexture.RoiCallback {
    /**
     * Delay before the ring of a set ROI fades to its idle alpha.
     */
    public static final long ROI_FADE_DELAY = 3000L;
    /**
     * Change of the fitted acceleration (m/s^2) against the first one that counts as a move.
     */
    public static final float ACCELERATION_THRESHOLD = 1.0f;

    /**
     * Created in loadTextures; checkCollision, onRotate and onSurfaceChanged skip their work while
     * it is still null.
     */
    public RoiTexture mRoiTex;
    /**
     * Created along with the component, so its Handler exists before any state change or timing
     * call uses it.
     */
    public final LensFadeRoiBehavior mLensMovementBehavior = new LensFadeRoiBehavior(this);
    /**
     * Touch location of the ROI in view coordinates; null while no ROI is set.
     */
    public PointF mTouchArea;
    public boolean mDragging;
    public boolean mTouchingBar;
    public boolean mFocusScan;
    public boolean mCafTimeout;
    /**
     * When set, entering the ROI state leaves the ring invisible and animateFocus does nothing.
     */
    public boolean mShouldKeepHidden;
    /**
     * Fixed at construction; registerSensor returns at once when it is false.
     */
    public final boolean mSensorSupported;
    /**
     * Tracks registration so that repeated register or unregister calls are ignored.
     */
    public boolean mSensorRegistered;
    public final SensorManager mSensorManager;
    public final ControllerSensorListener mSensorListener = new ControllerSensorListener(this, 4);
    /**
     * Non-null from the first idle state until an app-closing state; while set, a later idle entry
     * does not attach the lens listener again.
     */
    public SubStateMachine mAutoFocusMachine;

    // Shake detection state, written by ControllerSensorListener and cleared by resetSensorValues
    public long mLastT;
    public long mFirstT;
    public float mVelX;
    public float mVelY;
    public float mVelZ;
    public final ArrayList<SensorData> mVelocityList = new ArrayList<>();
    public final ArrayList<float[]> mAccList = new ArrayList<>();
    public float[] mStartAcc;
    public float mGyroTimestamp;
    public long mGyroTimestampNs;
    public float mAngleX;
    public float mAngleY;
    public float mAngleZ;

    public TouchRoiComponent(iRenderer renderer, TextureManager textureManager) {
        super(renderer, textureManager);
        // getSystemService can return null, and the support check below treats that as no sensors.
        mSensorManager = (SensorManager) CameraApp.sInstance.getSystemService(Context.SENSOR_SERVICE);
        // Both sensors are needed: linear acceleration for moves, the gyroscope for turns.
        mSensorSupported = mSensorManager != null
                && mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION) != null
                && mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
    }

    /**
     * Hides the toast shown when the ROI was locked.
     */
    public static void dismissLockToast() {
        Notifier.sNotifier.notify(Notifier.TYPE.DISMISS_TOAST, null);
    }

    /**
     * Lets every other component react to the ROI ring over it (its collision policy).
     */
    public void checkCollision() {
        // Before loadTextures, a collision check notifies nobody.
        if (mRoiTex == null) {
            return;
        }
        // The ring's current rectangle goes to every other component's collision policy; the
        // component itself is skipped, so the ring is never checked against itself.
        RectWrapper peeker = mRoiTex.getRect();
        // Iterates TextureManager's shared map, so it reaches only components already published
        // there.
        Iterator it = ((TextureManager) mTextureManager).mComponents.values().iterator();
        while (it.hasNext()) {
            iGlComponent component = (iGlComponent) it.next();
            if (component != null && component != this) {
                component.mCollisionPolicy.onCollisionCheck(peeker);
            }
        }
    }

    /**
     * Resets the ROI after the device moved: unlocked, inactive, and the state machine told.
     */
    public void dispatchReset() {
        // Unlike checkCollision, this has no null check on mRoiTex, so it can only run after
        // loadTextures.
        mRoiTex.setFocusExposeLocked(false, true);
        mRoiTex.setRoiActive(false);
        startRoiTiming(false);
        // Clearing mTouchArea here keeps it null even before the ROI exit event arrives.
        mTouchArea = null;
        ((SurfaceTextureRenderer) mRenderer).dispatchEvent(new Trigger(Trigger.Event.ROI_SET_EXIT));
    }

    @Override  // com.motorola.camera.ui.widgets.gl.iGlComponent
    public Collection getStatesToListenFor() {
        Set states = new ArraySet();
        states.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        states.addAll(StateHelper.STATE_KEYS_IDLE);
        states.addAll(Arrays.asList(new StateKey[]{RoiStates.ROI_KEY}));
        return states;
    }

    @Override  // com.motorola.camera.ui.widgets.gl.iGlComponent
    public String getTag() {
        return "TouchRoiComponent";
    }

    /**
     * Whether an acceleration change counts as a move of the device.
     */
    public boolean isAcceleration(float delta, float start) {
        // Example: a value of 10.6 against a start of 9.5 differs by 1.1, above 1.0, so it counts
        // as a move; a difference of exactly 1.0 does not.
        return Math.abs(delta - start) > ACCELERATION_THRESHOLD;
    }

    @Override  // com.motorola.camera.ui.widgets.gl.iGlComponent
    public synchronized boolean loadTextures() {
        mRoiTex = new RoiTexture(mRenderer, this, this);
        // The texture gets the current view size before loadTexture, and it stays hidden until the
        // ROI state or a lens scan shows it.
        mRoiTex.mViewSize = mViewSize;
        mRoiTex.loadTexture();
        mRoiTex.setVisibility(false);
        mRoiTex.setDisplayOrientation(mOrientation);
        return true;
    }

    @Override  // com.motorola.camera.ui.widgets.gl.iGlComponent
    public synchronized void onDraw(float[] mvpMatrix, float[] viewMatrix, float[] projMatrix) {
        mRoiTex.draw(mvpMatrix, projMatrix);
    }

    @Override  // com.motorola.camera.ui.widgets.gl.iGlComponent
    public synchronized boolean onPreDraw(float[] mvpMatrix, float[] viewMatrix, float[] projMatrix) {
        mRoiTex.onPreDraw(mvpMatrix, projMatrix);
        return mRoiTex.mVisible;
    }

    @Override  // com.motorola.camera.ui.widgets.gl.iGlComponent
    public synchronized void onRotate(int orientation) {
        // The orientation is stored even before loading, so loadTextures can apply it to the new
        // texture.
        mOrientation = orientation;
        if (mRoiTex != null) {
            mRoiTex.setDisplayOrientation(orientation);
            mRoiTex.setPreRotation(orientation, 0.0f, 0.0f, 1.0f);
        }
    }

    @Override  // com.motorola.camera.ui.widgets.gl.iGlComponent
    public synchronized void onSurfaceChanged(PreviewSize viewSize, PreviewSize previewSize) {
        if (mRoiTex != null) {
            mRoiTex.mViewSize = viewSize;
        }
    }

    @Override  // com.motorola.camera.ui.widgets.gl.iGlComponent
    public boolean onUiEvent(MotionEvent event) {
        // Before the texture exists, events are reported as not handled.
        return isTexInitialized() && mRoiTex.onUiEvent(event);
    }

    /**
     * Starts the sensors that reset a set ROI when the device moves, or stops them.
     */
    public synchronized void registerSensor(boolean register) {
        // Returns early when the sensors are missing or already in the wanted state, so a second
        // call with the same value has no effect.
        if (!mSensorSupported || register == mSensorRegistered) {
            return;
        }
        if (register) {
            // Old samples are cleared first, so each registration starts its shake detection from
            // an empty history.
            resetSensorValues();
            mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_GAME);
            mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_GAME);
        } else {
            // A single unregister call removes the listener from both sensors.
            mSensorManager.unregisterListener(mSensorListener);
        }
        mSensorRegistered = register;
    }

    public void resetSensorValues() {
        mLastT = 0L;
        mFirstT = 0L;
        mVelX = 0.0f;
        mVelY = 0.0f;
        mVelZ = 0.0f;
        mVelocityList.clear();
        mAccList.clear();
        mStartAcc = null;
        mGyroTimestamp = 0.0f;
        mAngleX = 0.0f;
        mAngleY = 0.0f;
        mAngleZ = 0.0f;
    }

    /**
     * true (re)starts the delay after which the ring of a set ROI fades; false holds it at full
     * alpha, e.g. while the exposure bar is touched.
     */
    public void startRoiTiming(boolean start) {
        Handler handler = mLensMovementBehavior.mHandler;
        // Message 5 is removed first, so a restart resets the 3 s delay instead of adding a second
        // fade; for example, a restart after 2 s fires 3 s after the restart, not 1 s later.
        handler.removeMessages(5);
        if (start) {
            handler.sendEmptyMessageDelayed(5, ROI_FADE_DELAY);
        }
    }

    @Override  // com.motorola.camera.ui.widgets.gl.iGlComponent
    public synchronized void stateChanged(ChangeEvent event) {
        // App closing is handled first and alone: sensors off, every handler message and callback
        // dropped, and the lens listener detached, with the ring left untouched.
        if (event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            registerSensor(false);
            mLensMovementBehavior.cancel();
            mLensMovementBehavior.mHandler.removeCallbacksAndMessages(null);
            if (mAutoFocusMachine != null) {
                mAutoFocusMachine.removeStateListener(mLensMovementBehavior);
                mAutoFocusMachine = null;
            }
            return;
        }
        // Only the first idle entry attaches the listener; later idle entries fall through to the
        // ROI handling below.
        if (event.isEntering(StateHelper.STATE_KEYS_IDLE) && mAutoFocusMachine == null) {
            // Lens movement is followed from the first idle state on.
            mAutoFocusMachine = ((FsmContext) event.mFsmContext).getSubStateMachine(FsmContext.SubStateMachineType.AUTO_FOCUS);
            mLensMovementBehavior.mFirstTime = true;
            mCafTimeout = false;
            mAutoFocusMachine.addStateListener(mLensMovementBehavior);
            return;
        }
        // ROI events that arrive before loadTextures are ignored, so the ring is never activated
        // without a texture.
        if (!isTexInitialized()) {
            return;
        }
        if (event.isEntering(RoiStates.ROI_KEY)) {
            mRoiTex.setRoiActive(true);
            // The ROI becomes active even when mShouldKeepHidden keeps the ring invisible.
            mRoiTex.setVisibility(!mShouldKeepHidden);
            checkCollision();
            startRoiTiming(true);
            registerSensor(true);
            // While a ROI is set, its location is sent again every 5 s (HandlerCallback id 3).
            mLensMovementBehavior.mHandler.removeMessages(4);
            mLensMovementBehavior.mHandler.sendEmptyMessageDelayed(4, 5000L);
        } else if (event.isExiting(RoiStates.ROI_KEY)) {
            mRoiTex.setRoiActive(false);
            startRoiTiming(false);
            registerSensor(false);
            mLensMovementBehavior.mHandler.removeMessages(4);
            // Back to null, the marker for no ROI set.
            mTouchArea = null;
        }
        ((SurfaceTextureRenderer) mRenderer).mRenderRequest = true;
    }

    @Override  // com.motorola.camera.ui.widgets.gl.iGlComponent
    public synchronized void unloadTextures() {
        // The sensors are stopped even if the texture was never loaded.
        registerSensor(false);
        if (isTexInitialized()) {
            mRoiTex.unloadTexture();
        }
    }

    /**
     * Marker for the component that follows the ROI location (the focus indicator).
     */
    public interface RoiLocationCallback {
    }

    /**
     * One velocity sample of the shake detection: time since the first sample (ms) and x, y, z.
     */
    public static final class SensorData {
        public final long mTime;
        public final float[] mVelocities;

        public SensorData(long time, float[] velocities) {
            this.mTime = time;
            // Stores the caller's array itself, so later writes to that array show up here.
            this.mVelocities = velocities;
        }
    }

    /**
     * Follows the lens movement reported by the auto focus sub state machine and shows it with the
     * ring while no ROI is set; its handler (HandlerCallback id 3) also runs the ROI fade and the
     * location resend.
     */
    public static final class LensFadeRoiBehavior extends AutoFocusStateMachine.AutoFocusMovingCallback {
        public final TouchRoiComponent outer;
        public final Handler mHandler;
        public boolean mFirstTime = true;
        public long mLensMoveStartTime;

        public LensFadeRoiBehavior(TouchRoiComponent outer) {
            this.outer = outer;
            // A main-looper handler, so the fade, timeout and resend messages of this class all
            // run on the main thread.
            this.mHandler = new Handler(Looper.getMainLooper(), new HandlerCallback(this, 3));
        }

        /**
         * Scanning shows the ring centred with its scale-in; a stop hides it again.
         */
        public void animateFocus(boolean scanning) {
            synchronized (outer) {
                // Lens feedback is skipped while a ROI is active or the ring must stay hidden, so
                // it never overrides the ROI ring.
                if (!outer.isTexInitialized() || outer.mRoiTex.mRoiActive || outer.mShouldKeepHidden) {
                    return;
                }
                RoiTexture roiTexture = outer.mRoiTex;
                if (scanning) {
                    roiTexture.setAlpha(1.0f);
                    roiTexture.applyCenterRoiAnimation(false);
                } else {
                    GeneralAnimation hide = roiTexture.getHideAnimation(500L);
                    hide.startAnimation(roiTexture.mDisplayOrientation, roiTexture);
                    roiTexture.mAnimationTracker.addAnimation(hide, 7);
                }
                ((SurfaceTextureRenderer) outer.mRenderer).mRenderRequest = true;
            }
        }

        /**
         * Drops the pending timeout and delayed focus animations.
         */
        public void cancel() {
            // Removes only messages 1 to 3; the location resend (4) and ROI fade (5) stay, and
            // stateChanged clears those separately.
            mHandler.removeMessages(1);
            mHandler.removeMessages(2);
            mHandler.removeMessages(3);
        }

        @Override
        public void onAutoFocusMoving(boolean isMoving) {
            // Sending message 0 with the boxed flag moves the handling onto the main-looper
            // handler instead of the caller's thread.
            mHandler.obtainMessage(0, isMoving).sendToTarget();
        }

        /**
         * Ends the first-time handling and hides the focus feedback at once.
         */
        public void reset() {
            // animateFocus(false) hides the ring only when no ROI is active and the ring is not
            // kept hidden; otherwise nothing changes.
            mFirstTime = false;
            animateFocus(false);
        }
    }
}
