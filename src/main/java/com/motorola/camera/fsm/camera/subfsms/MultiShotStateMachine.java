/*
 * Reports each completed capture that belongs to a multi-shot sequence to the registered
 * MultiShotListener objects, and records the latest sensor exposure time. A result counts only
 * when its request tag is a known SequenceIdentifier whose CaptureRecord has shot type MULTI.
 */
package com.motorola.camera.fsm.camera.subfsms;

import android.hardware.camera2.CaptureResult;

import com.motorola.camera.ShotType;
import com.motorola.camera.fsm.camera.record.CaptureRecord;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.ui.widgets.gl.ShutterComponent;

import java.util.NoSuchElementException;
import java.util.concurrent.CopyOnWriteArraySet;

public final class MultiShotStateMachine extends SubStateMachine {
    public float mCurrentExpTime;

    public void onCaptureCompleted(CaptureResult captureResult, String cameraId) {
        // In arc long-exposure mode nothing is read, so mCurrentExpTime keeps its previous value.
        if (SettingsHelper.isArcLongExposureMode()) {
            return;
        }
        Long exposureTime = captureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME);
        // For example, 33,333,333 ns becomes about 33.33 ms; a missing value keeps the last one.
        if (exposureTime != null) {
            // nanoseconds to milliseconds
            mCurrentExpTime = exposureTime.longValue() / 1E06F;
        }
        SequenceIdentifier tag = (SequenceIdentifier) captureResult.getRequest().getTag();
        if (tag == null) {
            return;
        }
        boolean empty;
        // The map is read under the ImageCaptureManager class lock, and an empty map skips the
        // record lookup entirely.
        synchronized (ImageCaptureManager.class) {
            empty = ImageCaptureManager.LazyLoader.INSTANCE.mCaptureRecordMap.isEmpty();
        }
        if (empty) {
            return;
        }
        try {
            // getCaptureRecord signals an unknown tag with NoSuchElementException, which the catch
            // below absorbs.
            CaptureRecord captureRecord = ImageCaptureManager.getCaptureRecord(tag);
            if (ShotType.MULTI != captureRecord.mShotType) {
                return;
            }
            for (ShutterComponent.MultiShotListener listener : (CopyOnWriteArraySet<ShutterComponent.MultiShotListener>) mStateListeners) {
                captureRecord.mShotBundle.getInt("MULTI_SHOT_COUNT");
                listener.onCaptureCompleted();
            }
        } catch (NoSuchElementException e) {
            // No capture record for this sequence; nothing to report.
        }
    }

    public void onCaptureProgressed(CaptureResult captureResult, String cameraId) {
    }

    public void resetState() {
    }
}
