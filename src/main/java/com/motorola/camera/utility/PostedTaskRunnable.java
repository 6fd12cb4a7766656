/*
 * Runs one of several tasks, chosen by $r8$classId on every run(). Id 20 drains a ReferenceQueue
 * of Cleaner cleanables, id 24 times out a pending focus and exposure lock, and id 25 hands a job
 * holder to playShutterAndSendComplete. Id 26 copies calibration values from a photo's maker notes
 * into the instrument report database. Id 27 applies one drag step to a mode menu cell, and id 28
 * waits for Wi-Fi and then opens the add-network settings screen. Ids 26 to 28 run in private
 * helpers that share state with CalibrationData statics, the report accessor, the texture and the
 * WifiConnection.
 */
package com.motorola.camera.utility;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.PointF;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;
import android.view.MotionEvent;


import com.google.mlkit.common.sdkinternal.Cleaner;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.states.runnables.FocusExposureLockRunnable;
import com.motorola.camera.instrumentreport.CalibrationData;
import com.motorola.camera.instrumentreport.InstrumentReportDBAccessor;
import com.motorola.camera.photometadata.PhotoMetadata;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.textures.ModeMenuTexture;
import com.motorola.camera.ui.widgets.gl.textures.modes.BitmapTextCell;
import com.motorola.camera.ui.widgets.gl.textures.modes.ModeLayoutTexture;
import com.motorola.camera.ui.widgets.gl.textures.modes.TableCell;
import com.motorola.camera.ui.widgets.gl.textures.modes.TableRow;
import com.motorola.camera.utility.WifiConnection;
import com.motorola.camera3.R;

import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Set;

import com.motorola.camera.fsm.camera.states.runnables.McfCaptureRequestRunnable;
import com.motorola.camera.photometadata.MotMakerNotesParser;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;

/**
 * One Runnable type serves many unrelated tasks. $r8$classId picks the body run() executes, and
 * this$0 and val$future hold the two captured objects. Their types depend entirely on the id, so
 * every cast below is only valid for the id that selects it.
 */
public final class PostedTaskRunnable implements Runnable {
    /**
     * Read on every run(), so the same instance repeats the same body. It is not final, and a
     * changed value switches the body on the next run.
     */
    public int $r8$classId;
    /**
     * Holds the Set of registered cleanables for id 20, the FocusExposureLockRunnable for 24, the
     * BracketingCaptureRequestRunnable for 25, the CalibrationData for 26, the ModeMenuTexture for
     * 27 and the WifiConnection for 28.
     */
    public final Object this$0;
    /**
     * Not final, unlike this$0. It holds the ReferenceQueue for id 20, the lock id String for 24,
     * the McfJobHolder for 25, the PhotoMetadata for 26, the MotionEvent for 27 and the
     * WifiManager for 28.
     */
    public Object val$future;

    /**
     * Stores the first object in this$0 and the second in val$future, with no check that their
     * types suit the id. A mismatch surfaces only as a ClassCastException inside run().
     */
    public PostedTaskRunnable(int i, Object obj, Object obj2) {
        this.$r8$classId = i;
        this.this$0 = obj;
        this.val$future = obj2;
    }

    /**
     * Id 26 keeps the CalibrationData as this$0 and the photo metadata as val$future.
     */
    public PostedTaskRunnable(CalibrationData calibrationData, PhotoMetadata photoMetadata) {
        this(26, calibrationData, photoMetadata);
    }

    /**
     * Id 27 leaves val$future null. The stop-moving check casts it to a MotionEvent and recycles
     * it, so an event must be assigned before this runnable is posted.
     */
    public PostedTaskRunnable(ModeMenuTexture modeMenuTexture) {
        this.$r8$classId = 27;
        this.this$0 = modeMenuTexture;
    }

    /**
     * The int argument is ignored. This only selects the single-argument constructor.
     */
    public PostedTaskRunnable(ModeMenuTexture modeMenuTexture, int i) {
        this(modeMenuTexture);
    }

    /**
     * The WifiManager is looked up once, at construction. If the system returns null, every later
     * run of id 28 returns at once and never retries.
     */
    public PostedTaskRunnable(WifiConnection wifiConnection) {
        this.$r8$classId = 28;
        this.this$0 = wifiConnection;
        this.val$future = (WifiManager) CameraApp.sInstance.getSystemService("wifi");
    }

    /**
     * This constructor stores its arguments in the reverse order of the (int, Object, Object) one.
     * The first object goes to val$future and the second to this$0, so swapping the call sites
     * changes which cast succeeds in run().
     */
    public PostedTaskRunnable(Object obj, Object obj2, int i) {
        this.$r8$classId = i;
        this.val$future = obj;
        this.this$0 = obj2;
    }

    /**
     * Id 26 body. It scans the rows already stored to decide whether the camera in use needs new
     * values. Only while the one-time calibration is pending does it save the build fingerprint,
     * delete that camera's rows, insert the maker note values in a single transaction and mark
     * that camera's one-time update done. The CalibrationData statics that steer every branch are
     * read when it runs, not when it is constructed.
     */
    private final void run$com$motorola$camera$instrumentreport$CalibrationData$UpdateDBRunnable() {
        try {
            boolean shouldUpdate = true;
            Cursor cursor = null;
            try {
                // A null cursor or an IllegalStateException leaves shouldUpdate true, so the
                // values are written again. When mBuildUpdated is set, the stored rows are not
                // checked at all.
                cursor = CalibrationData.groupDBquery(Boolean.FALSE);
                // With mBuildUpdated set, groupDBquery is called again with TRUE and the rows of
                // the first cursor are never scanned, so shouldUpdate stays true.
                if (CalibrationData.mBuildUpdated) {
                    CalibrationData.groupDBquery(Boolean.TRUE);
                } else if (cursor != null) {
                    // Each row's column 0 is matched against the keytype of the camera in use. For
                    // example, with mFrontCamUsed false, a row holding "CalibrationBackCam" ends
                    // the scan with shouldUpdate false, while rows holding only
                    // "CalibrationFrontCam" leave it true.
                    int count = cursor.getCount();
                    for (int i = 0; i < count; i++) {
                        cursor.moveToPosition(i);
                        String string = cursor.getString(0);
                        if ((string.equals("CalibrationBackCam") && !CalibrationData.mFrontCamUsed) || (string.equals("CalibrationFrontCam") && CalibrationData.mFrontCamUsed)) {
                            // Calibration of the camera in use is already stored.
                            shouldUpdate = false;
                            break;
                        }
                    }
                }
            } catch (IllegalStateException e) {
                Log.e("CalibrationData", "Exception;" + e);
            } finally {
                // Runs whether the scan finished, broke out early or threw, so the cursor is
                // always handed to closeSilently.
                Util.closeSilently(cursor);
            }
            if (shouldUpdate) {
                Bundle bundle = new Bundle();
                // keyType is fixed once here and reused for the query arguments, the delete
                // arguments and every inserted row, so all of them target the same camera.
                String keyType = CalibrationData.mFrontCamUsed ? "CalibrationFrontCam" : "CalibrationBackCam";
                String[] keyTypeArgs = {keyType};
                // The bundle handed to deleteData also carries this raw keytag query, bound to the
                // same keyType, alongside the where clause added below.
                bundle.putString("RAW_SQL", "select keytag from events WHERE keytype = ? ");
                bundle.putStringArray("SELECTION_ARGS", keyTypeArgs);
                // Rows are written only while the one-time calibration is still pending. The
                // current build fingerprint is saved first.
                if (CalibrationData.mOneTimeCalibrationNotUpdated) {
                    // apply() queues the write to disk and returns at once, so the fingerprint may
                    // be persisted after the rows below are inserted.
                    SharedPreferences sharedPreferences = CameraApp.sInstance.getSharedPreferences("com.motorola.camera_debug_report", Context.MODE_PRIVATE);
                    if (sharedPreferences != null) {
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        edit.putString("CALIBRATION_BUILD_STRING", Build.FINGERPRINT);
                        edit.apply();
                    }
                    bundle.putString("WHERE_CLAUSE", "keytype = ?");
                    bundle.putStringArray("WHERE_ARGS", keyTypeArgs);
                    // The rows already stored for this camera's keytype are deleted before
                    // inserting, so each camera keeps a single set of values.
                    InstrumentReportDBAccessor.LazyLoader.INSTANCE.deleteData(bundle);
                    // Filled by the fillContentValues calls below. Each call receives the value as
                    // both its first and last argument, plus keyType and a fixed label. The list
                    // is inserted in order further down.
                    ArrayList arrayList = new ArrayList();
                    // From here each tag comes from the maker notes of the PhotoMetadata in
                    // val$future. Status tags first pass through getCalibrationString on the
                    // CalibrationData in this$0, the enable and valid flags later use
                    // getOldCalibrationString, and every other tag is stored as read.
                    String calSensorName = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_SENSOR_NAME);
                    CalibrationData.fillContentValues(calSensorName, arrayList, keyType, "SENSOR_NAME", calSensorName);
                    String calMnfStatus = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_MNF_STATUS);
                    String mnfCalibrationStatus = ((CalibrationData) this.this$0).getCalibrationString(calMnfStatus);
                    CalibrationData.fillContentValues(mnfCalibrationStatus, arrayList, keyType, "MNF Calibration Status", mnfCalibrationStatus);
                    String calAwbStatus = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_AWB_STATUS);
                    String awbCalibrationStatus = ((CalibrationData) this.this$0).getCalibrationString(calAwbStatus);
                    CalibrationData.fillContentValues(awbCalibrationStatus, arrayList, keyType, "AWB Calibration Status", awbCalibrationStatus);
                    String calAfStatus = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_AF_STATUS);
                    String afCalibrationStatus = ((CalibrationData) this.this$0).getCalibrationString(calAfStatus);
                    CalibrationData.fillContentValues(afCalibrationStatus, arrayList, keyType, "AF Calibration Status", afCalibrationStatus);
                    String calLsStatus = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_LS_STATUS);
                    String lsCalibrationStatus = ((CalibrationData) this.this$0).getCalibrationString(calLsStatus);
                    CalibrationData.fillContentValues(lsCalibrationStatus, arrayList, keyType, "LS Calibration Status", lsCalibrationStatus);
                    String calPdafStatus = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_PDAF_STATUS);
                    String pdafCalibrationStatus = ((CalibrationData) this.this$0).getCalibrationString(calPdafStatus);
                    CalibrationData.fillContentValues(pdafCalibrationStatus, arrayList, keyType, "PDAF Calibration Status", pdafCalibrationStatus);
                    String calDualStatus = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_DUAL_STATUS);
                    String dualCalibrationStatus = ((CalibrationData) this.this$0).getCalibrationString(calDualStatus);
                    CalibrationData.fillContentValues(dualCalibrationStatus, arrayList, keyType, "DUAL Calibration Status", dualCalibrationStatus);
                    // Version, manufacturing and sensor identity tags are stored as read, with no
                    // conversion.
                    String calVersion = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_VERSION);
                    CalibrationData.fillContentValues(calVersion, arrayList, keyType, "CAL_VERSION", calVersion);
                    String otpManufactureId = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_OTP_MANUFACTURE_ID);
                    CalibrationData.fillContentValues(otpManufactureId, arrayList, keyType, "MANUFACTURE_ID", otpManufactureId);
                    String otpManufactureDate = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_OTP_MANUFACTURE_DATE);
                    CalibrationData.fillContentValues(otpManufactureDate, arrayList, keyType, "MANUFACTURE_DATE", otpManufactureDate);
                    String otpManufactureLine = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_OTP_MANUFACTURE_LINE);
                    CalibrationData.fillContentValues(otpManufactureLine, arrayList, keyType, "MANUFACTURE_LINE", otpManufactureLine);
                    String otpSensorSerialNum = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_OTP_SENSOR_SERIAL_NUM);
                    CalibrationData.fillContentValues(otpSensorSerialNum, arrayList, keyType, "SENSOR_SERIAL_NUM", otpSensorSerialNum);
                    String otpMotPartNum = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_OTP_MOT_PART_NUM);
                    CalibrationData.fillContentValues(otpMotPartNum, arrayList, keyType, "MOT_PART_NUM", otpMotPartNum);
                    String otpLensId = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_OTP_LENS_ID);
                    CalibrationData.fillContentValues(otpLensId, arrayList, keyType, "LENS_ID", otpLensId);
                    String otpFactoryId = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_OTP_FACTORY_ID);
                    CalibrationData.fillContentValues(otpFactoryId, arrayList, keyType, "FACTORY_ID", otpFactoryId);
                    String otpIrFilter = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_OTP_IR_FILTER);
                    CalibrationData.fillContentValues(otpIrFilter, arrayList, keyType, "IR_FILTER", otpIrFilter);
                    // Colour calibration values are all stored as read: CIE source points, AWB
                    // channel readings with their golden references, black levels, and the AWB RG,
                    // BG and GRGB values.
                    String calCieLilXSource1 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_CIE_LIL_X_SOURCE_1);
                    CalibrationData.fillContentValues(calCieLilXSource1, arrayList, keyType, "CIE_LIL_X_SOURCE_1", calCieLilXSource1);
                    String calCieLilYSource1 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_CIE_LIL_Y_SOURCE_1);
                    CalibrationData.fillContentValues(calCieLilYSource1, arrayList, keyType, "CIE_LIL_Y_SOURCE_1", calCieLilYSource1);
                    String calCieBigYSource1 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_CIE_BIG_Y_SOURCE_1);
                    CalibrationData.fillContentValues(calCieBigYSource1, arrayList, keyType, "CIE_BIG_Y_SOURCE_1", calCieBigYSource1);
                    String calAwbSource1R = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_AWB_SOURCE_1_R);
                    CalibrationData.fillContentValues(calAwbSource1R, arrayList, keyType, "AWB_SOURCE_1_R", calAwbSource1R);
                    String calAwbSource1Gr = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_AWB_SOURCE_1_Gr);
                    CalibrationData.fillContentValues(calAwbSource1Gr, arrayList, keyType, "AWB_SOURCE_1_Gr", calAwbSource1Gr);
                    String calAwbSource1Gb = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_AWB_SOURCE_1_Gb);
                    CalibrationData.fillContentValues(calAwbSource1Gb, arrayList, keyType, "AWB_SOURCE_1_Gb", calAwbSource1Gb);
                    String calAwbSource1B = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_AWB_SOURCE_1_B);
                    CalibrationData.fillContentValues(calAwbSource1B, arrayList, keyType, "AWB_SOURCE_1_B", calAwbSource1B);
                    String calAwbSource1GoldenR = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_AWB_SOURCE_1_GOLDEN_R);
                    CalibrationData.fillContentValues(calAwbSource1GoldenR, arrayList, keyType, "AWB_SOURCE_1_GOLDEN_R", calAwbSource1GoldenR);
                    String calAwbSource1GoldenGr = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_AWB_SOURCE_1_GOLDEN_Gr);
                    CalibrationData.fillContentValues(calAwbSource1GoldenGr, arrayList, keyType, "AWB_SOURCE_1_GOLDEN_Gr", calAwbSource1GoldenGr);
                    String calAwbSource1GoldenGb = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_AWB_SOURCE_1_GOLDEN_Gb);
                    CalibrationData.fillContentValues(calAwbSource1GoldenGb, arrayList, keyType, "AWB_SOURCE_1_GOLDEN_Gb", calAwbSource1GoldenGb);
                    String calAwbSource1GoldenB = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_AWB_SOURCE_1_GOLDEN_B);
                    CalibrationData.fillContentValues(calAwbSource1GoldenB, arrayList, keyType, "AWB_SOURCE_1_GOLDEN_B", calAwbSource1GoldenB);
                    String calBlackLevelR = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_BLACK_LEVEL_R);
                    CalibrationData.fillContentValues(calBlackLevelR, arrayList, keyType, "BLACK_LEVEL_R", calBlackLevelR);
                    String calBlackLevelGr = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_BLACK_LEVEL_Gr);
                    CalibrationData.fillContentValues(calBlackLevelGr, arrayList, keyType, "BLACK_LEVEL_Gr", calBlackLevelGr);
                    String calBlackLevelGb = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_BLACK_LEVEL_Gb);
                    CalibrationData.fillContentValues(calBlackLevelGb, arrayList, keyType, "BLACK_LEVEL_Gb", calBlackLevelGb);
                    String calBlackLevelB = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_BLACK_LEVEL_B);
                    CalibrationData.fillContentValues(calBlackLevelB, arrayList, keyType, "BLACK_LEVEL_B", calBlackLevelB);
                    String calAwbSource1Rg = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_AWB_SOURCE_1_RG);
                    CalibrationData.fillContentValues(calAwbSource1Rg, arrayList, keyType, "AWB_SOURCE_1_RG", calAwbSource1Rg);
                    String calAwbSource1Bg = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_AWB_SOURCE_1_BG);
                    CalibrationData.fillContentValues(calAwbSource1Bg, arrayList, keyType, "AWB_SOURCE_1_BG", calAwbSource1Bg);
                    String calAwbSource1Grgb = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_AWB_SOURCE_1_GRGB);
                    CalibrationData.fillContentValues(calAwbSource1Grgb, arrayList, keyType, "AWB_SOURCE_1_GRGB", calAwbSource1Grgb);
                    // Focus actuator values, including the DAC values and their _ORG counterparts,
                    // are also stored as read.
                    String actuatorCalVer = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_ACTUATOR_CAL_VER);
                    CalibrationData.fillContentValues(actuatorCalVer, arrayList, keyType, "AF_CAL_VER", actuatorCalVer);
                    String actuatorHwRev = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_ACTUATOR_HW_REV);
                    CalibrationData.fillContentValues(actuatorHwRev, arrayList, keyType, "AF_HW_REV", actuatorHwRev);
                    String actuatorInfDac = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_ACTUATOR_INF_DAC);
                    CalibrationData.fillContentValues(actuatorInfDac, arrayList, keyType, "AF_INF_DAC", actuatorInfDac);
                    String actuatorMacroDac = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_ACTUATOR_MACRO_DAC);
                    CalibrationData.fillContentValues(actuatorMacroDac, arrayList, keyType, "AF_MACRO_DAC", actuatorMacroDac);
                    String actuatorInfDacOrg = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_ACTUATOR_INF_DAC_ORG);
                    CalibrationData.fillContentValues(actuatorInfDacOrg, arrayList, keyType, "AF_INF_DAC_ORG", actuatorInfDacOrg);
                    String actuatorMacroDacOrg = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_ACTUATOR_MACRO_DAC_ORG);
                    CalibrationData.fillContentValues(actuatorMacroDacOrg, arrayList, keyType, "AF_MACRO_DAC_ORG", actuatorMacroDacOrg);
                    String actuatorActuatorId = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_ACTUATOR_ACTUATOR_ID);
                    CalibrationData.fillContentValues(actuatorActuatorId, arrayList, keyType, "AF_ACTUATOR_ID", actuatorActuatorId);
                    String calStatusCode = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_CALSTATUS);
                    String calibrationStatus;
                    // A missing tag stays null. A tag that is not a number becomes "Parse Error".
                    // A number is looked up in mCalibrationStatusMap.
                    if (calStatusCode == null) {
                        calibrationStatus = null;
                    } else {
                        // Values that are not numbers are reported as a parse error.
                        calibrationStatus = "Parse Error";
                        try {
                            // parseInt's int is boxed to an Integer key for the lookup. For
                            // example "3" looks up key 3, while "x3" throws NumberFormatException
                            // and leaves "Parse Error" in place.
                            calibrationStatus = (String) CalibrationData.mCalibrationStatusMap.get(Integer.parseInt(calStatusCode));
                        } catch (NumberFormatException e) {
                        }
                    }
                    CalibrationData.fillContentValues(calibrationStatus, arrayList, keyType, "CALSTATUS", calibrationStatus);
                    String calColorEnabled = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_COLOR_ENABLED);
                    // The colour, rolloff and AF-info flags use getOldCalibrationString instead of
                    // getCalibrationString.
                    String colorEnabled = ((CalibrationData) this.this$0).getOldCalibrationString(calColorEnabled);
                    CalibrationData.fillContentValues(colorEnabled, arrayList, keyType, "COLOR_ENABLED", colorEnabled);
                    String calRolloffEnabled = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_ROLLOFF_ENABLED);
                    String rolloffEnabled = ((CalibrationData) this.this$0).getOldCalibrationString(calRolloffEnabled);
                    CalibrationData.fillContentValues(rolloffEnabled, arrayList, keyType, "ROLLOFF_ENABLED", rolloffEnabled);
                    String afCalInfoValid = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_AF_CAL_INFO_VALID);
                    String afCalInfoValidText = ((CalibrationData) this.this$0).getOldCalibrationString(afCalInfoValid);
                    CalibrationData.fillContentValues(afCalInfoValidText, arrayList, keyType, "AF_CAL_INFO_VALID", afCalInfoValidText);
                    // The CIE and AWB check values and the bokeh blur and region values are stored
                    // as read.
                    String calCheckCieOtp = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_CHECK_CIE_OTP);
                    CalibrationData.fillContentValues(calCheckCieOtp, arrayList, keyType, "CHECK_CIE_OTP", calCheckCieOtp);
                    String calCheckAwbOtp = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_CHECK_AWB_OTP);
                    CalibrationData.fillContentValues(calCheckAwbOtp, arrayList, keyType, "CHECK_AWB_OTP", calCheckAwbOtp);
                    String bokehBlurIntensity = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_BOKEH_BLUR_INTENSITY);
                    CalibrationData.fillContentValues(bokehBlurIntensity, arrayList, keyType, "BLUR_INTENSITY", bokehBlurIntensity);
                    String bokehRoiLeft = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_BOKEH_ROI_LEFT);
                    CalibrationData.fillContentValues(bokehRoiLeft, arrayList, keyType, "ROI_LEFT", bokehRoiLeft);
                    String bokehRoiTop = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_BOKEH_ROI_TOP);
                    CalibrationData.fillContentValues(bokehRoiTop, arrayList, keyType, "ROI_TOP", bokehRoiTop);
                    String bokehRoiWidth = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_BOKEH_ROI_WIDTH);
                    CalibrationData.fillContentValues(bokehRoiWidth, arrayList, keyType, "ROI_WIDTH", bokehRoiWidth);
                    String bokehRoiHeight = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_BOKEH_ROI_HEIGHT);
                    CalibrationData.fillContentValues(bokehRoiHeight, arrayList, keyType, "ROI_HEIGHT", bokehRoiHeight);
                    // Holding the accessor's monitor keeps the connection check, the reopen and
                    // the whole batch together against other code that locks the same accessor.
                    InstrumentReportDBAccessor accessor = InstrumentReportDBAccessor.LazyLoader.INSTANCE;
                    synchronized (accessor) {
                        SQLiteDatabase db = accessor.mDB;
                        boolean connected = true;
                        // The connection is reopened if it was never opened or has been closed. If
                        // reopening fails, nothing is inserted.
                        if (db == null || !db.isOpen()) {
                            try {
                                // The reopened connection is stored back into accessor.mDB, so
                                // later users of the accessor share it.
                                accessor.mDB = accessor.mInstrumentReportDBHelper.getWritableDatabase();
                            } catch (SQLiteException e) {
                                Log.e("InstrumentReportDBAccessor", "Exception getting DB connection:" + e);
                                connected = false;
                            }
                        }
                        if (connected) {
                            try {
                                // All rows go in one transaction. The first failed insertOrThrow
                                // skips setTransactionSuccessful, so endTransaction rolls back
                                // every row of this batch.
                                accessor.mDB.beginTransaction();
                                // The raw list is cast to ArrayList<ContentValues> without a
                                // check, so an element of another type would throw
                                // ClassCastException here.
                                for (ContentValues values : (ArrayList<ContentValues>) arrayList) {
                                    // insertOrThrow writes into the events table and throws
                                    // instead of returning -1 on failure. That is what lets the
                                    // catch below abandon the batch.
                                    accessor.mDB.insertOrThrow("events", null, values);
                                }
                                accessor.mDB.setTransactionSuccessful();
                            } catch (SQLiteException e) {
                                Log.e("InstrumentReportDBAccessor", "Exception getting DB connection:" + e);
                            } finally {
                                accessor.mDB.endTransaction();
                            }
                        }
                    }
                    // Only the flag for the camera in use is set. The other camera keeps its own
                    // one-time state.
                    if (CalibrationData.mFrontCamUsed) {
                        CalibrationData.mOneTimeCalibrationUpdatedFront = true;
                        return;
                    }
                    CalibrationData.mOneTimeCalibrationUpdatedBack = true;
                }
            }
        } catch (Throwable th) {
            // The throwable is rethrown as is, and checked exceptions are not wrapped.
            throw rethrow$(th);
        }
    }

    /**
     * Id 27 body: one drag step for mMoveCell, driven by the MotionEvent in val$future, which is
     * recycled at the end on both paths.
     */
    private final void run$com$motorola$camera$ui$widgets$gl$textures$ModeMenuTexture$CheckStopMovingPress() {
        ModeMenuTexture texture = (ModeMenuTexture) this.this$0;
        // A slider cell only updates the slider and requests a render. Every other cell goes
        // through reordering.
        if (texture.mMoveCell.mFlags.contains(BitmapTextCell.CellFlag.SLIDER_BG)) {
            ModeLayoutTexture slider = texture.mSlider;
            BitmapTextCell moveCell = texture.mMoveCell;
            // The slider receives the raw event, the grab offset stored in clickPos and
            // mSliderRow. No lock on the slider is taken here.
            slider.updateSliderCell(moveCell, (MotionEvent) this.val$future, moveCell.clickPos, texture.mSliderRow);
            ((SurfaceTextureRenderer) texture.mRenderer).mRenderRequest = true;
        } else {
            // The drag path reads mMenu, mMoveCell and mPhotoRow once into locals, so later
            // changes to these texture fields do not affect this run.
            ModeLayoutTexture menu = texture.mMenu;
            BitmapTextCell moveCell = texture.mMoveCell;
            MotionEvent event = (MotionEvent) this.val$future;
            PointF clickPos = moveCell.clickPos;
            TableRow photoRow = texture.mPhotoRow;
            // The menu's monitor is held for the whole reorder step, so the row's cells are read
            // and changed without interleaving with other code that locks the menu.
            synchronized (menu) {
                // A cell with a negative mTag skips the whole reorder. The event is still recycled
                // at the end.
                if (moveCell.mTag >= 0) {
                    MotionEvent transformed = menu.undoMotionEventTransforms(event);
                    // The point is the touch position minus the grab offset inside the cell. For
                    // example, a touch at (300, 500) with clickPos (20, 15) gives (280, 485). The
                    // transformed copy is recycled as soon as it has been read.
                    PointF point = new PointF(transformed.getX() - clickPos.x, transformed.getY() - clickPos.y);
                    transformed.recycle();
                    // Cells are only reordered while no cell of the row is animating.
                    boolean animating = false;
                    for (TableCell cell : (LinkedList<TableCell>) photoRow.mCols) {
                        if (cell.isAnimation) {
                            animating = true;
                            break;
                        }
                    }
                    // The dragged cell joins the row first, so it can then trade places. At most
                    // one move is made per run: the first cell whose sort rectangle contains the
                    // point.
                    if (!animating) {
                        // contains uses equals, so a cell already in the row is added only once.
                        // The adapter and the row both receive it before its position is updated
                        // and the menu is marked dirty.
                        if (!photoRow.mCols.contains(moveCell)) {
                            // Re-locks the menu monitor this thread already holds. Java monitors
                            // are re-entrant, so this does not block.
                            synchronized (menu) {
                                menu.mTableAdapter.add(moveCell);
                                photoRow.addCell(moveCell);
                            }
                            menu.updateCellPosition(moveCell, photoRow);
                            menu.setDirty();
                        }
                        // The break after moveMenuCell also leaves this for-each loop at once, so
                        // the loop never resumes over a list that moveMenuCell may have changed.
                        for (TableCell cell : (LinkedList<TableCell>) photoRow.mCols) {
                            if (cell.equals(moveCell)) {
                                continue;
                            }
                            PointF mapped = menu.mapPoint(cell, point);
                            // The mapped point is tested against each cell's sort rectangle. For
                            // example, a mapped (280, 485) falls inside a rectangle spanning 250
                            // to 350 across and 450 to 550 down, so moveMenuCell is called for
                            // that cell and no later cell is tested.
                            if (cell.getSortRect().contains(mapped.x, mapped.y)) {
                                menu.moveMenuCell(cell, moveCell, photoRow);
                                menu.setDirty();
                                break;
                            }
                        }
                    }
                }
            }
        }
        ((MotionEvent) this.val$future).recycle();
    }

    /**
     * Id 28 body. While Wi-Fi is off it re-posts itself on the FSM handler. Once Wi-Fi is on, it
     * builds a network suggestion from the WifiConnection fields and opens the add-networks
     * settings screen with it. It shows a password error toast instead when no suggestion can be
     * built.
     */
    private final void run$com$motorola$camera$utility$WifiConnection$1() {
        WifiManager wifiManager = (WifiManager) this.val$future;
        if (wifiManager == null) {
            return;
        }
        if (!wifiManager.isWifiEnabled()) {
            // mAttempts is not reset here, so once it reaches 5, a later run with Wi-Fi off only
            // counts further and never re-posts.
            WifiConnection wifiConnection = (WifiConnection) this.this$0;
            // Each check while Wi-Fi is off counts one attempt, and the check is re-posted 1000 ms
            // later until mAttempts reaches 5. Starting from 0, that is four re-posts, about 4 s
            // of waiting.
            int i = wifiConnection.mAttempts + 1;
            wifiConnection.mAttempts = i;
            if (i < 5) {
                ((FsmContext) wifiConnection.mEvent.mFsmContext).mHandler.postDelayed(this, 1000L);
            }
            return;
        }
        // Wi-Fi is on from here, and the attempt counter is left as it is.
        WifiConnection wifiConnection2 = (WifiConnection) this.this$0;
        WifiNetworkSuggestion wifiNetworkSuggestion;
        // A suggestion is built only for type 1 or when a password is set. Otherwise the password
        // error toast is shown and nothing is launched.
        if (wifiConnection2.mType != 1 && wifiConnection2.mPassword == null) {
            wifiNetworkSuggestion = null;
        } else {
            WifiNetworkSuggestion.Builder builder = new WifiNetworkSuggestion.Builder();
            // The SSID and hidden flag are set on every suggestion. Only the passphrase depends on
            // mType.
            builder.setSsid(wifiConnection2.mSsid);
            builder.setIsHiddenSsid(wifiConnection2.mIsHidden);
            // mType holds the security type as its ordinal plus one.
            int ordinal = wifiConnection2.mType - 1;
            // Ordinals 1 and 2 take a WPA2 passphrase and ordinal 3 a WPA3 passphrase. Any other
            // ordinal is built with no passphrase.
            if (ordinal == 1 || ordinal == 2) {
                builder.setWpa2Passphrase(wifiConnection2.mPassword);
            } else if (ordinal == 3) {
                builder.setWpa3Passphrase(wifiConnection2.mPassword);
            }
            // For example, mType 3 gives ordinal 2 and a WPA2 passphrase, and mType 4 gives
            // ordinal 3 and WPA3. mType 1 gives ordinal 0, so the suggestion carries only the SSID
            // and hidden flag.
            wifiNetworkSuggestion = builder.build();
        }
        if (wifiNetworkSuggestion == null) {
            // The error toast goes out as a SHOW_TOAST notification through the shared Notifier,
            // and this path starts no activity.
            Notifier notifier = Notifier.sNotifier;
            ToastUIComponent.ToastFeatureBuilder toastUIComponent$ToastFeatureBuilder = new ToastUIComponent.ToastFeatureBuilder(CameraApp.sInstance.getString(R.string.aware_wifi_connecting_error_password));
            toastUIComponent$ToastFeatureBuilder.mToastStyle = 4;
            notifier.notify(Notifier.TYPE.SHOW_TOAST, toastUIComponent$ToastFeatureBuilder.build());
            return;
        }
        // The one-element list is used twice: for removeNetworkSuggestions and as the network list
        // extra of the settings intent.
        ArrayList<WifiNetworkSuggestion> arrayList = new ArrayList<>();
        arrayList.add(wifiNetworkSuggestion);
        ((WifiManager) this.val$future).removeNetworkSuggestions(arrayList);
        // WIFI_ADD_NETWORKS asks the system settings screen to let the user add the listed
        // networks. The list travels under the EXTRA_WIFI_NETWORK_LIST key.
        Intent intent = new Intent("android.settings.WIFI_ADD_NETWORKS");
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("android.provider.extra.WIFI_NETWORK_LIST", arrayList);
        intent.putExtras(bundle);
        // The intent is handed to mEventListener, wrapped in Util.ActivityLaunchRequestInfo,
        // rather than started from a Context here.
        wifiConnection2.mEventListener.startActivity(new Util.ActivityLaunchRequestInfo(intent, 17, 0, null));
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The switch has no default. Ids 13 and 15 return at once, and any unlisted id falls
        // through, so run() returns having done nothing.
        switch (this.$r8$classId) {
            case 13:
                return;
            case 15:
                return;
            case 20: {
                // val$future is the ReferenceQueue and this$0 is the Set whose emptiness ends the
                // loop. The Set is only read here, so the loop ends only when other code empties
                // it.
                ReferenceQueue queue = (ReferenceQueue) this.val$future;
                Set set = (Set) this.this$0;
                // This loop blocks on the queue until the set is empty. Interrupts are swallowed
                // and do not end it.
                while (!set.isEmpty()) {
                    try {
                        // The cast assumes every reference on this queue is a Cleaner.Cleanable.
                        // Any other type throws ClassCastException out of run().
                        Cleaner.Cleanable reference = (Cleaner.Cleanable) queue.remove();
                        // A cleanup runs only if its reference was still registered, so each
                        // cleanup runs at most once even if enqueued again.
                        reference.clean();
                    } catch (InterruptedException e) {
                    }
                }
                return;
            }
            case 24: {
                // this$0 is the lock runnable and val$future is the id whose focus lock is being
                // timed out.
                FocusExposureLockRunnable lockRunnable = (FocusExposureLockRunnable) this.this$0;
                // An empty mLockMap means no lock is tracked, so the id is not even looked up.
                if (!lockRunnable.mLockMap.isEmpty()) {
                    String id = (String) this.val$future;
                    FocusExposureLockRunnable.LockHolder holder = (FocusExposureLockRunnable.LockHolder) lockRunnable.mLockMap.get(id);
                    // The timeout applies only to a lock that is still pending. Ids that are
                    // already complete or were removed are ignored.
                    if (holder != null && !holder.mIsComplete) {
                        Log.e("FocusExposureLockRunnable", "id:" + id + "  lock focus timeout");
                        // FOCUS_TIMEOUT is added first so the flag is already in mFlags when
                        // checkLockComplete reads the holder.
                        holder.mFlags.add(FocusExposureLockRunnable.Flag.FOCUS_TIMEOUT);
                        lockRunnable.checkLockComplete(id, holder);
                    }
                }
                return;
            }
            case 25: {
                // this$0 is the bracketing capture runnable and val$future is the job holder
                // passed straight to playShutterAndSendComplete.
                McfCaptureRequestRunnable.BracketingCaptureRequestRunnable captureRunnable = (McfCaptureRequestRunnable.BracketingCaptureRequestRunnable) this.this$0;
                McfCaptureRequestRunnable.McfJobHolder holder = (McfCaptureRequestRunnable.McfJobHolder) this.val$future;
                captureRunnable.playShutterAndSendComplete(holder);
                return;
            }
            case 26:
                // Ids 26 to 28 run in the private helpers above, each of which casts this$0 and
                // val$future to its own types.
                run$com$motorola$camera$instrumentreport$CalibrationData$UpdateDBRunnable();
                return;
            case 27:
                run$com$motorola$camera$ui$widgets$gl$textures$ModeMenuTexture$CheckStopMovingPress();
                return;
            case 28:
                run$com$motorola$camera$utility$WifiConnection$1();
                return;
        }
    }

    // Rethrows any throwable without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is unchecked because of erasure. A checked throwable therefore leaves
        // run() without being declared.
        throw (T) thrown;
    }
}
