package com.motorola.camera.fsm.camera.states.runnables.guards;

import android.os.BaseBundle;

import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;

/**
 * Checks if camera and focus key are pressed.
 */
public final class CameraKeyStatusGuardRunnable implements GuardedTransitionRunnable
{
    /**
     * Each flag must match the key's pressed state exactly, so false means the key must be
     * released.
     */
    public final boolean mCameraShouldBePressed;
    public final boolean mFocusShouldBePressed;
    public final FsmContext.BundleType mBundleType;

    /**
     * Specifies whether the camera and focus keys should be pressed.
     * @param cameraShouldBePressed Whether the camera key should be pressed.
     * @param focusShouldBePressed Whether the focus key should be pressed.
     * @param bundleType The bundle type for camera and focus key presses.
     */
    public CameraKeyStatusGuardRunnable(boolean cameraShouldBePressed,
                                        boolean focusShouldBePressed,
                                        FsmContext.BundleType bundleType)
    {
        mFocusShouldBePressed = focusShouldBePressed;
        mCameraShouldBePressed = cameraShouldBePressed;
        mBundleType = bundleType;
    }

    public boolean canTransition(Object rawctx, Object rawevent)
    {
        FsmContext ctx = (FsmContext) rawctx;
        BaseBundle bundle = ctx.getBundle(mBundleType);
        // A key missing from the bundle reads as not pressed.
        boolean isFocusKeyPressed = bundle.getBoolean("FOCUS_KEY_PRESSED");
        boolean isCameraKeyPressed = bundle.getBoolean("CAMERA_KEY_PRESSED");

        return mCameraShouldBePressed == isCameraKeyPressed &&
                mFocusShouldBePressed == isFocusKeyPressed;
    }
}
