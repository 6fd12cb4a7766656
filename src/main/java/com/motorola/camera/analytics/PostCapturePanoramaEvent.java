/*
 * Records panorama analytics from the capture record's metadata and settings, separately from the
 * still-image path. Flash reports off and focus mode 0. Failure and cancel flags default to false,
 * and the shot-to-shot mode is set from whatever MODE the bundle already holds, null if none was
 * written.
 */
package com.motorola.camera.analytics;

import android.os.BaseBundle;
import android.os.Bundle;

import com.motorola.camera.CameraApp;
import com.motorola.camera.capturedmediadata.CapturedMediaData;
import com.motorola.camera.fsm.camera.record.CaptureRecord;
import com.motorola.camera.settings.SettingsManager;

public final class PostCapturePanoramaEvent extends PostCaptureEvent {
    @Override
    public final String getFlashMode(CaptureRecord captureRecord) {
        return "off";
    }

    @Override
    public final int getFocusMode(CaptureRecord captureRecord) {
        return 0;
    }

    @Override
    public final void postProcessData(SynchronizedBundle eventMap,
                    Bundle data,
                    CapturedMediaData mediaData) {
        final CaptureRecord captureRecord = mediaData.mCaptureRecord;
        final BaseBundle md = captureRecord.mMetaData;
        PostCaptureEvent.PANFAILURE.record(data,
                md.getBoolean("PANO_FAILURE", false));
        PostCaptureEvent.PANCANCELLED.record(data,
            md.getBoolean("PANO_CANCELED", false));

        Long panoSaveTime = md.getLong(
                "PROCESSING_SAVE_TIME", 0);
        // A zero save time, including one from an absent key, writes no PANSAVETIME.
        panoSaveTime = panoSaveTime == null ? 0 : panoSaveTime;
        if (panoSaveTime != 0L) {
            data.putLong("PANSAVETIME", panoSaveTime);
        }

        final String focusMode =
                captureRecord.mSettingValues.get(SettingsManager.PANO_FOCUS_MODE.mName);

        int perFocused;
        // Only the Infinity focus mode reports 100 percent focused; any other value, including a
        // missing one, reports -1.
        if ("Infinity".equals(focusMode)) {
            perFocused = 100;
        } else {
            perFocused = -1;
        }
        PostCaptureEvent.MANUALFOCUS.record(data, perFocused);
        CameraApp.sInstance.getAnalytics()
                .setShotToShotMode(captureRecord.mSessionId, data.getString("MODE"));
    }
}
