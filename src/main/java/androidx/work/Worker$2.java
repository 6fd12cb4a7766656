package androidx.work;

import _COROUTINE._BOUNDARY$$ExternalSyntheticOutline0;

import android.app.Application;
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
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuBuilder$Callback;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.ActionMenuPresenter;
import androidx.appcompat.widget.ActionMenuPresenter$OverflowPopup;
import androidx.compose.animation.core.AnimationEndReason$EnumUnboxingLocalUtility;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.window.core.ConsumerAdapter;
import androidx.work.impl.Processor;
import androidx.work.impl.WorkerWrapper;
import androidx.work.impl.background.greedy.DelayedWorkTracker;
import androidx.work.impl.foreground.SystemForegroundDispatcher;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecKt;
import androidx.work.impl.utils.SerialExecutorImpl;
import androidx.work.impl.utils.WorkForegroundRunnable;
import androidx.work.impl.utils.WorkForegroundUpdater;
import androidx.work.impl.utils.WorkProgressUpdater$1;
import androidx.work.impl.utils.futures.AbstractFuture$Cancellation;
import androidx.work.impl.utils.futures.SettableFuture;
import androidx.work.multiprocess.IListenableWorkerImpl;
import androidx.work.multiprocess.IWorkManagerImpl;
import androidx.work.multiprocess.ListenableCallback$ListenableCallbackRunnable;
import androidx.work.multiprocess.ListenableWorkerImplClient;
import androidx.work.multiprocess.RemoteCallback;
import androidx.work.multiprocess.RemoteDispatcher;
import androidx.work.multiprocess.RemoteWorkManagerClient;

import com.airbnb.lottie.L$$ExternalSyntheticOutline0;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api$Client;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.common.api.internal.GoogleApiManager;
import com.google.android.gms.common.api.internal.zabq;
import com.google.android.gms.common.api.internal.zabu;
import com.google.android.gms.common.api.internal.zact;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.common.internal.zzv;
import com.google.android.gms.internal.mlkit_common.zzow;
import com.google.android.gms.internal.mlkit_common.zzqa;
import com.google.android.gms.signin.internal.zak;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.zzh;
import com.google.android.gms.tasks.zzt;
import com.google.android.gms.tasks.zzw;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.common.sdkinternal.zzd;
import com.google.mlkit.common.sdkinternal.zzn;
import com.motorola.camera.CameraApp;
import com.motorola.camera.JsonConfig$CameraMapping;
import com.motorola.camera.Notifier;
import com.motorola.camera.Notifier$TYPE;
import com.motorola.camera.Util;
import com.motorola.camera.Util$ActivityLaunchRequestInfo;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.states.runnables.FocusExposureLockRunnable;
import com.motorola.camera.fsm.camera.states.runnables.FocusExposureLockRunnable$Flag;
import com.motorola.camera.fsm.camera.states.runnables.FocusExposureLockRunnable$LockHolder;
import com.motorola.camera.fsm.camera.states.runnables.McfCaptureRequestRunnable$BracketingCaptureRequestRunnable;
import com.motorola.camera.fsm.camera.states.runnables.McfCaptureRequestRunnable$McfJobHolder;
import com.motorola.camera.instrumentreport.CalibrationData;
import com.motorola.camera.instrumentreport.InstrumentReportDBAccessor;
import com.motorola.camera.instrumentreport.InstrumentReportDBAccessor$LazyLoader;
import com.motorola.camera.photometadata.MotMakerNotesParser$Tags;
import com.motorola.camera.photometadata.PhotoMetadata;
import com.motorola.camera.ui.uicomponents.ToastUIComponent$ToastFeatureBuilder;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.textures.ModeMenuTexture;
import com.motorola.camera.ui.widgets.gl.textures.modes.BitmapTextCell;
import com.motorola.camera.ui.widgets.gl.textures.modes.BitmapTextCell$CellFlag;
import com.motorola.camera.ui.widgets.gl.textures.modes.ModeLayoutTexture;
import com.motorola.camera.ui.widgets.gl.textures.modes.TableCell;
import com.motorola.camera.ui.widgets.gl.textures.modes.TableRow;
import com.motorola.camera.utility.WifiConnection;
import com.motorola.camera3.R;

import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CoroutineDispatcher;

/**
 * One Runnable type serves many unrelated tasks. $r8$classId picks the body run() executes, and
 * this$0 and val$future hold the two captured objects. Their types depend entirely on the id, so
 * every cast below is only valid for the id that selects it.
 */
public final class Worker$2 implements Runnable {
    public int $r8$classId;
    public final Object this$0;
    public Object val$future;

    public Worker$2(int i, Object obj, Object obj2) {
        this.$r8$classId = i;
        this.this$0 = obj;
        this.val$future = obj2;
    }

    /**
     * Id 26 keeps the CalibrationData as this$0 and the photo metadata as val$future.
     */
    public Worker$2(CalibrationData calibrationData, PhotoMetadata photoMetadata) {
        this(26, calibrationData, photoMetadata);
    }

    /**
     * Id 27 leaves val$future null. The stop-moving check casts it to a MotionEvent and recycles
     * it, so an event must be assigned before this runnable is posted.
     */
    public Worker$2(ModeMenuTexture modeMenuTexture) {
        this.$r8$classId = 27;
        this.this$0 = modeMenuTexture;
    }

    /**
     * The int argument is ignored. This only selects the single-argument constructor.
     */
    public Worker$2(ModeMenuTexture modeMenuTexture, int i) {
        this(modeMenuTexture);
    }

    /**
     * The WifiManager is looked up once, at construction. If the system returns null, every later
     * run of id 28 returns at once and never retries.
     */
    public Worker$2(WifiConnection wifiConnection) {
        this.$r8$classId = 28;
        this.this$0 = wifiConnection;
        this.val$future = (WifiManager) CameraApp.sInstance.getSystemService("wifi");
    }

    /**
     * This constructor stores its arguments in the reverse order of the (int, Object, Object) one.
     * The first object goes to val$future and the second to this$0, so swapping the call sites
     * changes which cast succeeds in run().
     */
    public Worker$2(Object obj, Object obj2, int i) {
        this.$r8$classId = i;
        this.val$future = obj;
        this.this$0 = obj2;
    }

    private final void run$com$google$android$gms$tasks$zzi() {
        // The listener is read and invoked under zzb, so clearing it under the same lock prevents
        // any later callback.
        synchronized (((zzh) this.this$0).zzb) {
            Object obj = ((zzh) this.this$0).zzc;
            if (obj != null) {
                ((OnCompleteListener) obj).onComplete((zzw) this.val$future);
            }
        }
    }

    private final void run$com$google$android$gms$tasks$zzk() {
        synchronized (((zzh) this.this$0).zzb) {
            Object obj = ((zzh) this.this$0).zzc;
            if (obj != null) {
                OnFailureListener onFailureListener = (OnFailureListener) obj;
                zzw task = (zzw) this.val$future;
                Exception exc = null;
                // The exception is read under the task's own lock while the listener lock is still
                // held. The order is always listener lock first, then task lock. A failed task
                // must carry an exception, so a null here fails the check rather than reaching the
                // listener.
                synchronized (task.zza) {
                    exc = task.zzf;
                }
                DBUtil.checkNotNull(exc);
                onFailureListener.onFailure(exc);
            }
        }
    }

    private final void run$com$google$android$gms$tasks$zzm() {
        synchronized (((zzh) this.this$0).zzb) {
            Object obj = ((zzh) this.this$0).zzc;
            if (obj != null) {
                ((OnSuccessListener) obj).onSuccess(((zzw) this.val$future).getResult());
            }
        }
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
                    InstrumentReportDBAccessor$LazyLoader.INSTANCE.deleteData(bundle);
                    ArrayList arrayList = new ArrayList();
                    String mnStringValue = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_CAL_SENSOR_NAME);
                    CalibrationData.fillContentValues(mnStringValue, arrayList, str, "SENSOR_NAME", mnStringValue);
                    String mnStringValue2 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_CAL_MNF_STATUS);
                    String calibrationString = ((CalibrationData) this.this$0).getCalibrationString(mnStringValue2);
                    CalibrationData.fillContentValues(calibrationString, arrayList, str, "MNF Calibration Status", calibrationString);
                    String mnStringValue3 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_CAL_AWB_STATUS);
                    String calibrationString2 = ((CalibrationData) this.this$0).getCalibrationString(mnStringValue3);
                    CalibrationData.fillContentValues(calibrationString2, arrayList, str, "AWB Calibration Status", calibrationString2);
                    String mnStringValue4 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_CAL_AF_STATUS);
                    String calibrationString3 = ((CalibrationData) this.this$0).getCalibrationString(mnStringValue4);
                    CalibrationData.fillContentValues(calibrationString3, arrayList, str, "AF Calibration Status", calibrationString3);
                    String mnStringValue5 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_CAL_LS_STATUS);
                    String calibrationString4 = ((CalibrationData) this.this$0).getCalibrationString(mnStringValue5);
                    CalibrationData.fillContentValues(calibrationString4, arrayList, str, "LS Calibration Status", calibrationString4);
                    String mnStringValue6 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_CAL_PDAF_STATUS);
                    String calibrationString5 = ((CalibrationData) this.this$0).getCalibrationString(mnStringValue6);
                    CalibrationData.fillContentValues(calibrationString5, arrayList, str, "PDAF Calibration Status", calibrationString5);
                    String mnStringValue7 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_CAL_DUAL_STATUS);
                    String calibrationString6 = ((CalibrationData) this.this$0).getCalibrationString(mnStringValue7);
                    CalibrationData.fillContentValues(calibrationString6, arrayList, str, "DUAL Calibration Status", calibrationString6);
                    String mnStringValue8 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_CAL_VERSION);
                    CalibrationData.fillContentValues(mnStringValue8, arrayList, str, "CAL_VERSION", mnStringValue8);
                    String mnStringValue9 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_OTP_MANUFACTURE_ID);
                    CalibrationData.fillContentValues(mnStringValue9, arrayList, str, "MANUFACTURE_ID", mnStringValue9);
                    String mnStringValue10 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_OTP_MANUFACTURE_DATE);
                    CalibrationData.fillContentValues(mnStringValue10, arrayList, str, "MANUFACTURE_DATE", mnStringValue10);
                    String mnStringValue11 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_OTP_MANUFACTURE_LINE);
                    CalibrationData.fillContentValues(mnStringValue11, arrayList, str, "MANUFACTURE_LINE", mnStringValue11);
                    String mnStringValue12 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_OTP_SENSOR_SERIAL_NUM);
                    CalibrationData.fillContentValues(mnStringValue12, arrayList, str, "SENSOR_SERIAL_NUM", mnStringValue12);
                    String mnStringValue13 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_OTP_MOT_PART_NUM);
                    CalibrationData.fillContentValues(mnStringValue13, arrayList, str, "MOT_PART_NUM", mnStringValue13);
                    String mnStringValue14 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_OTP_LENS_ID);
                    CalibrationData.fillContentValues(mnStringValue14, arrayList, str, "LENS_ID", mnStringValue14);
                    String mnStringValue15 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_OTP_FACTORY_ID);
                    CalibrationData.fillContentValues(mnStringValue15, arrayList, str, "FACTORY_ID", mnStringValue15);
                    String mnStringValue16 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_OTP_IR_FILTER);
                    CalibrationData.fillContentValues(mnStringValue16, arrayList, str, "IR_FILTER", mnStringValue16);
                    String mnStringValue17 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_CAL_CIE_LIL_X_SOURCE_1);
                    CalibrationData.fillContentValues(mnStringValue17, arrayList, str, "CIE_LIL_X_SOURCE_1", mnStringValue17);
                    String mnStringValue18 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_CAL_CIE_LIL_Y_SOURCE_1);
                    CalibrationData.fillContentValues(mnStringValue18, arrayList, str, "CIE_LIL_Y_SOURCE_1", mnStringValue18);
                    String mnStringValue19 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_CAL_CIE_BIG_Y_SOURCE_1);
                    CalibrationData.fillContentValues(mnStringValue19, arrayList, str, "CIE_BIG_Y_SOURCE_1", mnStringValue19);
                    String mnStringValue20 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_CAL_AWB_SOURCE_1_R);
                    CalibrationData.fillContentValues(mnStringValue20, arrayList, str, "AWB_SOURCE_1_R", mnStringValue20);
                    String mnStringValue21 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_CAL_AWB_SOURCE_1_Gr);
                    CalibrationData.fillContentValues(mnStringValue21, arrayList, str, "AWB_SOURCE_1_Gr", mnStringValue21);
                    String mnStringValue22 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_CAL_AWB_SOURCE_1_Gb);
                    CalibrationData.fillContentValues(mnStringValue22, arrayList, str, "AWB_SOURCE_1_Gb", mnStringValue22);
                    String mnStringValue23 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_CAL_AWB_SOURCE_1_B);
                    CalibrationData.fillContentValues(mnStringValue23, arrayList, str, "AWB_SOURCE_1_B", mnStringValue23);
                    String mnStringValue24 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_CAL_AWB_SOURCE_1_GOLDEN_R);
                    CalibrationData.fillContentValues(mnStringValue24, arrayList, str, "AWB_SOURCE_1_GOLDEN_R", mnStringValue24);
                    String mnStringValue25 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_CAL_AWB_SOURCE_1_GOLDEN_Gr);
                    CalibrationData.fillContentValues(mnStringValue25, arrayList, str, "AWB_SOURCE_1_GOLDEN_Gr", mnStringValue25);
                    String mnStringValue26 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_CAL_AWB_SOURCE_1_GOLDEN_Gb);
                    CalibrationData.fillContentValues(mnStringValue26, arrayList, str, "AWB_SOURCE_1_GOLDEN_Gb", mnStringValue26);
                    String mnStringValue27 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_CAL_AWB_SOURCE_1_GOLDEN_B);
                    CalibrationData.fillContentValues(mnStringValue27, arrayList, str, "AWB_SOURCE_1_GOLDEN_B", mnStringValue27);
                    String mnStringValue28 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_CAL_BLACK_LEVEL_R);
                    CalibrationData.fillContentValues(mnStringValue28, arrayList, str, "BLACK_LEVEL_R", mnStringValue28);
                    String mnStringValue29 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_CAL_BLACK_LEVEL_Gr);
                    CalibrationData.fillContentValues(mnStringValue29, arrayList, str, "BLACK_LEVEL_Gr", mnStringValue29);
                    String mnStringValue30 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_CAL_BLACK_LEVEL_Gb);
                    CalibrationData.fillContentValues(mnStringValue30, arrayList, str, "BLACK_LEVEL_Gb", mnStringValue30);
                    String mnStringValue31 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_CAL_BLACK_LEVEL_B);
                    CalibrationData.fillContentValues(mnStringValue31, arrayList, str, "BLACK_LEVEL_B", mnStringValue31);
                    String mnStringValue32 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_CAL_AWB_SOURCE_1_RG);
                    CalibrationData.fillContentValues(mnStringValue32, arrayList, str, "AWB_SOURCE_1_RG", mnStringValue32);
                    String mnStringValue33 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_CAL_AWB_SOURCE_1_BG);
                    CalibrationData.fillContentValues(mnStringValue33, arrayList, str, "AWB_SOURCE_1_BG", mnStringValue33);
                    String mnStringValue34 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_CAL_AWB_SOURCE_1_GRGB);
                    CalibrationData.fillContentValues(mnStringValue34, arrayList, str, "AWB_SOURCE_1_GRGB", mnStringValue34);
                    String mnStringValue35 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_ACTUATOR_CAL_VER);
                    CalibrationData.fillContentValues(mnStringValue35, arrayList, str, "AF_CAL_VER", mnStringValue35);
                    String mnStringValue36 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_ACTUATOR_HW_REV);
                    CalibrationData.fillContentValues(mnStringValue36, arrayList, str, "AF_HW_REV", mnStringValue36);
                    String mnStringValue37 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_ACTUATOR_INF_DAC);
                    CalibrationData.fillContentValues(mnStringValue37, arrayList, str, "AF_INF_DAC", mnStringValue37);
                    String mnStringValue38 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_ACTUATOR_MACRO_DAC);
                    CalibrationData.fillContentValues(mnStringValue38, arrayList, str, "AF_MACRO_DAC", mnStringValue38);
                    String mnStringValue39 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_ACTUATOR_INF_DAC_ORG);
                    CalibrationData.fillContentValues(mnStringValue39, arrayList, str, "AF_INF_DAC_ORG", mnStringValue39);
                    String mnStringValue40 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_ACTUATOR_MACRO_DAC_ORG);
                    CalibrationData.fillContentValues(mnStringValue40, arrayList, str, "AF_MACRO_DAC_ORG", mnStringValue40);
                    String mnStringValue41 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_ACTUATOR_ACTUATOR_ID);
                    CalibrationData.fillContentValues(mnStringValue41, arrayList, str, "AF_ACTUATOR_ID", mnStringValue41);
                    String mnStringValue42 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_CAL_CALSTATUS);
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
                    String mnStringValue43 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_CAL_COLOR_ENABLED);
                    String oldCalibrationString = ((CalibrationData) this.this$0).getOldCalibrationString(mnStringValue43);
                    CalibrationData.fillContentValues(oldCalibrationString, arrayList, str, "COLOR_ENABLED", oldCalibrationString);
                    String mnStringValue44 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_CAL_ROLLOFF_ENABLED);
                    String oldCalibrationString2 = ((CalibrationData) this.this$0).getOldCalibrationString(mnStringValue44);
                    CalibrationData.fillContentValues(oldCalibrationString2, arrayList, str, "ROLLOFF_ENABLED", oldCalibrationString2);
                    String mnStringValue45 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_AF_CAL_INFO_VALID);
                    String oldCalibrationString3 = ((CalibrationData) this.this$0).getOldCalibrationString(mnStringValue45);
                    CalibrationData.fillContentValues(oldCalibrationString3, arrayList, str, "AF_CAL_INFO_VALID", oldCalibrationString3);
                    String mnStringValue46 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_CAL_CHECK_CIE_OTP);
                    CalibrationData.fillContentValues(mnStringValue46, arrayList, str, "CHECK_CIE_OTP", mnStringValue46);
                    String mnStringValue47 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_CAL_CHECK_AWB_OTP);
                    CalibrationData.fillContentValues(mnStringValue47, arrayList, str, "CHECK_AWB_OTP", mnStringValue47);
                    String mnStringValue48 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_BOKEH_BLUR_INTENSITY);
                    CalibrationData.fillContentValues(mnStringValue48, arrayList, str, "BLUR_INTENSITY", mnStringValue48);
                    String mnStringValue49 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_BOKEH_ROI_LEFT);
                    CalibrationData.fillContentValues(mnStringValue49, arrayList, str, "ROI_LEFT", mnStringValue49);
                    String mnStringValue50 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_BOKEH_ROI_TOP);
                    CalibrationData.fillContentValues(mnStringValue50, arrayList, str, "ROI_TOP", mnStringValue50);
                    String mnStringValue51 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_BOKEH_ROI_WIDTH);
                    CalibrationData.fillContentValues(mnStringValue51, arrayList, str, "ROI_WIDTH", mnStringValue51);
                    String mnStringValue52 = ((PhotoMetadata) this.val$future).getMnStringValue(MotMakerNotesParser$Tags.TAG_BOKEH_ROI_HEIGHT);
                    CalibrationData.fillContentValues(mnStringValue52, arrayList, str, "ROI_HEIGHT", mnStringValue52);
                    InstrumentReportDBAccessor accessor = InstrumentReportDBAccessor$LazyLoader.INSTANCE;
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
        if (texture.mMoveCell.mFlags.contains(BitmapTextCell$CellFlag.SLIDER_BG)) {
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
            int ordinal = AnimationEndReason$EnumUnboxingLocalUtility.ordinal(wifiConnection2.mType);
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
            ToastUIComponent$ToastFeatureBuilder toastUIComponent$ToastFeatureBuilder = new ToastUIComponent$ToastFeatureBuilder(CameraApp.sInstance.getString(R.string.aware_wifi_connecting_error_password));
            toastUIComponent$ToastFeatureBuilder.mToastStyle = 4;
            L$$ExternalSyntheticOutline0.m(toastUIComponent$ToastFeatureBuilder, notifier, Notifier$TYPE.SHOW_TOAST);
            return;
        }
        ArrayList<WifiNetworkSuggestion> arrayList = new ArrayList<>();
        arrayList.add(wifiNetworkSuggestion);
        ((WifiManager) this.val$future).removeNetworkSuggestions(arrayList);
        Intent intent = new Intent("android.settings.WIFI_ADD_NETWORKS");
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("android.provider.extra.WIFI_NETWORK_LIST", arrayList);
        intent.putExtras(bundle);
        wifiConnection2.mEventListener.startActivity(new Util$ActivityLaunchRequestInfo(intent, 17, 0, null));
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.$r8$classId) {
            case 0:
                ((SettableFuture) this.val$future).setException(new IllegalStateException("Expedited WorkRequests require a Worker to provide an implementation for \n `getForegroundInfo()`"));
                return;
            case 1: {
                ActionMenuPresenter presenter = (ActionMenuPresenter) this.this$0;
                MenuBuilder menu = presenter.mMenu;
                if (menu != null) {
                    MenuBuilder$Callback callback = menu.mCallback;
                    if (callback != null) {
                        callback.onMenuModeChange(menu);
                    }
                }
                View menuView = (View) presenter.mMenuView;
                // The popup is shown only while the menu view is attached to a window, which is
                // when it has a window token. mOverflowPopup is set only when the popup is
                // actually showing.
                if (menuView != null && menuView.getWindowToken() != null) {
                    MenuPopupHelper popup = (ActionMenuPresenter$OverflowPopup) this.val$future;
                    boolean shown;
                    if (popup.isShowing()) {
                        shown = true;
                    } else if (popup.mAnchorView != null) {
                        popup.showPopup(0, 0, false, false);
                        shown = true;
                    } else {
                        shown = false;
                    }
                    if (shown) {
                        presenter.mOverflowPopup = (ActionMenuPresenter$OverflowPopup) this.val$future;
                    }
                }
                // The posted-open marker is cleared on every path, so a new open can be posted
                // afterwards.
                presenter.mPostedOpenRunnable = null;
                return;
            }
            case 2:
                _BOUNDARY$$ExternalSyntheticOutline0.m(this.val$future);
                throw null;
            case 3: {
                Application application = (Application) this.val$future;
                _BOUNDARY$$ExternalSyntheticOutline0.m(this.this$0);
                application.unregisterActivityLifecycleCallbacks(null);
                return;
            }
            case 4: {
                WorkerWrapper wrapper = (WorkerWrapper) this.this$0;
                // If the result future was already cancelled, the worker is never started. Any
                // throwable from waiting on the given future or from startWork() completes the
                // result future exceptionally.
                if (!(wrapper.mWorkerResultFuture.value instanceof AbstractFuture$Cancellation)) {
                    try {
                        ((ListenableFuture) this.val$future).get();
                        Logger$LogcatLogger.get().debug(WorkerWrapper.TAG, "Starting work for " + wrapper.mWorkSpec.workerClassName);
                        wrapper.mWorkerResultFuture.setFuture(wrapper.mWorker.startWork());
                    } catch (Throwable e) {
                        wrapper.mWorkerResultFuture.setException(e);
                    }
                }
                return;
            }
            case 5: {
                WorkerWrapper wrapper = (WorkerWrapper) this.this$0;
                try {
                    ListenableWorker$Result result = (ListenableWorker$Result) wrapper.mWorkerResultFuture.get();
                    if (result == null) {
                        Logger$LogcatLogger.get().error(WorkerWrapper.TAG, wrapper.mWorkSpec.workerClassName + " returned a null result. Treating it as a failure.");
                    } else {
                        Logger$LogcatLogger.get().debug(WorkerWrapper.TAG, wrapper.mWorkSpec.workerClassName + " returned a " + result + ".");
                        wrapper.mResult = result;
                    }
                } catch (CancellationException e) {
                    Logger$LogcatLogger logger = Logger$LogcatLogger.get();
                    // Cancellation is logged only when the logging level is at most 4, which is
                    // the Log.INFO level used here.
                    if (logger.mLoggingLevel <= 4) {
                        Log.i(WorkerWrapper.TAG, (String) this.val$future + " was cancelled", e);
                    }
                } catch (InterruptedException | ExecutionException e) {
                    Logger$LogcatLogger.get().error(WorkerWrapper.TAG, (String) this.val$future + " failed because it threw an exception/error", e);
                } finally {
                    // onWorkFinished() runs on every outcome: success, null result, cancellation
                    // or exception.
                    wrapper.onWorkFinished();
                }
                return;
            }
            case 6:
                Logger$LogcatLogger.get().debug(DelayedWorkTracker.TAG, "Scheduling work " + ((WorkSpec) this.val$future).id);
                ((DelayedWorkTracker) this.this$0).mGreedyScheduler.schedule((WorkSpec) this.val$future);
                return;
            case 7: {
                SystemForegroundDispatcher dispatcher = (SystemForegroundDispatcher) this.this$0;
                Processor processor = dispatcher.mWorkManagerImpl.mProcessor;
                String workSpecId = (String) this.val$future;
                WorkSpec spec = null;
                // Running work is checked before enqueued work. The processor lock is released
                // before the dispatcher lock is taken, so the two locks are never held together
                // here.
                synchronized (processor.mLock) {
                    WorkerWrapper wrapper = (WorkerWrapper) processor.mForegroundWorkMap.get(workSpecId);
                    if (wrapper == null) {
                        wrapper = (WorkerWrapper) processor.mEnqueuedWorkMap.get(workSpecId);
                    }
                    if (wrapper != null) {
                        spec = wrapper.mWorkSpec;
                    }
                }
                // Only specs with constraints are tracked. The tracker is then given the whole
                // tracked list, not just the new spec.
                if (spec != null && spec.hasConstraints()) {
                    synchronized (dispatcher.mLock) {
                        dispatcher.mWorkSpecById.put(WorkSpecKt.generationalId(spec), spec);
                        dispatcher.mTrackedWorkSpecs.add(spec);
                        dispatcher.mConstraintsTracker.replace(dispatcher.mTrackedWorkSpecs);
                    }
                }
                return;
            }
            case 8:
                try {
                    ((Runnable) this.this$0).run();
                } finally {
                    // The next queued task is scheduled even if this one throws, so one failing
                    // task never stalls the serial executor.
                    synchronized (((SerialExecutorImpl) this.val$future).mLock) {
                        ((SerialExecutorImpl) this.val$future).scheduleNext();
                    }
                }
                return;
            case 9: {
                WorkForegroundRunnable foregroundRunnable = (WorkForegroundRunnable) this.this$0;
                // If the outer future is already cancelled, nothing is done. A null ForegroundInfo
                // is turned into an IllegalStateException on that future.
                if (!(foregroundRunnable.mFuture.value instanceof AbstractFuture$Cancellation)) {
                    try {
                        ForegroundInfo info = (ForegroundInfo) ((SettableFuture) this.val$future).get();
                        if (info == null) {
                            throw new IllegalStateException("Worker was marked important (" + foregroundRunnable.mWorkSpec.workerClassName + ") but did not provide ForegroundInfo");
                        }
                        Logger$LogcatLogger.get().debug(WorkForegroundRunnable.TAG, "Updating notification for " + foregroundRunnable.mWorkSpec.workerClassName);
                        SettableFuture future = foregroundRunnable.mFuture;
                        ForegroundUpdater foregroundUpdater = foregroundRunnable.mForegroundUpdater;
                        Context context = foregroundRunnable.mContext;
                        UUID id = foregroundRunnable.mWorker.mWorkerParams.mId;
                        WorkForegroundUpdater updater = (WorkForegroundUpdater) foregroundUpdater;
                        SettableFuture updateFuture = new SettableFuture();
                        // The notification update runs on the task thread. The outer future
                        // completes only when that update completes.
                        updater.mTaskExecutor.executeOnTaskThread(new zzn(updater, updateFuture, id, info, context, 2));
                        future.setFuture(updateFuture);
                    } catch (Throwable e) {
                        foregroundRunnable.mFuture.setException(e);
                    }
                }
                return;
            }
            case 10: {
                WorkProgressUpdater$1 request = (WorkProgressUpdater$1) this.this$0;
                try {
                    ((RemoteDispatcher) request.val$future).execute((IListenableWorkerImpl) this.val$future, (RemoteCallback) request.val$data);
                } catch (Throwable e) {
                    Logger$LogcatLogger.get().error(ListenableWorkerImplClient.TAG, "Unable to execute", e);
                    ListenableCallback$ListenableCallbackRunnable.reportFailure((RemoteCallback) request.val$data, e);
                }
                return;
            }
            case 11: {
                WorkProgressUpdater$1 request = (WorkProgressUpdater$1) this.this$0;
                try {
                    ((RemoteDispatcher) request.val$future).execute((IWorkManagerImpl) this.val$future, (RemoteCallback) request.val$data);
                } catch (Throwable e) {
                    Logger$LogcatLogger.get().error(RemoteWorkManagerClient.TAG, "Unable to execute", e);
                    ListenableCallback$ListenableCallbackRunnable.reportFailure((RemoteCallback) request.val$data, e);
                }
                return;
            }
            case 12: {
                zabu callbacks = (zabu) this.this$0;
                zabq apiClient = (zabq) ((GoogleApiManager) callbacks.zaa).zap.get((ApiKey) callbacks.zac);
                // There is no entry for this key, so there is no client to notify, and the result
                // is dropped.
                if (apiClient != null) {
                    ConnectionResult connectionResult = (ConnectionResult) this.val$future;
                    ConnectionResult result;
                    // Only a status of 0 marks the connection as done. Any other result is passed
                    // on to apiClient unchanged.
                    if (connectionResult.zzb == 0) {
                        callbacks.zaf = true;
                        if (((Api$Client) callbacks.zab).requiresSignIn()) {
                            // A client that requires sign-in is served only after an account
                            // accessor has been stored by the sign-in path. If none is stored yet,
                            // this returns and leaves the request to that path.
                            if (callbacks.zaf) {
                                IAccountAccessor accountAccessor = (IAccountAccessor) callbacks.zad;
                                if (accountAccessor != null) {
                                    ((Api$Client) callbacks.zab).getRemoteService(accountAccessor, (Set) callbacks.zae);
                                }
                            }
                            return;
                        }
                        try {
                            Api$Client client = (Api$Client) callbacks.zab;
                            client.getRemoteService(null, client.getScopesForConnectionlessNonSignIn());
                            return;
                        } catch (SecurityException e) {
                            Log.e("GoogleApiManager", "Failed to get service from broker. ", e);
                            ((Api$Client) callbacks.zab).disconnect("Failed to get service from broker.");
                            result = new ConnectionResult(10);
                        }
                    } else {
                        result = connectionResult;
                    }
                    apiClient.zar(result, null);
                }
                return;
            }
            case 13:
                return;
            case 14: {
                zact coordinator = (zact) this.this$0;
                zak response = (zak) this.val$future;
                ConnectionResult result = response.zab;
                if (result.zzb == 0) {
                    zav resolveResponse = response.zac;
                    DBUtil.checkNotNull(resolveResponse);
                    result = resolveResponse.zac;
                    if (result.zzb == 0) {
                        zabu callbacks = coordinator.zah;
                        IBinder binder = resolveResponse.zab;
                        Object accountAccessor = null;
                        // A local interface from the same process is used directly. A remote
                        // binder is wrapped in zzv.
                        if (binder != null) {
                            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                            accountAccessor = localInterface instanceof IAccountAccessor ? (IAccountAccessor) localInterface : new zzv(binder);
                        }
                        Set scopes;
                        if (accountAccessor != null && (scopes = coordinator.zae) != null) {
                            callbacks.zad = accountAccessor;
                            callbacks.zae = scopes;
                            // The sign-in result and the connection result can arrive in either
                            // order. This path stores the accessor and scopes and fetches the
                            // service only if the connection already succeeded (zaf). Otherwise
                            // the connection path picks up the stored accessor later, so the
                            // service is requested once both have arrived.
                            if (callbacks.zaf) {
                                ((Api$Client) callbacks.zab).getRemoteService((IAccountAccessor) accountAccessor, scopes);
                            }
                        } else {
                            Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                            callbacks.zae(new ConnectionResult(4));
                        }
                    } else {
                        Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: ".concat(String.valueOf(result)), new Exception());
                        coordinator.zah.zae(result);
                    }
                } else {
                    coordinator.zah.zae(result);
                }
                // The sign-in client is disconnected on every outcome, success or failure.
                coordinator.zag.disconnect();
                return;
            }
            case 15:
                return;
            case 16:
                run$com$google$android$gms$tasks$zzi();
                return;
            case 17:
                run$com$google$android$gms$tasks$zzk();
                return;
            case 18:
                run$com$google$android$gms$tasks$zzm();
                return;
            case 19: {
                zzh continuation = (zzh) this.this$0;
                zzw task;
                try {
                    task = ((ConsumerAdapter) continuation.zzb).then(((zzw) this.val$future).getResult());
                } catch (RuntimeExecutionException e) {
                    // An execution failure is unwrapped so the continuation sees the original
                    // Exception. A cause that is not an Exception, such as an Error, is passed on
                    // still wrapped.
                    if (e.getCause() instanceof Exception) {
                        continuation.onFailure((Exception) e.getCause());
                    } else {
                        continuation.onFailure(e);
                    }
                    return;
                } catch (CancellationException e) {
                    continuation.onCanceled();
                    return;
                } catch (Exception e) {
                    continuation.onFailure(e);
                    return;
                }
                // The continuation subscribes to the returned task for success, failure and
                // cancellation, so its outcome follows that task.
                zzt executor = TaskExecutors.zza;
                task.addOnSuccessListener(executor, continuation);
                task.addOnFailureListener(executor, continuation);
                task.zzb.zza(new zzh(executor, (OnCanceledListener) continuation));
                task.zzi();
                return;
            }
            case 20: {
                ReferenceQueue queue = (ReferenceQueue) this.val$future;
                Set set = (Set) this.this$0;
                // This loop blocks on the queue until the set is empty. Interrupts are swallowed
                // and do not end it.
                while (!set.isEmpty()) {
                    try {
                        zzd reference = (zzd) queue.remove();
                        // A cleanup runs only if its reference was still registered, so each
                        // cleanup runs at most once even if enqueued again.
                        if (reference.zza.remove(reference)) {
                            reference.clear();
                            reference.zzb_2.run();
                        }
                    } catch (InterruptedException e) {
                    }
                }
                return;
            }
            case 21: {
                Callable callable = (Callable) this.val$future;
                TaskCompletionSource source = (TaskCompletionSource) this.this$0;
                Object result;
                try {
                    result = callable.call();
                } catch (MlKitException e) {
                    source.zza.zza(e);
                    return;
                } catch (Exception e) {
                    source.zza.zza(new MlKitException("Internal error has occurred when executing ML Kit tasks", e));
                    return;
                }
                source.zza.zzb(result);
                return;
            }
            case 22: {
                SharedSQLiteStatement statement = (SharedSQLiteStatement) this.val$future;
                TaskCompletionSource source = (TaskCompletionSource) this.this$0;
                // This is a reference count that must never go below zero. The last release, when
                // the count reaches zero, frees the statement and clears the lock flag. For
                // example, with two holders the first call leaves 1 and keeps it, and the second
                // leaves 0 and frees it.
                int remaining = ((AtomicInteger) statement.stmt$delegate).decrementAndGet();
                DBUtil.checkState(remaining >= 0);
                if (remaining == 0) {
                    statement.release();
                    ((AtomicBoolean) statement.lock).set(false);
                }
                zzow.zza.clear();
                zzqa.zza.clear();
                source.zza.zzb(null);
                return;
            }
            case 23: {
                JsonConfig$CameraMapping mapping = (JsonConfig$CameraMapping) this.val$future;
                Runnable runnable = (Runnable) this.this$0;
                // The reference records the running thread. A non-null previous value means the
                // task is already running, which is rejected, so it can never run twice at once.
                DBUtil.checkState(((AtomicReference) mapping.physicalRole).getAndSet(Thread.currentThread()) == null);
                try {
                    runnable.run();
                } catch (Throwable e) {
                    try {
                        ((AtomicReference) mapping.physicalRole).set(null);
                        mapping.zzc();
                    } catch (Throwable e1) {
                        try {
                            Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class).invoke(e, new Object[] {e1});
                        } catch (Exception e2) {
                        }
                    }
                    throw e;
                }
                ((AtomicReference) mapping.physicalRole).set(null);
                mapping.zzc();
                return;
            }
            case 24: {
                FocusExposureLockRunnable lockRunnable = (FocusExposureLockRunnable) this.this$0;
                if (!lockRunnable.mLockMap.isEmpty()) {
                    String id = (String) this.val$future;
                    FocusExposureLockRunnable$LockHolder holder = (FocusExposureLockRunnable$LockHolder) lockRunnable.mLockMap.get(id);
                    // The timeout applies only to a lock that is still pending. Ids that are
                    // already complete or were removed are ignored.
                    if (holder != null && !holder.mIsComplete) {
                        Log.e("FocusExposureLockRunnable", "id:" + id + "  lock focus timeout");
                        holder.mFlags.add(FocusExposureLockRunnable$Flag.FOCUS_TIMEOUT);
                        lockRunnable.checkLockComplete(id, holder);
                    }
                }
                return;
            }
            case 25: {
                McfCaptureRequestRunnable$BracketingCaptureRequestRunnable captureRunnable = (McfCaptureRequestRunnable$BracketingCaptureRequestRunnable) this.this$0;
                McfCaptureRequestRunnable$McfJobHolder holder = (McfCaptureRequestRunnable$McfJobHolder) this.val$future;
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
            default:
                ((CancellableContinuation) this.this$0).resumeUndispatched((CoroutineDispatcher) this.val$future);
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
