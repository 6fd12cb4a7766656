package com.motorola.camera.fsm.camera.states.runnables.guards;

import android.os.BaseBundle;

import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;

/**
 * This class will evaluate a boolean expression on a key from a Bundle into a boolean
 * comparison that will result true or false based on a provided expectedResult value.
 */
public final class BooleanBundleGuardRunnable implements GuardedTransitionRunnable
{
    /** The expected result to trigger the transition. */
    public final boolean mGuard;

    /** The default boolean value in case the key is not set in the Bundle. */
    public final boolean mDefault;

    /** The Bundle key's constant to evaluate the expression. */
    public final String mConstant;

    /** The Bundle type. */
    public final FsmContext.BundleType mType;

    /**
     * Boolean guard runnable constructor.
     * @param bundleType the bundle type.
     * @param key the bundle's key.
     * @param expected the guard expected boolean result.
     * @param defaultValue the default value for this bundle's constant boolean.
     */
    public BooleanBundleGuardRunnable(FsmContext.BundleType bundleType, String key, boolean expected,
            boolean defaultValue)
    {
        mGuard = expected;
        mDefault = defaultValue;
        mConstant = key;
        mType = bundleType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canTransition(final Object rawctx, Object rawevent)
    {
        // Reads the context bundle, not the event data.
        BaseBundle bundle = ((FsmContext) rawctx).getBundle(mType);
        boolean value = bundle.getBoolean(mConstant, mDefault);
        return mGuard == value;
    }
}
