package com.motorola.camera.fsm.camera.states.modes;

import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.modes.RequestBuilderHelper;
import com.motorola.camera.fsm.camera.states.runnables.SetRepeatingRequestRunnable;
import com.motorola.camera.settings.SettingsHelper;

import java.util.ArrayList;

/**
 * Reapplies the recorder mirror flag to every preview request; does nothing unless the Qcom
 * recorder mirror is enabled.
 */
public final class VideoStates$UpdateRecorderMirrorRunnable extends SetRepeatingRequestRunnable {
    public final boolean mUpdateParamOnly;

    @Override
    public final void run(StateKey key, FsmContext fsmContext, Object arg) {
        if (SettingsHelper.isQcomRecorderMirror()) {
            ArrayList<RequestWrapper> mirrorBuilderList = (ArrayList<RequestWrapper>) fsmContext.getModeSetup(SettingsHelper.getCurrentMode()).mRequestBuilders.getPreviewBuilders();
            for (RequestWrapper request : mirrorBuilderList) {
                RequestBuilderHelper.setRecordMirror(fsmContext, request.mCameraId, request.mBuilder, false);
            }
            // With mUpdateParamOnly set, only the builders change; the repeating request is not
            // resent until another step does it.
            if (!mUpdateParamOnly) {
                super.run(key, fsmContext, arg);
            }
        }
    }

    public VideoStates$UpdateRecorderMirrorRunnable(boolean updateParamOnly) {
        this.mUpdateParamOnly = updateParamOnly;
    }
}
