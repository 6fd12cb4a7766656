/*
 * Drives the single-camera portrait bokeh slider. The level lives in the SINGLE_BOKEH_LEVEL
 * setting, and the level limits come from Mcf capabilities for the current sensor.
 * setupPortraitBokeh pushes the min and max into the slider bar, seeds a level when none is
 * stored, and may switch SINGLE_BOKEH on. After that, slider moves arrive through
 * onBokehLevelChanged, and onSingleShot copies the stored level into the single-shot bundle. Both
 * support and the bundle write depend on the current mode being 18.
 */
package com.motorola.camera.ui.controls_2020.sliderbar;

import android.hardware.camera2.params.Face;

import com.motorola.camera.EventListener;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.Util;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class SingleBokehModel implements IPortraitBokehModel {

    /**
     * Only isCliDisplay is asked of it; that answer both picks the Mcf sensor name and switches
     * portrait bokeh support off.
     */
    public final EventListener mEventHandler;

    /**
     * Must be a PortraitBokehSliderBar at runtime, because setupPortraitBokeh casts it to that
     * class and locks on it while writing its fields.
     */
    public final IPortraitBokehSliderBar mSliderCallback;

    public SingleBokehModel(IPortraitBokehSliderBar sliderBarCallback, EventListener eventHandler) {
        // Only the slider callback is null-checked; the event handler is stored as given.
        Intrinsics.checkNotNullParameter(sliderBarCallback, "sliderBarCallback");
        this.mEventHandler = eventHandler;
        this.mSliderCallback = sliderBarCallback;
    }

    @Override
    public int getBokehLevel() {
        // The not-null check throws if the setting holds null, and the cast throws if the value is
        // not a Number.
        Object value = SettingsManager.get(SettingsManager.SINGLE_BOKEH_LEVEL).mValue;
        Intrinsics.checkNotNullExpressionValue(value, "get(SettingsManager.SINGLE_BOKEH_LEVEL).value");
        return ((Number) value).intValue();
    }

    @Override
    public boolean needFaceDetect() {
        return true;
    }

    @Override
    public void onBokehLevelChanged(int level) {
        SettingsManager.set(SettingsManager.SINGLE_BOKEH_LEVEL, Integer.valueOf(level));
    }

    /**
     * Left empty because every level change is already written to settings as it happens.
     */
    @Override
    public void onBokehLevelStopChanged() {
    }

    @Override
    public void onFaceDetected(Face[] faces) {
        // Any detection turns SINGLE_BOKEH on, and the faces array is not read. The setting is
        // written only when it is not already 1, so repeated detections cause no repeated writes.
        Integer value = (Integer) SettingsManager.get(SettingsManager.SINGLE_BOKEH).mValue;
        if (value == null || value.intValue() != 1) {
            SettingsManager.set(SettingsManager.SINGLE_BOKEH, 1);
        }
    }

    @Override
    public boolean isPortraitBokehSupported() {
        // Supported only in mode 18, and never while isCliDisplay reports true.
        return SettingsHelper.isCurrentMode(18) && !this.mEventHandler.isCliDisplay();
    }

    @Override
    public void onSingleShot(ChangeEvent event) {
        // Outside mode 18 the bundle is left untouched; inside it, the current level is stored
        // under LEVEL_SETTINGS.
        if (SettingsHelper.isCurrentMode(18)) {
            ((FsmContext) event.mFsmContext).getBundle(FsmContext.BundleType.SINGLE_SHOT).putInt("LEVEL_SETTINGS", ((Number) SettingsManager.get(SettingsManager.SINGLE_BOKEH_LEVEL).mValue).intValue());
        }
    }

    @Override
    public void setupPortraitBokeh() {
        String currentMcfSensorName = SettingsManager.getCurrentMcfSensorName(this.mEventHandler.isCliDisplay());
        boolean isInitialized = Mcf.isInitialized();
        IPortraitBokehSliderBar sliderCallback = this.mSliderCallback;
        // Without an initialized Mcf no capabilities can be read, so the slider is only flagged
        // with bokehLevelError under its lock and setup stops here.
        if (!isInitialized) {
            PortraitBokehSliderBar portraitBokehSliderBar = (PortraitBokehSliderBar) sliderCallback;
            synchronized (portraitBokehSliderBar) {
                portraitBokehSliderBar.bokehLevelError = true;
            }
            return;
        }
        // Only element 0 of each capability array is read. A null defLevels selects the midpoint
        // fallback below.
        int[] maxLevels = (int[]) Mcf.getCapabilities(currentMcfSensorName, Mcf.MCF_AS_SF_BOKEH_MAX_LEVELS);
        int[] minLevels = (int[]) Mcf.getCapabilities(currentMcfSensorName, Mcf.MCF_AS_SF_BOKEH_MIN_LEVELS);
        int[] defLevels = (int[]) Mcf.getCapabilities(currentMcfSensorName, Mcf.MCF_AS_SF_BOKEH_DEF_LEVEL);
        SettingsManager.Key key = SettingsManager.SINGLE_BOKEH_LEVEL;
        Integer bokehLevel = (Integer) SettingsManager.get(key).mValue;
        // -1 means no level stored yet: use the sensor default, or the middle of the range
        if (bokehLevel != null && bokehLevel.intValue() == -1) {
            if (defLevels != null) {
                bokehLevel = Integer.valueOf(defLevels[0]);
            } else {
                int max = maxLevels[0];
                int min = minLevels[0];
                // Integer division rounds down, e.g. min 0 and max 7 give (7 - 0) / 2 + 0 = 3.
                bokehLevel = Integer.valueOf(((max - min) / 2) + min);
            }
            // The seeded level is saved so later reads see a real value instead of -1.
            SettingsManager.set(key, bokehLevel);
        }
        Intrinsics.checkNotNullExpressionValue(bokehLevel, "bokehLevel");
        bokehLevel.intValue();
        int minLevel = minLevels[0];
        int maxLevel = maxLevels[0];
        PortraitBokehSliderBar portraitBokehSliderBar = (PortraitBokehSliderBar) sliderCallback;
        // The range fields are written and the icons refreshed under the slider's own lock, the
        // same lock the error path above uses.
        synchronized (portraitBokehSliderBar) {
            List list = Util.INDIA_PROPERTY_CARRIER_VALUES;
            portraitBokehSliderBar.bokehMinLevel = minLevel;
            portraitBokehSliderBar.bokehMaxLevel = maxLevel;
            portraitBokehSliderBar.updateIconsVisibility();
        }
        int[] faceDetectOptions = (int[]) Mcf.getCapabilities(currentMcfSensorName, Mcf.MCF_SF_BOKEH_FACE_DETECTION_OPTIONAL);
        boolean faceDetectionOptional = false;
        // An empty array counts as 0, so face detection is optional only when the first element is
        // 1.
        if (faceDetectOptions != null && (faceDetectOptions.length > 0 ? faceDetectOptions[0] : 0) == 1) {
            faceDetectionOptional = true;
        }
        // When face detection is optional, bokeh is turned on here rather than waiting for
        // onFaceDetected.
        if (faceDetectionOptional) {
            SettingsManager.Key singleBokehKey = SettingsManager.SINGLE_BOKEH;
            Integer singleBokeh = (Integer) SettingsManager.get(singleBokehKey).mValue;
            if (singleBokeh == null || singleBokeh.intValue() != 1) {
                SettingsManager.set(singleBokehKey, 1);
            }
        }
    }
}
