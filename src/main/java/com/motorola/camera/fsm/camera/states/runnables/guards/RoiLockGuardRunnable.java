/*
 * Guard that checks the ROI and AF lock settings against the lock state chosen at construction.
 * Every type fails when ROI is disabled for the display the context reports.
 */
package com.motorola.camera.fsm.camera.states.runnables.guards;

import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

public final class RoiLockGuardRunnable implements GuardedTransitionRunnable {
    public final Type mType;

    /**
     * Which lock state lets the transition pass; canTransition matches it by ordinal.
     */
    public enum Type {
        ROI_LOCKED,
        ROI_UNLOCKED,
        AF_LOCKED,
        AF_UNLOCKED
    }

    public RoiLockGuardRunnable(Type type) {
        mType = type;
    }

    @Override
    public final boolean canTransition(Object context, Object object) {
        boolean result = false;

        if (!SettingsHelper.isDisableRoiMode(((FsmContext) context).isCliDisplay())) {
            // Both values are unboxed, so each setting must hold a non-null Boolean whenever ROI
            // mode is enabled.
            boolean roiLock = (Boolean) SettingsManager.get(SettingsManager.ROI_LOCK).mValue;
            boolean afLock = (Boolean) SettingsManager.get(SettingsManager.AF_LOCK).mValue;

            switch (mType.ordinal()) {
                case 0:
                    result = roiLock;
                    break;
                case 1:
                    result = roiLock == false;
                    break;
                // An AF lock only counts while ROI is unlocked. With afLock and roiLock both true,
                // AF_LOCKED and AF_UNLOCKED both fail and only ROI_LOCKED passes.
                case 2:
                    result = (afLock == true &&
                            roiLock == false);
                    break;
                case 3:
                    result = (afLock == false &&
                            roiLock == false);
                    break;
            }
        }
        return result;
    }
}
