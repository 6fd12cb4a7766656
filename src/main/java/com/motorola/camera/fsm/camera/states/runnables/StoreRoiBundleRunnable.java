/*
 * Merges the run argument into the ROI bundle through the parent's classId 0 branch, then, only
 * when an argument was given, adds a square ROI size, the ROI weight setting and the preview
 * surface size to the same bundle.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Bundle;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.settings.FastSettingsManager;
import com.motorola.camera.settings.SettingsManager;

public final class StoreRoiBundleRunnable extends StoreFocusRunnable {
    public StoreRoiBundleRunnable() {
        super(FsmContext.BundleType.ROI, 0);
    }

    @Override
    public final void run(StateKey stateKey, FsmContext fsmContext, Object data) {
        super.run(stateKey, fsmContext, data);
        Bundle bundle = fsmContext.getBundle(FsmContext.BundleType.ROI);
        if (data != null) {
            Rect rect = (Rect) SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            // Side is the sensor active array's longer edge times the bracket factor, with 0.15 as
            // the default value passed: a 4000 by 3000 array gives 4000 × 0.15 = 600, stored as
            // both width and height.
            int max = (int) (((float) Math.max(rect.width(), rect.height())) * ((Float) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.ROI_BRACKET_SIZE_FACTOR, Float.valueOf(0.15f))).floatValue());
            bundle.putInt("ROI_WIDTH", max);
            bundle.putInt("ROI_HIGHT", max);
            bundle.putInt("ROI_WEIGHT", ((Integer) SettingsManager.get(SettingsManager.ROI_WEIGHT).mValue).intValue());
            Point point = (Point) FastSettingsManager.get(FastSettingsManager.SURFACE_SIZE).mValue;
            bundle.putInt("SURFACE_WIDTH", point.x);
            bundle.putInt("SURFACE_HEIGHT", point.y);
        }
    }
}
