/*
 * Listens to environment-info updates and shows a too-dark video toast based on the lux value each
 * update carries.
 */
package com.motorola.camera.fsm.camera.modes;

import android.os.Bundle;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.Notifier;
import com.motorola.camera.fsm.camera.subfsms.EnvInfoStateMachine;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera3.R;

// Warns when the reported lux is at or below the low-light threshold
public final class VideoModeEnvListener implements EnvInfoStateMachine.EnvInfoListener {

    /**
     * Does nothing when the update has no lux key. The float lux is compared with the integer
     * threshold, so with a threshold of 10, lux 10.0 warns and 10.1 does not. Each qualifying
     * update sends its own toast.
     */
    @Override
    public final void onUpdate(Bundle bundle) {
        if (bundle.containsKey(CustomKeyHelper.LUX_STANDARD_KEY.mName) && bundle.getFloat(CustomKeyHelper.LUX_STANDARD_KEY.mName) <= ((Integer) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.VIDEO_LOW_LIGHT_LUX, 0)).intValue()) {
            Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, new ToastUIComponent.ToastFeatureBuilder(R.string.warning_too_dark_video));
        }
    }
}
