package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.utility.ZoomSegment;
import android.util.Range;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.utility.ZoomHelper;

public final class ZoomMacroEntity extends ZoomEntity {
    /**
     * Passes a null camera type and a null segment to the base class, so mCurrentCameraType starts
     * as null.
     */
    protected ZoomMacroEntity() {
        super(null, null, false);
    }

    public ZoomMacroEntity(CameraType cameraType, ZoomSegment zoomSegment, boolean isCliDisplay) {
        super(cameraType, zoomSegment, isCliDisplay);
    }

    /*
     * Macro is enabled only when all below conditions are satisfied:
     * → The current mode is not one of the video modes that use only the main camera.
     * → The current camera is back facing.
     * → Support back macro camera.
     * → Not in desktop mode and motion capture is off.
     * → The current mode is supported by the back macro camera.
     * */
    public static boolean isMacroEnabled() {
        if (ZoomHelper.isMainCameraOnlyVideoModes()) {
            return false;
        }
        return SettingsManager.isCurrentBackFacing()
                && SettingsManager.hasBackMacroCamera()
                && !CameraApp.sInstance.mDesktopMode
                && !SettingsHelper.isMotionCaptureOn()
                && SettingsManager.get(SettingsManager.MODE)
                .getSupportedValues(CameraType.BACK_MACRO)
                .contains(SettingsHelper.getCurrentMode());
    }

    @Override
    public final void setVideoRecording(boolean recording) {
        mRecording = recording;
        // During recording the button can only stay enabled, never become enabled, and only if the
        // macro camera is the active one. When recording stops, the full macro check runs again.
        mEnabled = recording ? mEnabled & (mCameraType == mCurrentCameraType) : isMacroEnabled();
    }

    @Override
    public final void setupZoomConfig() {
        mCameraType = CameraType.BACK_MACRO;
        // The range runs from 1.0 up to the macro camera's maximum zoom, with no further clamping.
        mZoomRatioRange = new Range(1.0f, ZoomHelper.getMaxSupportedZoomX(mCameraType));
        mEnabled = isMacroEnabled();
        mLimited = false;
    }
}
