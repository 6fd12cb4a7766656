package com.motorola.camera.instrumentreport;

import com.motorola.camera.CameraKpi$KPI;
import com.motorola.camera.settings.CameraType;

/**
 * One KPI sample, captured with the camera settings in effect when it was taken.
 */
public final class MeasureKpi$KPIMeasurementClass {
    public final CameraKpi$KPI mKPI;
    public final long mTime;
    public final String mName;

    public boolean mColdStart;
    public CameraType mCameraType;
    public String mFlashSetting;
    public boolean mPanoramaSetting;
    public String mHdrSetting;
    /**
     * -1 until the constructor runs, and the constructor always overwrites it.
     */
    public int mModeSetting = -1;
    public boolean mTtfSetting;

    public MeasureKpi$KPIMeasurementClass(CameraKpi$KPI kpi, long time, int modeSetting) {
        this.mKPI = kpi;
        this.mTime = time;
        this.mName = kpi.name();
        this.mModeSetting = modeSetting;
    }
}
