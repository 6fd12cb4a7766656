/*
 * Extends the photo mode with manual ISO, exposure time, white balance and exposure compensation,
 * and applies them to camera2 preview and capture requests. Each override first checks classId,
 * and any value other than 0 falls back to the parent behaviour. onSetup and onTeardown copy the
 * exposure compensation between the pro-only setting and the shared setting, so pro mode keeps its
 * own value. The static apply helpers read the current values from SettingsManager and write them
 * to a request builder, either through standard camera2 keys on MTK hardware or through custom
 * vendor keys otherwise.
 */
package com.motorola.camera.fsm.camera.modes;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.RggbChannelVector;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.subfsms.ExposureStateMachine;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.settings.SettingsManager.Key;

import java.util.Collections;

public final class ProPhotoMode extends PhotoMode {

    // 0 runs the pro photo behaviour; any other value behaves as the plain photo mode
    public final int classId;

    /**
     * Streaming requests cap the exposure time so the preview keeps running: 125000000 on QCom,
     * 100000000 with the MTK limit feature, or the native maximum when long exposure is supported.
     * These are 125 ms and 100 ms in the nanosecond units of SENSOR_EXPOSURE_TIME. Still captures
     * (isStreamingRequest false) pass the stored value through unchanged. For example, a stored
     * 500000000 becomes 125000000 for a QCom preview.
     */
    public static void applyExp(CaptureRequest.Builder builder, boolean isStreamingRequest) {
        Long expTime = (Long) SettingsManager.get(SettingsManager.EXPOSURE_TIME).mValue;
        if(isStreamingRequest && Util.isHardwareQCom()) {
            if(expTime > 125000000) {
                expTime = 125000000L;
            }
        } else if(isStreamingRequest && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.MTK_LIMIT_EXPOSURE_TIME)) {
            if(expTime > 100000000) {
                expTime = 100000000L;
            }
        } else if(isStreamingRequest && SettingsHelper.isLongExposureSupported()) {
            Long maxExpTime = (Long) SettingsManager.get(SettingsManager.NATIVE_MAX_EXPOSURE_TIME).mValue;
            if(expTime > maxExpTime) {
                expTime = maxExpTime;
            }
        }

        if(Util.isHardwareMtk()) {
            builder.set(
                CaptureRequest.SENSOR_EXPOSURE_TIME,
                expTime
            );
        } else {
            CustomKeyHelper.CONTROL_EXP_PRI_KEY.setValue(
                SettingsManager.getCurrentCameraId(),
                builder,
                expTime
            );
        }
    }

    /**
     * If ISO is 100 and the camera reports a special ISO100 characteristic, that value is sent in
     * place of 100; otherwise the stored ISO is sent as is.
     */
    public static void applyIso(CaptureRequest.Builder builder) {
        int iso = (int)SettingsManager.get(SettingsManager.ISO).mValue;
        if(iso == 100) {
            Integer jumpIsoSpecialValue = (Integer) SettingsManager.getCameraCharacteristic(CustomKeyHelper.MOT_SPECIAL_VALUE_FOR_ISO100_KEY);
            if (jumpIsoSpecialValue != null) {
                iso = jumpIsoSpecialValue;
            }
        }

        if(Util.isHardwareMtk()) {
            builder.set(
                CaptureRequest.SENSOR_SENSITIVITY,
                iso
            );
        } else {
            CustomKeyHelper.CONTROL_ISO_PRI_KEY.setValue(
                SettingsManager.getCurrentCameraId(),
                builder,
                (long) iso
            );
        }
    }

    /**
     * The AWB mode is always written, and the Kelvin gains and vendor keys are only added when pro
     * mode is supported for this display.
     */
    public static void applyWhiteBalance(CaptureRequest.Builder builder, boolean isCliDisplay) {
        int wb = (int) SettingsManager.get(SettingsManager.WHITE_BALANCE).mValue;
        builder.set(CaptureRequest.CONTROL_AWB_MODE, wb);

        if(!SettingsHelper.isProModeSupported(isCliDisplay)) {
            return;
        }

        int kelvin = (int)SettingsManager.get(SettingsManager.WHITE_BALANCE_KELVIN).mValue;

        //-----
        //
        //  Variables
        //
        //-----
        boolean isManual1 = wb == CaptureRequest.CONTROL_AWB_MODE_OFF;

        //-----
        //
        //  Gains
        //
        //-----
        if(isManual1) {
            // Gains are linear in Kelvin, with green fixed at 1.0. For example, kelvin 5000 gives
            // blue = -1.826923 + 3.740384 ≈ 1.913 and red = 1.826923 + 0.159615 ≈ 1.987.
            float blueGain = ((float)kelvin * -0.0003653846f) + 3.740384f;
            float redGain = ((float)kelvin * 0.0003653846f) + 0.159615f;

            builder.set(CaptureRequest.COLOR_CORRECTION_MODE, CaptureRequest.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX);
            builder.set(CaptureRequest.COLOR_CORRECTION_GAINS, new RggbChannelVector(redGain, 1.0f,1.0f,blueGain));
        }

        //-----
        //
        //  Qti specific
        //
        //-----
        if(!Util.isHardwareMtk() &&
                AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.EXTRA_GAINS_AND_CCM_CONFIG)) {

            // When this branch runs it replaces the transform-matrix mode set in the manual block
            // above. The partial-MWB flag and the color temperature are sent as 0 when AWB is not
            // off.
            builder.set(CaptureRequest.COLOR_CORRECTION_MODE, 1);
            CustomKeyHelper.QC_MANUAL_WB_PARTIAL_MWB_MODE_KEY.setValue(
                    SettingsManager.getCurrentCameraId(),
                    builder,
                    isManual1 ? 1 : 0
            );
            CustomKeyHelper.QC_MANUAL_WB_COLOR_TEMPERATURE_KEY.setValue(
                    SettingsManager.getCurrentCameraId(),
                    builder,
                    isManual1 ? kelvin : 0
            );
        }
    }

    public ProPhotoMode(int id) {
        classId = id;
    }

    @Override
    public final void onSetup(FsmContext context) {
        // The parent setup runs first, so the pro-specific settings below are applied on top of
        // it.
        super.onSetup(context);
        if (classId != 0) {
            return;
        }

        // Pro mode keeps its own compensation value, which is copied into the shared setting here
        // and copied back in onTeardown.
        int aeCompensation = (int)SettingsManager.get(SettingsManager.AE_COMPENSATION_PRO).mValue;
        SettingsManager.set(SettingsManager.AE_COMPENSATION, aeCompensation);

        // With a manual exposure time, flash values 1 and 2 are reset to 0.
        if (!SettingsHelper.isExposureTimeAuto()) {
            Key flashkey = SettingsManager.FLASH;
            int flash = (int) SettingsManager.get(flashkey).mValue;
            if (flash == 1 || flash == 2) {
                SettingsManager.set(flashkey, 0);
            }
        }
    }

    @Override
    public final void onSetupCaptureRequest(FsmContext context, RequestWrapper request, ShotType shotType) {
        if (classId != 0) {
            super.onSetupCaptureRequest(context, request, shotType);
            return;
        }

        CaptureRequest.Builder builder = request.mBuilder;
        // Orientation is set before the parent builds the rest of the request.
        RequestBuilderHelper.setJpegOrientation(builder, context);

        super.onSetupCaptureRequest(context, request, shotType);

        int flash = (int) SettingsManager.get(SettingsManager.FLASH).mValue;
        // On MTK with manual ISO or exposure, the AE state from the exposure sub-state machine
        // decides the AE mode. While AE reports precapture or flash required and flash is 2, AE
        // stays on with auto flash. With flash 1, the AE mode set by the parent is kept. Any other
        // case turns AE off so the manual values apply.
        if (Util.isHardwareMtk() && isManualControl()) {
            ExposureStateMachine exposureStateMachine =
                    (ExposureStateMachine) context.getSubStateMachine(FsmContext.SubStateMachineType.EXPOSURE);
            ExposureStateMachine.ExposureInfo exposureInfo =
                    exposureStateMachine.getExposureInfo(SettingsManager.getCurrentCameraId());
            Integer aePrecapEnum = (exposureInfo != null ) ? exposureInfo.mState : null;
            boolean isAePrecapWorking = (aePrecapEnum == null) ?
                    false : ((CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED == aePrecapEnum) ||
                    (CaptureResult.CONTROL_AE_STATE_PRECAPTURE == aePrecapEnum));
            if (isAePrecapWorking && 2 == flash) {
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
            } else if(1 != flash) {
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
            }
        } else {
            builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        }

        boolean isCliDisplay = context.isCliDisplay();

        CustomKeyHelper.CONTROL_SESSION_MODE_KEY.setValue(
            SettingsManager.getCurrentCameraId(),
            builder,
            (byte) 1
        );
        CustomKeyHelper.CONTROL_LONG_EXPOSURE_CAPTURE_KEY.setValue(
                SettingsManager.getCurrentCameraId(),
                builder,
                (byte)1
        );

        //------
        //
        //  Apply the Take Picture settings
        //
        //------
        applyWhiteBalance(builder, isCliDisplay);
        int aeComp = (int) SettingsManager.get(SettingsManager.AE_COMPENSATION).mValue;
        builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, aeComp);
        // On MTK with HAL ZSL and the no-reprocess feature, ZSL is enabled only when the exposure
        // time is auto.
        boolean enableZsl = (Util.isHardwareMtk() &&
                SettingsHelper.isHalZslEnabled(isCliDisplay) &&
                AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.NO_REPROC_PRO_MODE));
        if (enableZsl) {
            boolean autoExp = SettingsHelper.isExposureTimeAuto();
            builder.set(CaptureRequest.CONTROL_ENABLE_ZSL, autoExp);
        }

        // This runs after the MTK ZSL step, so on QCom a long exposure capture always ends with
        // ZSL off.
        if(Util.isHardwareQCom() && SettingsHelper.isLongExposureCapture()) {
            // Long exposure captures on QCom disable ZSL explicitly.
            builder.set(CaptureRequest.CONTROL_ENABLE_ZSL, false);
        }

        //------
        //
        //  APPLY ISO AND EXPOSURE FOR THE TAKE PICTURE
        //
        //------
        if(SettingsHelper.isLongExposureSupported() || Util.isHardwareMtk()) {
            applyIso(builder);
            applyExp(builder, false);
        } else if(Util.isHardwareQCom()) {
            applyExp(builder, false);
        }

        //------
        //
        //  APPLY LOCKS
        //
        //------
        boolean lockAfterCapture = SettingsHelper.isLongExposureSupported() &&
                !SettingsHelper.isExposureTimeAuto();
        boolean unlockAfterCapture = Util.isHardwareMtk() &&
                AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.UNLOCK_AE_FOR_LONG_EXP);

        if(lockAfterCapture && !unlockAfterCapture) {
            builder.set(CaptureRequest.CONTROL_AE_LOCK, true);
            builder.set(CaptureRequest.CONTROL_AWB_LOCK, true);
        }

        //------
        //
        //  Must-Have
        //
        //------
        RequestBuilderHelper.setMfnr(
                request.mCameraId,
                builder,
                false,
                SceneModeManager.isFlashExpected()
        );
    }

    @Override
    public final void onTeardown(FsmContext context) {
        if (classId != 0) {
            super.onTeardown(context);
            return;
        }
        // Stores the shared compensation back into the pro setting so it is restored the next time
        // the mode is set up. Then it clears locked settings with an empty exception list.
        int aeCompensation = (int) SettingsManager.get(SettingsManager.AE_COMPENSATION).mValue;
        SettingsManager.set(SettingsManager.AE_COMPENSATION_PRO, aeCompensation);
        SettingsManager.cleanUpLockedBut(Collections.emptyList());
    }

    @Override
    public final void onSetupStreamingRequests(FsmContext context, RequestWrapper request) {
        // The parent streaming setup runs for every classId, and the pro settings are only layered
        // on when classId is 0.
        super.onSetupStreamingRequests(context, request);
        if (classId != 0) {
            return;
        }

        CaptureRequest.Builder builder = request.mBuilder;

        int flash = (int) SettingsManager.get(SettingsManager.FLASH).mValue;
        // Flash 1 forces CONTROL_MODE auto. Otherwise, MTK with manual values turns AE off. Note
        // that the capture path turns AE off for every flash value except 1.
        if (1 == flash) {
            builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        } else if (Util.isHardwareMtk() && isManualControl()) {
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
        }

        CustomKeyHelper.CONTROL_SESSION_MODE_KEY.setValue(
                SettingsManager.getCurrentCameraId(),
                builder,
                (byte)1
        );

        applyWhiteBalance(builder, context.isCliDisplay());
        int aeCompensation = (int) SettingsManager.get(SettingsManager.AE_COMPENSATION).mValue;
        builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, aeCompensation);
        // Unlike the capture path, preview applies ISO on every platform, and it passes true so
        // the exposure time is capped for streaming.
        applyIso(builder);
        applyExp(builder, true);
    }

    @Override
    public final int getPreviewFullFrameSkipCount(CameraType cameraType) {
        if (classId != 0) {
            return super.getPreviewFullFrameSkipCount(cameraType);
        }
        // The skip count comes from the device JSON config, indexed per camera type.
        return JsonConfig.mDeviceConfigHolder.mFullFrameSkipPatternCnt[JsonConfig.getJsonIndex(cameraType)];
    }

    /**
     * ISO 0 and exposure time 0 both mean auto, so any non-zero value counts as manual control.
     */
    public static boolean isManualControl() {
        int iso = (int) SettingsManager.get(SettingsManager.ISO).mValue;
        Long exp = (Long) SettingsManager.get(SettingsManager.EXPOSURE_TIME).mValue;
        return (0 != iso) || (0L != exp); // AE is OFF for ISO/EXP in Programmable Mode
    }
}
