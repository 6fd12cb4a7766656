/*
 * Records analytics for a multi-shot capture, with flash and HDR always reported as off.
 * postProcessData writes the burst count and exposure compensation, then runs the parent's
 * single-image processing, which only gets past its shot-type check when mShotType is SINGLE.
 */
package com.motorola.camera.analytics;

import android.os.Bundle;

import com.motorola.camera.capturedmediadata.CapturedMediaData;
import com.motorola.camera.fsm.camera.record.CaptureRecord;
import com.motorola.camera.settings.SettingsManager;

import java.util.Map;

public final class PostCaptureMultiShotEvent extends PostCaptureImageEvent {
    @Override
    public final String getFlashMode(CaptureRecord captureRecord) {
        return "off";
    }

    @Override
    public final String getHdrMode(CaptureRecord captureRecord) {
        return "off";
    }

    @Override
    public final void postProcessData(SynchronizedBundle eventMap,
                                Bundle data,
                                CapturedMediaData mediaData) {
        final CaptureRecord captureRecord = mediaData.mCaptureRecord;
        // An absent MULTI_SHOT_COUNT records 0.
        PostCaptureEvent.NUMOFPICSINBURSTMODE.record(data,
                captureRecord.mShotBundle.getInt("MULTI_SHOT_COUNT", 0));

        final Map<String, String> settingValues = captureRecord.mSettingValues;
        final String compensate =
                settingValues.get(SettingsManager.AE_COMPENSATION.mName);
        Double exposureCompensation =
                PostCaptureEvent.getExposureCompensation(
                        captureRecord.mCameraId,
                        Integer.parseInt(compensate));
        // A null or zero compensation writes no XPSR. A missing setting throws
        // NumberFormatException, which this method does not catch.
        exposureCompensation = exposureCompensation == null ? 0.0 : exposureCompensation;
        if (exposureCompensation != 0.0) {
            data.putDouble("XPSR", exposureCompensation);
        }

        super.postProcessData(eventMap, data, mediaData);
    }
}
