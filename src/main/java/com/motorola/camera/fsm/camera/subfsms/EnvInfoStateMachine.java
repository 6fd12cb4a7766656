/*
 * Collects camera readings from the completed capture results of the current camera into one
 * shared Bundle, keyed by key name. Typed setter methods copy one reading each and return true
 * only when the stored entry was added, replaced or removed. onCaptureCompleted runs every setter
 * for a frame and combines their results, and when anything changed it hands listeners a copy of
 * the Bundle. A thermal-level change is also posted separately through the Notifier, and
 * resetState empties the Bundle and notifies listeners of the empty state.
 */
package com.motorola.camera.fsm.camera.subfsms;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;
import android.os.Bundle;

import com.motorola.camera.IqConfigManager;
import com.motorola.camera.Notifier;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsManager;

import java.util.Objects;
import java.util.concurrent.CopyOnWriteArraySet;

public final class EnvInfoStateMachine extends SubStateMachine {
    /**
     * Holds the last stored value of each reading; onCaptureCompleted and resetState change it
     * under this object's lock, and it leaves the class only as a copy.
     */
    public final Bundle mBundle = new Bundle();

    /**
     * A key the result rejects with IllegalArgumentException is treated as null. The stored value
     * is read with getFloat, which gives 0 for an absent entry, so a first value of 0f compares
     * equal and nothing is stored.
     */
    public final boolean setFloatValue(CaptureResult result, CaptureResult.Key key) {
        Float value = null;
        try {
            value = (Float) result.get(key);
        } catch (IllegalArgumentException e) {
            // Ignore.
        }
        if (Objects.equals(mBundle.getFloat(key.getName()), value)) {
            return false;
        }
        if (value == null) {
            mBundle.remove(key.getName());
        } else {
            mBundle.putFloat(key.getName(), value);
        }
        return true;
    }

    public final boolean setIntValue(CaptureResult result, CaptureResult.Key key) {
        Integer value = null;
        try {
            value = (Integer) result.get(key);
        } catch (IllegalArgumentException e) {
            // Ignore.
        }
        // A first non-null value is stored before the comparison, because getInt reports 0 for an
        // absent entry and would otherwise hide a first value of 0.
        if (value != null && !mBundle.containsKey(key.getName())) {
            mBundle.putInt(key.getName(), value);
            return true;
        } else if (Objects.equals(mBundle.getInt(key.getName()), value)) {
            return false;
        }
        // For a null value the removal runs and true is returned whether or not an entry existed.
        if (value == null) {
            mBundle.remove(key.getName());
        } else {
            mBundle.putInt(key.getName(), value);
        }
        return true;
    }

    public final boolean setFloatValue(CaptureResult result, CustomKeyHelper.CaptureResultKey key) {
        // The custom key is read for the current camera id; onCaptureCompleted has already
        // returned unless that id equals its cameraId.
        Float value = (Float) key.getValue(result, SettingsManager.getCurrentCameraId());
        if (Objects.equals(mBundle.getFloat(key.mName), value)) {
            return false;
        }
        if (value == null) {
            mBundle.remove(key.mName);
        } else {
            mBundle.putFloat(key.mName, value);
        }
        return true;
    }

    public final boolean setIntValue(CaptureResult result, CustomKeyHelper.CaptureResultKey key, int defaultValue) {
        Integer value = (Integer) key.getValue(result, SettingsManager.getCurrentCameraId());
        // A null value counts as a change only if an entry exists. A non-null value is compared
        // with the stored int, or defaultValue when absent: with defaultValue 0, a first reading
        // of 0 returns false and leaves the key absent, while a first reading of 5 is stored and
        // returns true.
        if (value == null ? !mBundle.containsKey(key.mName)
                : Objects.equals(mBundle.getInt(key.mName, defaultValue), value)) {
            return false;
        }
        if (value == null) {
            mBundle.remove(key.mName);
        } else {
            mBundle.putInt(key.mName, value);
        }
        return true;
    }

    public final boolean setLongValue(CaptureResult result, CaptureResult.Key key) {
        Long value = null;
        try {
            value = (Long) result.get(key);
        } catch (IllegalArgumentException e) {
            // Ignore.
        }
        if (Objects.equals(mBundle.getLong(key.getName()), value)) {
            return false;
        }
        if (value == null) {
            mBundle.remove(key.getName());
        } else {
            mBundle.putLong(key.getName(), value);
        }
        return true;
    }

    /**
     * Returns false when nothing changed, including a null value for an absent key.
     */
    public final boolean setStringValue(String key, String value) {
        if (value != null) {
            if (!Objects.equals(mBundle.getString(key), value)) {
                mBundle.putString(key, value);
                return true;
            }
        } else if (mBundle.containsKey(key)) {
            mBundle.remove(key);
            return true;
        }
        return false;
    }

    public final synchronized void notifyChange() {
        // One copy is shared by all listeners, so later frames cannot alter what they received.
        // The lock keeps onCaptureCompleted and resetState from changing mBundle during the copy.
        // Iterating a CopyOnWriteArraySet lets listeners be added or removed during the loop
        // without an exception.
        Bundle bundleCopy = new Bundle(mBundle);
        for (EnvInfoStateMachine.EnvInfoListener listener
                : (CopyOnWriteArraySet<EnvInfoStateMachine.EnvInfoListener>) mStateListeners) {
            listener.onUpdate(bundleCopy);
        }
    }

    @Override
    public final synchronized void onCaptureCompleted(CaptureResult result, String cameraId) {
        // Results from any camera but the current one are ignored, so the Bundle describes only
        // that camera.
        if (!Objects.equals(SettingsManager.getCurrentCameraId(), cameraId)) {
            return;
        }
        // Setters are combined with |= rather than ||, so every reading is still updated after an
        // earlier one has reported a change.
        boolean changed = false;
        CameraType cameraType = SettingsManager.getCurrentCameraType();
        changed |= setIntValue(result, CustomKeyHelper.AWB_CCT_KEY, 0);
        changed |= setIntValue(result, CaptureResult.STATISTICS_SCENE_FLICKER);
        changed |= setIntValue(result, CustomKeyHelper.AWB_DECISION_KEY, 0);
        changed |= setIntValue(result, CustomKeyHelper.LENS_POSITION_KEY, 0);
        changed |= setFloatValue(result, CustomKeyHelper.LUX_IDX_KEY);
        Float lux = IqConfigManager.getLuxStdForCaptureResult(result, cameraType);
        // get returns null for an absent entry, so a null lux with no stored entry is not counted
        // as a change.
        if (!Objects.equals(mBundle.get(CustomKeyHelper.LUX_STANDARD_KEY.mName), lux)) {
            if (lux == null) {
                mBundle.remove(CustomKeyHelper.LUX_STANDARD_KEY.mName);
            } else {
                mBundle.putFloat(CustomKeyHelper.LUX_STANDARD_KEY.mName, lux);
            }
            changed = true;
        }
        changed |= setFloatValue(result, CaptureResult.LENS_APERTURE);
        changed |= setIntValue(result, CaptureResult.SENSOR_SENSITIVITY);
        changed |= setFloatValue(result, CustomKeyHelper.ISO100_GAIN_KEY);
        changed |= setIntValue(result, CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST);
        changed |= setLongValue(result, CaptureResult.SENSOR_EXPOSURE_TIME);
        changed |= setIntValue(result, CustomKeyHelper.LINECOUNT_KEY, 0);
        changed |= setFloatValue(result, CustomKeyHelper.ANALOG_GAIN_KEY);
        CameraCharacteristics cameraCharacteristics = SettingsManager.getCharacteristics(cameraId);
        // For a camera with more than one physical id the name is read from the capture result;
        // otherwise it comes from the characteristics of cameraId.
        if (cameraCharacteristics.getPhysicalCameraIds().size() > 1) {
            changed |= setStringValue(CustomKeyHelper.MASTER_SENSOR_NAME.mName,
                    (String) CustomKeyHelper.MASTER_SENSOR_NAME
                            .getValue(result, SettingsManager.getCurrentCameraId()));
        } else {
            changed |= setStringValue(CustomKeyHelper.MASTER_SENSOR_NAME.mName,
                    (String) CustomKeyHelper.SENSOR_INFO_NAME_KEY.getValue(cameraCharacteristics, cameraId));
        }
        changed |= setFloatValue(result, CustomKeyHelper.ADRC_GAIN_KEY);
        changed |= setFloatValue(result, CaptureResult.LENS_FOCUS_DISTANCE);
        changed |= setLongValue(result, CaptureResult.SENSOR_TIMESTAMP);
        changed |= setIntValue(result, CaptureResult.CONTROL_AE_ANTIBANDING_MODE);
        // With -1 as the default, a first state of -1 is not stored.
        if ((Boolean) SettingsManager.get(SettingsManager.DEBUG_VIDEO_HDR_STATE_ENABLE).mValue) {
            changed |= setIntValue(result, CustomKeyHelper.VIDEO_HDR_STATE_KEY, -1);
        }
        // Checked last so the posted copy includes every other reading from this frame; a thermal
        // change also sets changed, so listeners are notified too.
        boolean sendThermalNotify = setIntValue(result, CustomKeyHelper.THERMAL_LEVEL_KEY, 0);
        if (sendThermalNotify) {
            Bundle bundleCopy = new Bundle(mBundle);
            Notifier.sNotifier.postNotify(Notifier.TYPE.ENV_THERMAL_LEVEL, bundleCopy);
            changed = true;
        }
        if (changed) {
            notifyChange();
        }
    }

    @Override
    public final void onCaptureProgressed(CaptureResult result, String cameraId) {
        // no need to handle this
    }

    @Override
    public final synchronized void resetState() {
        // Listeners receive an empty Bundle, and readings from later frames are stored afresh.
        mBundle.clear();
        notifyChange();
    }

/**
 * Receives the shared copy of the Bundle after a frame changed any reading, or after a reset.
 */
public interface EnvInfoListener {
    void onUpdate(Bundle envInfo);
}
}
