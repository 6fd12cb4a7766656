/*
 * Models one zoom segment of the zoom control: the camera type it drives, its zoom ratio range,
 * and whether it is enabled or limited. The base constructor stores the segment, the open camera
 * type and the display flag. It copies the blending segment tables from the device config when
 * they pass validation, then calls the subclass's setupZoomConfig to fill in the type, range and
 * flags. Afterwards, setVideoRecording and refreshZoomLimit update those flags as recording starts
 * or stops or as limits change.
 */
package com.motorola.camera.ui.widgets.gl;

import android.util.Range;

import com.motorola.camera.JsonConfig;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.utility.ZoomHelper;
import com.motorola.camera.utility.ZoomSegment;

public abstract class ZoomEntity {
    // Zoom ratio at which the tele extra segment starts.
    public static final float ZOOM_TELE_EXTRA_RATIO = ZoomHelper.getTeleExtraValue();

    /**
     * Fixed at construction; subclasses use it to pick a focal segment or to decide whether to
     * stay enabled while recording.
     */
    public final ZoomSegment mZoomSegment;
    public CameraType mCameraType = CameraType.UNKNOWN;
    /**
     * A 1x-to-1x placeholder until setupZoomConfig replaces it; because the Range is raw, the
     * getters below cast its bounds to Float.
     */
    public Range mZoomRatioRange = new Range<>(1.0f, 1.0f);
    public boolean mRecording = false;
    public boolean mEnabled = true;
    public boolean mLimited = false;
    /**
     * Stays null unless the blending config is valid; subclasses read index 1 as the main segment
     * start and index 2 as the tele segment start.
     */
    public float[] mJsonConfigSegments;
    /**
     * Kept only when the config array has at least two entries, otherwise left null.
     */
    public float[] mJsonConfigManualSegments;
    public final boolean mIsCliDisplay;
    /**
     * The camera currently open; subclasses compare it with mCameraType to decide whether to stay
     * enabled during recording.
     */
    public CameraType mCurrentCameraType;

    public ZoomEntity(CameraType cameraType, ZoomSegment zoomSegment, boolean isCliDisplay) {
        mZoomSegment = zoomSegment;
        // Assigned before setupZoomConfig runs, because subclass setup reads it to choose between
        // back and front behavior.
        mCurrentCameraType = cameraType;
        mIsCliDisplay = isCliDisplay;

        if (ZoomHelper.hasValidBlendingConfig()) {
            mJsonConfigSegments = JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments;
        }
        float[] array = JsonConfig.mDeviceConfigHolder.mZoomBlendingManualX; //Get and validate manual settings array
        if (array != null && array.length >= 2) {
            mJsonConfigManualSegments = array;
        }
        // Runs the subclass override before any subclass constructor body, so setup can rely only
        // on the fields assigned above.
        setupZoomConfig();
    }

    public abstract void setupZoomConfig();

    public void setVideoRecording(boolean recording) {
        mRecording = recording;
    }

    /**
     * No-op by default; only the tele entity overrides it to recompute mLimited.
     */
    public void refreshZoomLimit() {}

    public final float getMaxZoomX() {
        return (Float) mZoomRatioRange.getUpper();
    }

    public final float getMinZoomX() {
        return (Float) mZoomRatioRange.getLower();
    }

    public final boolean isZoomBendingCamera() {
        // True when the open camera is itself a blending camera, or when the device has a back
        // blending camera, the mode supports blending, zoom range is not limited and the mode is
        // not a main-camera-only video mode.
        return SettingsManager.isZoomBlendingCameraType(mCurrentCameraType)
                || (SettingsManager.hasBackZoomBlendingCamera() && ZoomHelper.isZoomBlendingSupportedMode()
                && !SettingsHelper.isZoomRangeLimited() && !ZoomHelper.isMainCameraOnlyVideoModes());
    }

    /*
    * The following method is to decide whether enable whole zoom entity while recording is on
    * depending on current camera type and zoom segment
    *
    * Currently knife switch is only allowed for UW and W while recording.
    *
    * */

    public final boolean keepEnableWhileRecording() {
        // If knife switch is not allowed while recording, this check keeps no segment enabled.
        if (!SettingsHelper.isKnifeSwitchAllowedWhileRecording(mIsCliDisplay)) return false;

        // Matches on enum position, so reordering the CameraType constants changes which cameras
        // these cases select.
        switch (mCurrentCameraType.ordinal()) {
            case 4:
                return mZoomSegment == ZoomSegment.UW;
            case 7:
                return mZoomSegment == ZoomSegment.W || mZoomSegment == ZoomSegment.W_2X;
            default:
                return false;
        }
    }

    @Override
    public final String toString() {
        final StringBuilder stringBuf = new StringBuilder()
                .append("ZoomEntity{")
                .append("mZoomSegment=")
                .append(mZoomSegment)
                .append(", mCameraType=")
                .append(mCameraType)
                .append(", mZoomRatioRange=")
                .append(mZoomRatioRange)
                .append(", mEnabled=")
                .append(mEnabled)
                .append(", mLimited=")
                .append(mLimited)
                .append('}');

        return stringBuf.toString();
    }
}
