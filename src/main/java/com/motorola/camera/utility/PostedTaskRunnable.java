package com.motorola.camera.utility;

import android.content.ContentValues;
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
    public int $r8$classId;
    public final Object this$0;
    public Object val$future;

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

    private final void run$com$motorola$camera$instrumentreport$CalibrationData$UpdateDBRunnable() {
        try {
            boolean shouldUpdate = true;
            Cursor cursor = null;
            try {
                // A null cursor or an IllegalStateException leaves shouldUpdate true, so the
                // values are written again. When mBuildUpdated is set, the stored rows are not
                // checked at all.
                cursor = CalibrationData.groupDBquery(Boolean.FALSE);
                if (CalibrationData.mBuildUpdated) {
                    CalibrationData.groupDBquery(Boolean.TRUE);
                } else if (cursor != null) {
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
                Util.closeSilently(cursor);
            }
            if (shouldUpdate) {
                Bundle bundle = new Bundle();
                String str = CalibrationData.mFrontCamUsed ? "CalibrationFrontCam" : "CalibrationBackCam";
                String[] strArr = {str};
                bundle.putString("RAW_SQL", "select keytag from events WHERE keytype = ? ");
                bundle.putStringArray("SELECTION_ARGS", strArr);
                // Rows are written only while the one-time calibration is still pending. The
                // current build fingerprint is saved first.
                if (CalibrationData.mOneTimeCalibrationNotUpdated) {
                    SharedPreferences sharedPreferences = CameraApp.sInstance.getSharedPreferences("com.motorola.camera_debug_report", 0);
                    if (sharedPreferences != null) {
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        edit.putString("CALIBRATION_BUILD_STRING", Build.FINGERPRINT);
                        edit.apply();
                    }
                    bundle.putString("WHERE_CLAUSE", "keytype = ?");
                    bundle.putStringArray("WHERE_ARGS", strArr);
                    // The rows already stored for this camera's keytype are deleted before
                    // inserting, so each camera keeps a single set of values.
                    InstrumentReportDBAccessor.LazyLoader.INSTANCE.deleteData(bundle);
                    ArrayList arrayList = new ArrayList();
                    String mnStringValue = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_SENSOR_NAME);
                    CalibrationData.fillContentValues(mnStringValue, arrayList, str, "SENSOR_NAME", mnStringValue);
                    String mnStringValue2 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_MNF_STATUS);
                    String calibrationString = ((CalibrationData) this.this$0).getCalibrationString(mnStringValue2);
                    CalibrationData.fillContentValues(calibrationString, arrayList, str, "MNF Calibration Status", calibrationString);
                    String mnStringValue3 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_AWB_STATUS);
                    String calibrationString2 = ((CalibrationData) this.this$0).getCalibrationString(mnStringValue3);
                    CalibrationData.fillContentValues(calibrationString2, arrayList, str, "AWB Calibration Status", calibrationString2);
                    String mnStringValue4 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_AF_STATUS);
                    String calibrationString3 = ((CalibrationData) this.this$0).getCalibrationString(mnStringValue4);
                    CalibrationData.fillContentValues(calibrationString3, arrayList, str, "AF Calibration Status", calibrationString3);
                    String mnStringValue5 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_LS_STATUS);
                    String calibrationString4 = ((CalibrationData) this.this$0).getCalibrationString(mnStringValue5);
                    CalibrationData.fillContentValues(calibrationString4, arrayList, str, "LS Calibration Status", calibrationString4);
                    String mnStringValue6 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_PDAF_STATUS);
                    String calibrationString5 = ((CalibrationData) this.this$0).getCalibrationString(mnStringValue6);
                    CalibrationData.fillContentValues(calibrationString5, arrayList, str, "PDAF Calibration Status", calibrationString5);
                    String mnStringValue7 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_DUAL_STATUS);
                    String calibrationString6 = ((CalibrationData) this.this$0).getCalibrationString(mnStringValue7);
                    CalibrationData.fillContentValues(calibrationString6, arrayList, str, "DUAL Calibration Status", calibrationString6);
                    String mnStringValue8 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_VERSION);
                    CalibrationData.fillContentValues(mnStringValue8, arrayList, str, "CAL_VERSION", mnStringValue8);
                    String mnStringValue9 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_OTP_MANUFACTURE_ID);
                    CalibrationData.fillContentValues(mnStringValue9, arrayList, str, "MANUFACTURE_ID", mnStringValue9);
                    String mnStringValue10 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_OTP_MANUFACTURE_DATE);
                    CalibrationData.fillContentValues(mnStringValue10, arrayList, str, "MANUFACTURE_DATE", mnStringValue10);
                    String mnStringValue11 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_OTP_MANUFACTURE_LINE);
                    CalibrationData.fillContentValues(mnStringValue11, arrayList, str, "MANUFACTURE_LINE", mnStringValue11);
                    String mnStringValue12 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_OTP_SENSOR_SERIAL_NUM);
                    CalibrationData.fillContentValues(mnStringValue12, arrayList, str, "SENSOR_SERIAL_NUM", mnStringValue12);
                    String mnStringValue13 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_OTP_MOT_PART_NUM);
                    CalibrationData.fillContentValues(mnStringValue13, arrayList, str, "MOT_PART_NUM", mnStringValue13);
                    String mnStringValue14 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_OTP_LENS_ID);
                    CalibrationData.fillContentValues(mnStringValue14, arrayList, str, "LENS_ID", mnStringValue14);
                    String mnStringValue15 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_OTP_FACTORY_ID);
                    CalibrationData.fillContentValues(mnStringValue15, arrayList, str, "FACTORY_ID", mnStringValue15);
                    String mnStringValue16 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_OTP_IR_FILTER);
                    CalibrationData.fillContentValues(mnStringValue16, arrayList, str, "IR_FILTER", mnStringValue16);
                    String mnStringValue17 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_CIE_LIL_X_SOURCE_1);
                    CalibrationData.fillContentValues(mnStringValue17, arrayList, str, "CIE_LIL_X_SOURCE_1", mnStringValue17);
                    String mnStringValue18 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_CIE_LIL_Y_SOURCE_1);
                    CalibrationData.fillContentValues(mnStringValue18, arrayList, str, "CIE_LIL_Y_SOURCE_1", mnStringValue18);
                    String mnStringValue19 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_CIE_BIG_Y_SOURCE_1);
                    CalibrationData.fillContentValues(mnStringValue19, arrayList, str, "CIE_BIG_Y_SOURCE_1", mnStringValue19);
                    String mnStringValue20 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_AWB_SOURCE_1_R);
                    CalibrationData.fillContentValues(mnStringValue20, arrayList, str, "AWB_SOURCE_1_R", mnStringValue20);
                    String mnStringValue21 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_AWB_SOURCE_1_Gr);
                    CalibrationData.fillContentValues(mnStringValue21, arrayList, str, "AWB_SOURCE_1_Gr", mnStringValue21);
                    String mnStringValue22 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_AWB_SOURCE_1_Gb);
                    CalibrationData.fillContentValues(mnStringValue22, arrayList, str, "AWB_SOURCE_1_Gb", mnStringValue22);
                    String mnStringValue23 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_AWB_SOURCE_1_B);
                    CalibrationData.fillContentValues(mnStringValue23, arrayList, str, "AWB_SOURCE_1_B", mnStringValue23);
                    String mnStringValue24 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_AWB_SOURCE_1_GOLDEN_R);
                    CalibrationData.fillContentValues(mnStringValue24, arrayList, str, "AWB_SOURCE_1_GOLDEN_R", mnStringValue24);
                    String mnStringValue25 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_AWB_SOURCE_1_GOLDEN_Gr);
                    CalibrationData.fillContentValues(mnStringValue25, arrayList, str, "AWB_SOURCE_1_GOLDEN_Gr", mnStringValue25);
                    String mnStringValue26 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_AWB_SOURCE_1_GOLDEN_Gb);
                    CalibrationData.fillContentValues(mnStringValue26, arrayList, str, "AWB_SOURCE_1_GOLDEN_Gb", mnStringValue26);
                    String mnStringValue27 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_AWB_SOURCE_1_GOLDEN_B);
                    CalibrationData.fillContentValues(mnStringValue27, arrayList, str, "AWB_SOURCE_1_GOLDEN_B", mnStringValue27);
                    String mnStringValue28 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_BLACK_LEVEL_R);
                    CalibrationData.fillContentValues(mnStringValue28, arrayList, str, "BLACK_LEVEL_R", mnStringValue28);
                    String mnStringValue29 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_BLACK_LEVEL_Gr);
                    CalibrationData.fillContentValues(mnStringValue29, arrayList, str, "BLACK_LEVEL_Gr", mnStringValue29);
                    String mnStringValue30 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_BLACK_LEVEL_Gb);
                    CalibrationData.fillContentValues(mnStringValue30, arrayList, str, "BLACK_LEVEL_Gb", mnStringValue30);
                    String mnStringValue31 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_BLACK_LEVEL_B);
                    CalibrationData.fillContentValues(mnStringValue31, arrayList, str, "BLACK_LEVEL_B", mnStringValue31);
                    String mnStringValue32 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_AWB_SOURCE_1_RG);
                    CalibrationData.fillContentValues(mnStringValue32, arrayList, str, "AWB_SOURCE_1_RG", mnStringValue32);
                    String mnStringValue33 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_AWB_SOURCE_1_BG);
                    CalibrationData.fillContentValues(mnStringValue33, arrayList, str, "AWB_SOURCE_1_BG", mnStringValue33);
                    String mnStringValue34 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_AWB_SOURCE_1_GRGB);
                    CalibrationData.fillContentValues(mnStringValue34, arrayList, str, "AWB_SOURCE_1_GRGB", mnStringValue34);
                    String mnStringValue35 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_ACTUATOR_CAL_VER);
                    CalibrationData.fillContentValues(mnStringValue35, arrayList, str, "AF_CAL_VER", mnStringValue35);
                    String mnStringValue36 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_ACTUATOR_HW_REV);
                    CalibrationData.fillContentValues(mnStringValue36, arrayList, str, "AF_HW_REV", mnStringValue36);
                    String mnStringValue37 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_ACTUATOR_INF_DAC);
                    CalibrationData.fillContentValues(mnStringValue37, arrayList, str, "AF_INF_DAC", mnStringValue37);
                    String mnStringValue38 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_ACTUATOR_MACRO_DAC);
                    CalibrationData.fillContentValues(mnStringValue38, arrayList, str, "AF_MACRO_DAC", mnStringValue38);
                    String mnStringValue39 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_ACTUATOR_INF_DAC_ORG);
                    CalibrationData.fillContentValues(mnStringValue39, arrayList, str, "AF_INF_DAC_ORG", mnStringValue39);
                    String mnStringValue40 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_ACTUATOR_MACRO_DAC_ORG);
                    CalibrationData.fillContentValues(mnStringValue40, arrayList, str, "AF_MACRO_DAC_ORG", mnStringValue40);
                    String mnStringValue41 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_ACTUATOR_ACTUATOR_ID);
                    CalibrationData.fillContentValues(mnStringValue41, arrayList, str, "AF_ACTUATOR_ID", mnStringValue41);
                    String mnStringValue42 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_CALSTATUS);
                    String calibrationStatus;
                    // A missing tag stays null. A tag that is not a number becomes "Parse Error".
                    // A number is looked up in mCalibrationStatusMap.
                    if (mnStringValue42 == null) {
                        calibrationStatus = null;
                    } else {
                        // Values that are not numbers are reported as a parse error.
                        calibrationStatus = "Parse Error";
                        try {
                            calibrationStatus = (String) CalibrationData.mCalibrationStatusMap.get(Integer.parseInt(mnStringValue42));
                        } catch (NumberFormatException e) {
                        }
                    }
                    CalibrationData.fillContentValues(calibrationStatus, arrayList, str, "CALSTATUS", calibrationStatus);
                    String mnStringValue43 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_COLOR_ENABLED);
                    String oldCalibrationString = ((CalibrationData) this.this$0).getOldCalibrationString(mnStringValue43);
                    CalibrationData.fillContentValues(oldCalibrationString, arrayList, str, "COLOR_ENABLED", oldCalibrationString);
                    String mnStringValue44 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_ROLLOFF_ENABLED);
                    String oldCalibrationString2 = ((CalibrationData) this.this$0).getOldCalibrationString(mnStringValue44);
                    CalibrationData.fillContentValues(oldCalibrationString2, arrayList, str, "ROLLOFF_ENABLED", oldCalibrationString2);
                    String mnStringValue45 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_AF_CAL_INFO_VALID);
                    String oldCalibrationString3 = ((CalibrationData) this.this$0).getOldCalibrationString(mnStringValue45);
                    CalibrationData.fillContentValues(oldCalibrationString3, arrayList, str, "AF_CAL_INFO_VALID", oldCalibrationString3);
                    String mnStringValue46 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_CHECK_CIE_OTP);
                    CalibrationData.fillContentValues(mnStringValue46, arrayList, str, "CHECK_CIE_OTP", mnStringValue46);
                    String mnStringValue47 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_CAL_CHECK_AWB_OTP);
                    CalibrationData.fillContentValues(mnStringValue47, arrayList, str, "CHECK_AWB_OTP", mnStringValue47);
                    String mnStringValue48 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_BOKEH_BLUR_INTENSITY);
                    CalibrationData.fillContentValues(mnStringValue48, arrayList, str, "BLUR_INTENSITY", mnStringValue48);
                    String mnStringValue49 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_BOKEH_ROI_LEFT);
                    CalibrationData.fillContentValues(mnStringValue49, arrayList, str, "ROI_LEFT", mnStringValue49);
                    String mnStringValue50 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_BOKEH_ROI_TOP);
                    CalibrationData.fillContentValues(mnStringValue50, arrayList, str, "ROI_TOP", mnStringValue50);
                    String mnStringValue51 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_BOKEH_ROI_WIDTH);
                    CalibrationData.fillContentValues(mnStringValue51, arrayList, str, "ROI_WIDTH", mnStringValue51);
                    String mnStringValue52 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser.Tags.TAG_BOKEH_ROI_HEIGHT);
                    CalibrationData.fillContentValues(mnStringValue52, arrayList, str, "ROI_HEIGHT", mnStringValue52);
                    InstrumentReportDBAccessor accessor = InstrumentReportDBAccessor.LazyLoader.INSTANCE;
                    synchronized (accessor) {
                        SQLiteDatabase db = accessor.mDB;
                        boolean connected = true;
                        // The connection is reopened if it was never opened or has been closed. If
                        // reopening fails, nothing is inserted.
                        if (db == null || !db.isOpen()) {
                            try {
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
                                for (ContentValues values : (ArrayList<ContentValues>) arrayList) {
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

    private final void run$com$motorola$camera$ui$widgets$gl$textures$ModeMenuTexture$CheckStopMovingPress() {
        ModeMenuTexture texture = (ModeMenuTexture) this.this$0;
        // A slider cell only updates the slider and requests a render. Every other cell goes
        // through reordering.
        if (texture.mMoveCell.mFlags.contains(BitmapTextCell.CellFlag.SLIDER_BG)) {
            ModeLayoutTexture slider = texture.mSlider;
            BitmapTextCell moveCell = texture.mMoveCell;
            slider.updateSliderCell(moveCell, (MotionEvent) this.val$future, moveCell.clickPos, texture.mSliderRow);
            ((SurfaceTextureRenderer) texture.mRenderer).mRenderRequest = true;
        } else {
            ModeLayoutTexture menu = texture.mMenu;
            BitmapTextCell moveCell = texture.mMoveCell;
            MotionEvent event = (MotionEvent) this.val$future;
            PointF clickPos = moveCell.clickPos;
            TableRow photoRow = texture.mPhotoRow;
            synchronized (menu) {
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
                        if (!photoRow.mCols.contains(moveCell)) {
                            synchronized (menu) {
                                menu.mTableAdapter.add(moveCell);
                                photoRow.addCell(moveCell);
                            }
                            menu.updateCellPosition(moveCell, photoRow);
                            menu.setDirty();
                        }
                        for (TableCell cell : (LinkedList<TableCell>) photoRow.mCols) {
                            if (cell.equals(moveCell)) {
                                continue;
                            }
                            PointF mapped = menu.mapPoint(cell, point);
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

    private final void run$com$motorola$camera$utility$WifiConnection$1() {
        WifiManager wifiManager = (WifiManager) this.val$future;
        if (wifiManager == null) {
            return;
        }
        if (!wifiManager.isWifiEnabled()) {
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
        WifiConnection wifiConnection2 = (WifiConnection) this.this$0;
        WifiNetworkSuggestion wifiNetworkSuggestion;
        // A suggestion is built only for type 1 or when a password is set. Otherwise the password
        // error toast is shown and nothing is launched.
        if (wifiConnection2.mType != 1 && wifiConnection2.mPassword == null) {
            wifiNetworkSuggestion = null;
        } else {
            WifiNetworkSuggestion.Builder builder = new WifiNetworkSuggestion.Builder();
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
            wifiNetworkSuggestion = builder.build();
        }
        if (wifiNetworkSuggestion == null) {
            Notifier notifier = Notifier.sNotifier;
            ToastUIComponent.ToastFeatureBuilder toastUIComponent$ToastFeatureBuilder = new ToastUIComponent.ToastFeatureBuilder(CameraApp.sInstance.getString(R.string.aware_wifi_connecting_error_password));
            toastUIComponent$ToastFeatureBuilder.mToastStyle = 4;
            notifier.notify(Notifier.TYPE.SHOW_TOAST, toastUIComponent$ToastFeatureBuilder.build());
            return;
        }
        ArrayList<WifiNetworkSuggestion> arrayList = new ArrayList<>();
        arrayList.add(wifiNetworkSuggestion);
        ((WifiManager) this.val$future).removeNetworkSuggestions(arrayList);
        Intent intent = new Intent("android.settings.WIFI_ADD_NETWORKS");
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("android.provider.extra.WIFI_NETWORK_LIST", arrayList);
        intent.putExtras(bundle);
        wifiConnection2.mEventListener.startActivity(new Util.ActivityLaunchRequestInfo(intent, 17, 0, null));
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.$r8$classId) {
            case 13:
                return;
            case 15:
                return;
            case 20: {
                ReferenceQueue queue = (ReferenceQueue) this.val$future;
                Set set = (Set) this.this$0;
                // This loop blocks on the queue until the set is empty. Interrupts are swallowed
                // and do not end it.
                while (!set.isEmpty()) {
                    try {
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
                FocusExposureLockRunnable lockRunnable = (FocusExposureLockRunnable) this.this$0;
                if (!lockRunnable.mLockMap.isEmpty()) {
                    String id = (String) this.val$future;
                    FocusExposureLockRunnable.LockHolder holder = (FocusExposureLockRunnable.LockHolder) lockRunnable.mLockMap.get(id);
                    // The timeout applies only to a lock that is still pending. Ids that are
                    // already complete or were removed are ignored.
                    if (holder != null && !holder.mIsComplete) {
                        Log.e("FocusExposureLockRunnable", "id:" + id + "  lock focus timeout");
                        holder.mFlags.add(FocusExposureLockRunnable.Flag.FOCUS_TIMEOUT);
                        lockRunnable.checkLockComplete(id, holder);
                    }
                }
                return;
            }
            case 25: {
                McfCaptureRequestRunnable.BracketingCaptureRequestRunnable captureRunnable = (McfCaptureRequestRunnable.BracketingCaptureRequestRunnable) this.this$0;
                McfCaptureRequestRunnable.McfJobHolder holder = (McfCaptureRequestRunnable.McfJobHolder) this.val$future;
                captureRunnable.playShutterAndSendComplete(holder);
                return;
            }
            case 26:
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
