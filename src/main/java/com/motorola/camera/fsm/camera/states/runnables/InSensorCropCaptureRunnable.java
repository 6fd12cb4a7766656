/*
 * Re-evaluates whether the lux-index threshold for in-sensor crop is met and stores it as
 * ISC_LUX_IDX_THRESH_MET in the mode bundle. This happens only when the mode supports MCF, the
 * session supports in-sensor crop, and the config sets a lux threshold requirement.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.os.BaseBundle;

import com.motorola.camera.JsonConfig;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.modes.PhotoMode;
import com.motorola.camera.settings.SettingsHelper;

public final class InSensorCropCaptureRunnable extends CameraRunnable {
    public final boolean mEnteringState;

    public InSensorCropCaptureRunnable(boolean enteringState) {
        mEnteringState = enteringState;
    }

    @Override
    public void run(StateKey current, FsmContext context, Object newData) {
        super.run(current, context, newData);

        if (!SettingsHelper.isMcfSupportedByCurrentMode()) {
            // nothing to do unless the current mode supports MCF
        } else if (!SettingsHelper.isInSensorCropSupportedInSession()) {
            // in-sensor crop is not supported in this session
        } else if (!JsonConfig.inSensorCropHasLuxIdxThresholdRequirement()) {
            // no lux index threshold requirement on in-sensor crop
        } else {
            BaseBundle modeBundle = context.getModeSetup().mBundle;
            Boolean oldIsc = (Boolean) modeBundle.get("ISC_LUX_IDX_THRESH_MET");
            // The stored value, with absent treated as false, is passed in. The bundle is written
            // only when the new result differs from what is stored, which includes the first
            // evaluation when nothing is stored.
            boolean newIsc = PhotoMode.getNewLuxIdxThreshMetCond(context, Boolean.TRUE.equals(oldIsc));
            if (!Boolean.valueOf(newIsc).equals(oldIsc)) {
                modeBundle.putBoolean("ISC_LUX_IDX_THRESH_MET", newIsc);
                // On entering the state the change is stored silently; only later runs send the
                // config update trigger.
                if (!mEnteringState) {
                    context.sendTrigger(new Trigger(Trigger.Event.MCF_FULL_FRAME_CONFIG_UPDATE));
                }
            }
        }
    }
}
