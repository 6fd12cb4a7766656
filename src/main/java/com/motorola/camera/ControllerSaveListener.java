/*
 * Reacts to save outcomes reported through SaveListener. Completed saves refresh the cached free
 * space of storage volumes, though type-0 saves do so only now and then. Errors post a toast and
 * may switch the storage setting, and review saves send a SAVING_COMPLETE trigger to the
 * controller passed in.
 */
package com.motorola.camera;

import android.net.Uri;

import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.saving.SaveListener;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.storage.MediaVolume;
import com.motorola.camera.storage.MediaVolumesHolder;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera3.R;

public final class ControllerSaveListener implements SaveListener {
    public final EventListener mEventListener;

    
    /**
     * Counts consecutive type-0 saves that skipped the free-space refresh; it is reset to 0
     * whenever a refresh runs.
     */
    public int mUpdateFreeBytesSkipCount;

    public ControllerSaveListener(Controller eventListener) {
        mEventListener = eventListener;
    }

    @Override
    public void onSaveComplete(final CameraData data) {
        // Counts 0 to 9 skip and climb, so ten type-0 saves pass and the eleventh refreshes; any
        // other data type refreshes at once.
        boolean skipUpdate = mUpdateFreeBytesSkipCount < 10 && data.getDataType() == 0;
        if (skipUpdate) {
            // Refresh right away once any volume drops below 400 MB
            for (Object volume : MediaVolumesHolder.mediaVolumes) {
                if (MediaVolumesHolder.getFreeBytes((MediaVolume) volume) < 419430400L) {
                    skipUpdate = false;
                    break;
                }
            }
        }
        if (skipUpdate) {
            ++mUpdateFreeBytesSkipCount;
        } else {
            mUpdateFreeBytesSkipCount = 0;
            MediaVolumesHolder.updateFreeBytes();
        }
    }

    @Override
    public void onSaveError(final CameraData data) {
        // A storage value of 2 is replaced by 1 after its toast; any other value gets the generic
        // centered failure toast.
        if ((Integer) SettingsManager.get(SettingsManager.STORAGE).mValue == 2) {
            Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, R.string.dialog_external_sd_only_read);
            SettingsManager.set(SettingsManager.STORAGE, 1);
        } else {
            ToastUIComponent.ToastFeatureBuilder builder =
                new ToastUIComponent.ToastFeatureBuilder(R.string.capture_failure);
            builder.mAlignment = ToastUIComponent.Align.CENTER;
            builder.mIgnoreVisibilityRules = true;
            Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, builder.build());
        }
    }

    @Override
    public void onReviewSaveComplete(final Uri dataUri) {
        mEventListener.dispatchEvent(new Trigger(Trigger.Event.SAVING_COMPLETE));
    }
}
