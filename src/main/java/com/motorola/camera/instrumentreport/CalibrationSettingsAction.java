/*
 * A Kotlin Function0 that runs one of two actions on a shared DebugUiListener, chosen by classId.
 * Id 0 copies the current AWB, AF and lens shading calibration values into the listener. Any other
 * id compares the current values against that copy. When at least one value differs, it deletes
 * the stored calibration rows and restores four CalibrationData flags to their initial values.
 */
package com.motorola.camera.instrumentreport;

import com.motorola.camera.settings.SettingsManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CalibrationSettingsAction implements Function0 {
    public final int classId;
    public final CalibrationData.DebugUiListener builder;

    public CalibrationSettingsAction(CalibrationData.DebugUiListener builder, int classId) {
        this.classId = classId;
        this.builder = builder;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        CalibrationData.DebugUiListener builder = this.builder;
        switch (this.classId) {
            case 0:
                // This getClass() call only checks for null: a null listener throws
                // NullPointerException here before any setting is read.
                builder.getClass();
                builder.mAwbCalibration = (String) SettingsManager.get(SettingsManager.AWB_CALIBRATION).mValue;
                builder.mAfCalibration = (String) SettingsManager.get(SettingsManager.AF_CALIBRATION).mValue;
                builder.mLensShadingCalibration = (String) SettingsManager.get(SettingsManager.LENS_SHADING_CALIBRATION).mValue;
                return unit;
            default:
                builder.getClass();
                String str = (String) SettingsManager.get(SettingsManager.AWB_CALIBRATION).mValue;
                String str2 = (String) SettingsManager.get(SettingsManager.AF_CALIBRATION).mValue;
                String str3 = (String) SettingsManager.get(SettingsManager.LENS_SHADING_CALIBRATION).mValue;
                // Nothing to do when none of the calibration settings changed
                String ids = builder.mAwbCalibration;
                // The values are read fresh before this check. Example: a snapshot AWB of "a"
                // against a current value of "b" fails here and falls through to the delete. A
                // null snapshot counts as a match, so comparing before any snapshot was taken
                // deletes nothing.
                if (ids == null || ids.contentEquals(str)) {
                    String uniqueWorkNames = builder.mAfCalibration;
                    if (uniqueWorkNames == null || uniqueWorkNames.contentEquals(str2)) {
                        String tags = builder.mLensShadingCalibration;
                        if (tags == null || tags.contentEquals(str3)) {
                            return unit;
                        }
                    }
                }
                // The delete runs before the flags are reset, so the flags only signal a fresh
                // start once the old rows are gone.
                CalibrationData.groupDBquery(Boolean.TRUE);
                // These four assignments match the static initializer. mFrontCamUsed is left as it
                // is, and the next CalibrationData construction rechecks the fingerprint.
                CalibrationData.mBuildUpdated = true;
                CalibrationData.mOneTimeCalibrationUpdatedBack = false;
                CalibrationData.mOneTimeCalibrationUpdatedFront = false;
                CalibrationData.mOneTimeCalibrationNotUpdated = true;
                return unit;
        }
    }
}
