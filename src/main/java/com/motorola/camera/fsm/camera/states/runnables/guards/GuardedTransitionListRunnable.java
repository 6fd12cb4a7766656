package com.motorola.camera.fsm.camera.states.runnables.guards;

import android.os.Bundle;

import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.settings.SettingsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The given list of runnables represents a guard test that must be
 * met in order to execute a specific state transition.
 */
public final class GuardedTransitionListRunnable implements GuardedTransitionRunnable
{
    /**
     * Holds guard runnables when classId is 0, and SettingsManager keys otherwise.
     */
    public final List mRunnables;
    public int classId;

    /**
     * @param classId 0 to require every runnable of the list to pass; any other value treats the
     *                list as settings keys matched against the event's SETTING key.
     * @param runnables the runnables or settings keys.
     */
    public GuardedTransitionListRunnable(int classId, List runnables)
    {
        this.classId = classId;
        // A null list becomes empty, so with classId 0 an empty or null list always passes; with
        // classId 1 a null list stays null.
        if (classId != 1 && runnables == null)
        {
            runnables = new ArrayList<>();
        }

        mRunnables = runnables;
    }

    public GuardedTransitionListRunnable(List runnables)
    {
        this(0, runnables);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canTransition(final Object rawctx, Object rawevent)
    {
        FsmContext ctx = (FsmContext) rawctx;
        switch (classId) {
            case 0: {
                for (final GuardedTransitionRunnable runnable
                        : (List<GuardedTransitionRunnable>) mRunnables)
                {
                    boolean isCheckPassed = runnable.canTransition(ctx, rawevent);
                    if (!isCheckPassed)
                    {
                        return false;
                    }
                }
                return true;
            }

            default: {
                SettingsManager.Key key;
                // An empty key list never matches, and a null event compares against a null key.
                if (mRunnables.isEmpty()) return false;

                Bundle settingsBundle = (Bundle) rawevent;
                 key = null;
                if (settingsBundle != null) {
                    String keyName = settingsBundle.getString("SETTING");
                    key = SettingsManager.getKey(keyName);
                }

                // Does the guard key match one of the set keys?
                for (SettingsManager.Key setKey : (List<SettingsManager.Key>) mRunnables) {
                    if (Objects.equals(setKey, key)) {
                        return true;
                    }
                }
                return false;
            }
        }
    }
}
