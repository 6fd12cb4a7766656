/*
 * Copies a chosen group of capture and focus keys from one FSM bundle to another when run, with
 * mCopyType deciding which keys move.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.os.Bundle;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;

public final class CopyFocusRunnable extends CameraRunnable
{
    // Selects which keys are copied: 0 focus state, 1 key press flags, otherwise trigger and key code
    public final int mCopyType;

    public final FsmContext.BundleType mBundleTypeFrom;

    public final FsmContext.BundleType mBundleTypeTo;

    public CopyFocusRunnable(final FsmContext.BundleType bundleTypeFrom,
            final FsmContext.BundleType bundleTypeTo, final int copyType)
    {
        mCopyType = copyType;
        mBundleTypeFrom = bundleTypeFrom;
        mBundleTypeTo = bundleTypeTo;
    }

    @Override
    public void run(final StateKey state, final FsmContext context, final Object arg)
    {
        super.run(state, context, arg);

        final Bundle bundleFrom = context.getBundle(mBundleTypeFrom);
        final Bundle bundleTo = context.getBundle(mBundleTypeTo);
        switch (mCopyType)
        {
            case 0:
                // Missing keys fall back to false for the focus flags, 0 for FOCUS_TIME and null
                // for CAPTURE_TRIGGER, and the fallback is written into the target.
                bundleTo.putSerializable("CAPTURE_TRIGGER", bundleFrom.getSerializable("CAPTURE_TRIGGER"));
                bundleTo.putBoolean("FOCUS_SUCCESS", bundleFrom.getBoolean("FOCUS_SUCCESS", false));
                bundleTo.putBoolean("FOCUS_LOCKED", bundleFrom.getBoolean("FOCUS_LOCKED", false));
                bundleTo.putLong("FOCUS_TIME", bundleFrom.getLong("FOCUS_TIME", 0L));
                break;
            case 1:
                // getBoolean returns false for an absent key, so missing press flags are copied as
                // false.
                bundleTo.putBoolean("CAMERA_KEY_PRESSED", bundleFrom.getBoolean("CAMERA_KEY_PRESSED"));
                bundleTo.putBoolean("FOCUS_KEY_PRESSED", bundleFrom.getBoolean("FOCUS_KEY_PRESSED"));
                break;
            // Any other copy type, such as 2 or -1, takes this branch.
            default:
                bundleTo.putSerializable("CAPTURE_TRIGGER", bundleFrom.getSerializable("CAPTURE_TRIGGER"));
                // An absent KEY_CODE is copied as 0.
                bundleTo.putInt("KEY_CODE", bundleFrom.getInt("KEY_CODE"));
                break;
        }
    }
}
