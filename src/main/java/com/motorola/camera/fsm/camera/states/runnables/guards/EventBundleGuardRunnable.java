package com.motorola.camera.fsm.camera.states.runnables.guards;

import android.os.BaseBundle;
import android.os.Bundle;

import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;

import java.util.Objects;

/**
 * Performs a comparison on a bundle value as a validation step to transition.
 */
public final class EventBundleGuardRunnable implements GuardedTransitionRunnable
{
    public final Object mGuard;
    public final Object mDefaultValue;
    public final String mKey;
    /**
     * 0 compares a value from the event bundle; 1 compares HISTORY_STATE in the VIDEO context
     * bundle.
     */
    public final int classId;

    /**
     * Guard transition constructor to check if an event Bundle has the provided key, and
     * a value that is equals to the guard comparison value. Otherwise, we'll check if the
     * default value is equals to the guard comparison value.
     * @param defaultValue the default value for the provided key to be compared with if the value
     *                     was not found from the event bundle.
     * @param value the guard comparison value.
     * @param key the bundle key to be retrieved from the event bundle.
     */
    public EventBundleGuardRunnable(Object defaultValue , Object value , String key) {
        classId = 0;
        mKey = key;
        mDefaultValue = defaultValue;
        mGuard = value;
    }

    /**
     * Guard transition constructor that compares the HISTORY_STATE value of the VIDEO bundle
     * with the provided value.
     * @param value the guard comparison value.
     */
    public EventBundleGuardRunnable(String value) {
        classId = 1;
        mDefaultValue = FsmContext.BundleType.VIDEO;
        mKey = "HISTORY_STATE";
        mGuard = value;
    }

    public final boolean canTransition(FsmContext ctx, final Object rawEvent)
    {
        switch (classId) {
            case 0:
            {
                String key = mKey;
                Object value = mDefaultValue;

                // A non-Bundle event or a null value falls back to mDefaultValue; Objects.equals
                // treats null as equal to null.
                if (rawEvent instanceof Bundle)
                {
                    Bundle bundle = (Bundle) rawEvent;
                    Object eventValue = bundle.get(key);
                    if (eventValue != null)
                    {
                        value = eventValue;
                    }
                }
                return Objects.equals(mGuard, value);
            }
            default: {
                String key = mKey;
                String value = (String) mGuard;
                BaseBundle bundle = ctx.getBundle((FsmContext.BundleType) mDefaultValue);
                // A missing bundle or string fails the guard, not an exception.
                if (bundle == null) return false;
                String actualValue = bundle.getString(key);
                return value.equals(actualValue);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canTransition(Object rawctx, Object rawevent)
    {
        return canTransition((FsmContext) rawctx, rawevent);
    }
}
