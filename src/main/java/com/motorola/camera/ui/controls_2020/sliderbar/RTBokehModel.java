/*
 * Connects the bokeh slider to settings, camera triggers and the ROI manager. setupPortraitBokeh
 * reads the sensor's level capabilities, seeds a default level and sets the slider's range, or
 * flags an error on the slider. Slider moves store the level, and they dispatch drag or complete
 * triggers only when bokeh runs in the HAL. Face results steer the bokeh region to the largest
 * face. State is shared through the SettingsManager level and region keys, guarded by this
 * instance's lock or by the slider's lock.
 */
package com.motorola.camera.ui.controls_2020.sliderbar;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.Face;
import android.os.BaseBundle;
import android.os.SystemClock;

import com.motorola.camera.EventListener;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.Util;

import java.util.List;

import com.motorola.camera.mcfmanagers.McfRoiManager;
import kotlin.jvm.internal.ArrayIteratorKt;
import java.util.Iterator;
import kotlin.jvm.internal.Intrinsics;

public final class RTBokehModel implements IPortraitBokehModel {
    /**
     * Supplies the display flag that selects which sensor's settings apply, and receives every
     * trigger this model raises.
     */
    public final EventListener mEventHandler;
    /**
     * Slider whose range and error flag setupPortraitBokeh writes, always while holding the
     * slider's own lock.
     */
    public final PortraitBokehSliderBar mSliderCallback;

    public RTBokehModel(PortraitBokehSliderBar portraitBokehSliderBar, EventListener eventListener) {
        Intrinsics.checkNotNullParameter(portraitBokehSliderBar, "sliderBarCallback");
        this.mEventHandler = eventListener;
        this.mSliderCallback = portraitBokehSliderBar;
    }

    @Override // com.motorola.camera.ui.controls_2020.sliderbar.IPortraitBokehModel
    public final int getBokehLevel() {
        // A null level throws here instead of yielding a default.
        Object level = SettingsManager.get(SettingsManager.RTBOKEH_LEVEL).mValue;
        Intrinsics.checkNotNullExpressionValue(level, "get(SettingsManager.RTBOKEH_LEVEL).value");
        return ((Number) level).intValue();
    }

    @Override // com.motorola.camera.ui.controls_2020.sliderbar.IPortraitBokehModel
    public final boolean isPortraitBokehSupported() {
        return SettingsHelper.isRTBokehBarSupported(this.mEventHandler.isCliDisplay());
    }

    @Override // com.motorola.camera.ui.controls_2020.sliderbar.IPortraitBokehModel
    public final boolean needFaceDetect() {
        return SettingsHelper.isRTBokehInHal(this.mEventHandler.isCliDisplay());
    }

    @Override // com.motorola.camera.ui.controls_2020.sliderbar.IPortraitBokehModel
    public final void onBokehLevelChanged(int level) {
        // The level is stored in every case. Only the trigger depends on whether bokeh runs in the
        // HAL.
        SettingsManager.set(SettingsManager.RTBOKEH_LEVEL, Integer.valueOf(level));
        Trigger.Event event = Trigger.Event.BOKEH_DRAG;
        synchronized (this) {
            if (SettingsHelper.isRTBokehInHal(this.mEventHandler.isCliDisplay())) {
                this.mEventHandler.dispatchEvent(new Trigger(event));
            }
        }
    }

    @Override // com.motorola.camera.ui.controls_2020.sliderbar.IPortraitBokehModel
    public final void onBokehLevelStopChanged() {
        Trigger.Event event = Trigger.Event.BOKEH_COMPLETE;
        synchronized (this) {
            if (SettingsHelper.isRTBokehInHal(this.mEventHandler.isCliDisplay())) {
                this.mEventHandler.dispatchEvent(new Trigger(event));
            }
        }
    }

    @Override // com.motorola.camera.ui.controls_2020.sliderbar.IPortraitBokehModel
    public final void onFaceDetected(Face[] faceArr) {
        // With DTFE on, face results are ignored and the region stays as it is.
        Object dtfe = SettingsManager.get(SettingsManager.DTFE).mValue;
        Intrinsics.checkNotNullExpressionValue(dtfe, "get(SettingsManager.DTFE).value");
        if (((Boolean) dtfe).booleanValue()) {
            return;
        }
        // Pick the face with the largest area
        Rect rect = null;
        if (faceArr != null) {
            Iterator iterator = ArrayIteratorKt.iterator(faceArr);
            // Starting at zero skips faces of zero area. With a null array or no faces, rect stays
            // null and the region is cleared below.
            int largestArea = 0;
            while (iterator.hasNext()) {
                Rect bounds = ((Face) iterator.next()).getBounds();
                int area = bounds.width() * bounds.height();
                if (area > largestArea) {
                    largestArea = area;
                    rect = bounds;
                }
            }
        }
        Point point = rect != null ? new Point(rect.centerX(), rect.centerY()) : null;
        boolean roiChanged = false;
        synchronized (this) {
            SettingsManager.Key key = SettingsManager.RTBOKEH_ROI;
            Point currentRoi = (Point) SettingsManager.get(key).mValue;
            // Only move the ROI when the face center shifted far enough
            boolean shouldUpdate = (currentRoi == null || point == null) ? true : ((point.x - currentRoi.x) * (point.x - currentRoi.x)) + ((point.y - currentRoi.y) * (point.y - currentRoi.y)) > 7200;
            if (shouldUpdate) {
                // Written first because updateMcfRoi reads the region back from this setting.
                SettingsManager.set(key, point);
                updateMcfRoi();
                roiChanged = true;
            }
        }
        // Dispatched after the lock is released, so the event handling runs outside this model's
        // lock.
        if (roiChanged) {
            this.mEventHandler.dispatchEvent(new Trigger(Trigger.Event.BOKEH_UPDATE));
        }
    }

    @Override // com.motorola.camera.ui.controls_2020.sliderbar.IPortraitBokehModel
    public final void onSingleShot(ChangeEvent changeEvent) {
        if (SettingsHelper.isDepthMode()) {
            // The shot bundle gets the current level under LEVEL_SETTINGS, but only in depth mode.
            BaseBundle bundle = ((FsmContext) changeEvent.mFsmContext).getBundle(FsmContext.BundleType.SINGLE_SHOT);
            Object level = SettingsManager.get(SettingsManager.RTBOKEH_LEVEL).mValue;
            Intrinsics.checkNotNullExpressionValue(level, "get(SettingsManager.RTBOKEH_LEVEL).value");
            bundle.putInt("LEVEL_SETTINGS", ((Number) level).intValue());
        }
    }

    @Override // com.motorola.camera.ui.controls_2020.sliderbar.IPortraitBokehModel
    public final void setupPortraitBokeh() {
        PortraitBokehSliderBar portraitBokehSliderBar = this.mSliderCallback;
        String currentMcfSensorName = SettingsManager.getCurrentMcfSensorName(this.mEventHandler.isCliDisplay());
        try {
            // Each capability is an int array, and only its first element is used.
            int[] maxLevels = (int[]) Mcf.getCapabilities(currentMcfSensorName, Mcf.REALTIME_BOKEH_MAX_LEVELS);
            int[] defaultLevels = (int[]) Mcf.getCapabilities(currentMcfSensorName, Mcf.REALTIME_BOKEH_DEF_LEVEL);
            // A missing or zero maximum flags an error and stops the setup.
            if (maxLevels == null || maxLevels.length == 0 || maxLevels[0] < 1) {
                synchronized (portraitBokehSliderBar) {
                    portraitBokehSliderBar.bokehLevelError = true;
                }
                return;
            }
            SettingsManager.Key key = SettingsManager.RTBOKEH_LEVEL;
            Integer level = (Integer) SettingsManager.get(key).mValue;
            // -1 means no level chosen yet: use the default level, or half of the maximum
            if (level != null && level.intValue() == -1) {
                if (defaultLevels != null) {
                    level = Integer.valueOf(defaultLevels[0]);
                } else {
                    // With no default, an odd maximum rounds up: 5 gives ceil(2.5) = 3, and 4
                    // gives 2.
                    level = Integer.valueOf((int) Math.ceil(maxLevels[0] / 2.0d));
                }
                SettingsManager.set(key, level);
            }
            Intrinsics.checkNotNullExpressionValue(level, "rtBokehLevel");
            level.intValue();
            int maxLevel = maxLevels[0];
            synchronized (portraitBokehSliderBar) {
                List list = Util.INDIA_PROPERTY_CARRIER_VALUES;
                // The range always starts at 1, and updateIconsVisibility runs only after both
                // ends are set.
                portraitBokehSliderBar.bokehMinLevel = 1;
                portraitBokehSliderBar.bokehMaxLevel = maxLevel;
                portraitBokehSliderBar.updateIconsVisibility();
            }
        } catch (IllegalStateException unused) {
            synchronized (portraitBokehSliderBar) {
                portraitBokehSliderBar.bokehLevelError = true;
            }
        }
    }

    /**
     * Sends the current region with a timestamp to McfRoiManager. It shares this instance's lock
     * with onFaceDetected, which calls it while holding that lock, so reentry proceeds.
     */
    public final synchronized void updateMcfRoi() {
        long timestamp;
        int x;
        int y;
        Point point = (Point) SettingsManager.get(SettingsManager.RTBOKEH_ROI).mValue;
        if (point == null) {
            // No ROI set: fall back to the center of the sensor's active array
            Rect rect = (Rect) SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            // This clock counts time the calling thread has run, not wall-clock time.
            timestamp = SystemClock.currentThreadTimeMillis();
            // Half the width and height: a 4000 by 3000 array gives (2000, 1500).
            x = rect.width() / 2;
            y = rect.height() / 2;
        } else {
            timestamp = SystemClock.currentThreadTimeMillis();
            x = point.x;
            y = point.y;
        }
        McfRoiManager.addRoi(timestamp, x, y);
    }
}
