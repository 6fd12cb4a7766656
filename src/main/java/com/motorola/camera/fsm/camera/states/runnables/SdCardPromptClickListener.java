/*
 * Handles a confirm on the sd card prompt posted by IdleOnEntryRunnable: it marks the first-time
 * prompt as done, switches storage to the sd card value when that value is still allowed, and
 * tells the state machine that storage changed.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.os.Bundle;

import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.widgets.AlertPopup;

import java.util.List;
import com.motorola.camera.fsm.camera.UseCase;

/**
 * Handles a click on the sd card prompt.
 */
public final class SdCardPromptClickListener implements AlertPopup.OnClickListener {
    /**
     * Held only to reach the entry runnable's mFsmContext when sending the trigger.
     */
    public final IdleOnEntryRunnable mRunnable;

    public SdCardPromptClickListener(final IdleOnEntryRunnable runnable) {
        mRunnable = runnable;
    }

    @Override
    public final void onClick(AlertPopup popup) {
        // Make this sd card mounted ftue done
        SettingsManager.set(SettingsManager.FIRST_TIME_SDCARD_INSERTED, false);

        // Switch to sd card storage if it is available
        Integer storageToUpdate = 2;
        // Availability is checked again at click time because the allowed values can differ from
        // those seen when the prompt was posted.
        final List<Integer> availableStorageValues = SettingsManager.get(SettingsManager.STORAGE).getAllowedSupportedValues(SettingsManager.getCurrentCameraType());
        if (availableStorageValues.contains(storageToUpdate)) {
            SettingsManager.set(SettingsManager.STORAGE, storageToUpdate);
        }

        // The trigger is sent even when storage was not switched; its bundle marks the sd card as
        // mounted and tags the change with the mode switch use case.
        Bundle params = new Bundle();
        params.putBoolean("SDCARD_MOUNTED", true);
        params.putSerializable("USE_CASE", UseCase.MODE_SWITCH);
        mRunnable.mFsmContext.sendTrigger(new Trigger(Trigger.Event.STORAGE_CHANGED, params, false));
    }
}
