/*
 * Hosts the camera's activity and passes each lifecycle stage to a Controller, whose CameraFsm
 * receives Trigger events such as INIT, OPEN_CAMERA, ON_PAUSE, CLOSE_APP and ON_DESTROY. onCreate
 * builds the window, the state machine and the Controller. onStart wires listeners and sends INIT
 * or defers it, and onResumeTasks opens the camera and resumes UI components. onPauseTasks and
 * onStop undo that work, and onStop clears session settings unless mKeepSessionSettingOnExit was
 * set. The CTA dialog (mCTAOpenInCreate) and an activity that does not match the current display
 * (mMismatchActivity) cut most lifecycle steps short. The class also routes key events, turns
 * launch requests into request codes and analytics exit types, and asks the system to reclaim
 * memory on a background thread at start-up.
 */
package com.motorola.camera;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.motorola.camera.CameraKpiRecorder;
import com.motorola.camera.analytics.SynchronizedBundle;
import com.motorola.camera.ui.widgets.gl.photoroll.LaunchGalleryTask;
import com.motorola.android.provider.MotorolaSettings;
import com.motorola.camera.analytics.AnalyticsHelper;
import com.motorola.camera.analytics.CameraReadyEvent;
import com.motorola.camera.analytics.UserExitAppEvent;
import com.motorola.camera.arch.view.BaseFragment;
import com.motorola.camera.cli.content.CliContentManager;
import com.motorola.camera.cli.util.LidStateHelper;
import com.motorola.camera.detector.ScanningEngine;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.CameraFsm;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.instrumentreport.DeveloperMenu;
import com.motorola.camera.instrumentreport.InstrumentReportDBAccessor;
import com.motorola.camera.launch.LaunchManager;
import com.motorola.camera.launch.OnLauncherManagerCallback;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.mcfmanagers.McfMlSettingManager;
import com.motorola.camera.mcfmanagers.McfSettingManager;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import com.motorola.camera.reflect.DisplayFW;
import com.motorola.camera.reflect.android.app.ActivityManagerNative;
import com.motorola.camera.reflect.android.app.IActivityManager;
import com.motorola.camera.saving.SavingFileKeepAlive;
import com.motorola.camera.settings.CaptureIntent;
import com.motorola.camera.settings.ModeSettingsHelper;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.DeviceProperties;
import com.motorola.camera.shared.ReceiverUtil;
import com.motorola.camera.ui.UIManager;
import com.motorola.camera.ui.controls_2020.OnBackInvokedCallbackHelper;
import com.motorola.camera.ui.layoutmanager.CliLayoutManager;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera.ui.uicomponents.UIComponent;
import com.motorola.camera.ui.widgets.gl.ShaderCache;
import com.motorola.camera.utility.ColdStartHelper;
import com.motorola.camera.utility.DisplayMetricsHelper;
import com.motorola.camera.utility.ForegroundRunner;
import com.motorola.camera.utility.KeyguardHelper;
import com.motorola.camera.utility.ScreenBrightnessHelper;
import com.motorola.camera.utility.ailens.AiLensAccessorHelper;
import com.motorola.camera.utility.lens.LensApiHelper;
import com.motorola.camera.utility.lens.LensApiWrapper;
import com.motorola.camera3.R;
import com.motorola.tools.myui.ctadialog.MotoCtaDialog;
import com.motorola.tools.myui.ctadialog.PermissionEntryConsumer;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import com.motorola.camera.utility.ViewUtil;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import motorola.core_services.cli.CLIManager;

public class Camera extends ActivityBase implements Controller.ActivityCallbackInterface, OnLauncherManagerCallback, AccessibilityManager.AccessibilityStateChangeListener {
    /**
     * Local-broadcast filter. While the activity is resumed, a matching broadcast becomes a
     * shutter click through CameraActivityForegroundReceiver.
     */
    public static final IntentFilter mCameraButtonIntentFilter = new IntentFilter("motorola.camera.intent.action.START");
    /**
     * killApps subtracts this from the reported available memory before comparing it with the
     * system threshold. A larger value makes a reclaim request more likely.
     */
    public static long mLowMemKillSize = 0L;
    /**
     * Extra free size that killApps passes to the system. The request is only made when this value
     * is at least 50000.
     */
    public static int mExtraFreeMemSizeKb = 0;
    /**
     * Duration passed with the extra-free request, and the delay between runs of
     * mSetExtraFreeKBytesRunnable. killApps takes it from the SET_EXTRA_FREE_REPEATEDLY feature
     * value, which falls back to the swappiness duration.
     */
    public static int mExtraFreeDurationMs = 0;
    /**
     * Records whether the delayed repeat cycle in setExtraFreeKBytesRepeatedly is active. Every
     * cancellation clears it.
     */
    public static boolean mSetExtraFreeRepeatedly = false;

    /**
     * Held only between onStart and onStop, so onStop can remove this activity as an accessibility
     * listener and then drop the reference.
     */
    public AccessibilityManager mAccessibilityManager;
    /**
     * Created in onCreate and set to null in onDestroy. Callbacks check it for null because the
     * CTA path, the unsupported-device path and the restored front-camera path all return before
     * creating it.
     */
    public Controller mController;
    /**
     * Orientation last seen in onResumeTasks or onConfigurationChanged. onConfigurationChanged
     * compares against it to tell a rotation apart from a plain resize.
     */
    public int mOrientation;
    /**
     * When false, onStop clears session settings and turns off the brightness bump. It is set by
     * flip-changed launches, a capture in progress, a window that is not the latest, a mismatching
     * activity, and many launches made through startActivity.
     */
    public boolean mKeepSessionSettingOnExit = false;
    /**
     * Bound to the looper of the thread that built the activity. Here it only carries the
     * extra-free repeat runnable.
     */
    public final Handler mHandler = new Handler(Looper.myLooper());
    /**
     * True from onCreate until the end of the first onResumeTasks. onStart reads false as a warm
     * restart: it reloads cold-start state, reruns killApps and passes true to checkIntent.
     */
    public boolean mIsColdStart = false;
    /**
     * When set, onStop skips the slider mode reset and, after all teardown, launches again through
     * LaunchManager with launch-flag true; it then clears the flag.
     */
    public boolean mDoLaunch = false;
    /**
     * Set in onStart when onLaunchStarted rejects this activity for the current display.
     * onPauseTasks and onResumeTasks then do nothing, and onTopResumedActivityChanged hands off to
     * a new launch.
     */
    public boolean mMismatchActivity = false;
    /**
     * Tells onStop whether onTopResumedActivityChanged already relaunched. If it has not, onStop
     * ends the task itself.
     */
    public boolean mMismatchActivityLaunched = false;

    /**
     * Its callback points at this activity from onStart until onDestroy clears it. Its
     * flipObserver watches the lid_state setting while the activity is started.
     */
    public final LaunchManager launchManager = new LaunchManager();
    /**
     * When true, a configuration change shows the CTA dialog again; showCtaInitialDialog resets it
     * to false.
     */
    public boolean mCTAPermissionAllowed = false;
    /**
     * The CTA dialog currently shown, if any. Each new show dismisses the previous one, and
     * onDestroy dismisses it too.
     */
    public MotoCtaDialog mMotoCtaInitialDialog;
    /**
     * Single thread named "extra memory killer" that runs killApps: once from onCreate and again
     * on every warm onStart.
     */
    public ExecutorService mMemKillerExecutor;
    /**
     * True while the CTA dialog opened from onCreate is waiting for an answer. Lifecycle callbacks
     * skip camera work meanwhile, and the positive button clears it before calling recreate().
     */
    public boolean mCTAOpenInCreate = false;
    /**
     * Set in onRestoreInstanceState and cleared in onDestroy. While set, the CTA dialog is not
     * shown and the cold-start camera-state analytics event is not sent.
     */
    public boolean mCTARecreate = false;
    /**
     * Cached answer for isCliDisplay. Stays null until the first call on a build with CLI support.
     */
    public Boolean mIsCliDisplay;

    /**
     * Registered in onResumeTasks and unregistered in onPauseTasks.
     */
    public final Camera.CameraActivityForegroundReceiver mActivityForegroundReceiver = new Camera.CameraActivityForegroundReceiver();

    /**
     * Only registered from onWindowFocusChanged in service mode.
     */
    public final Camera.CameraStateReceiver mScreenOffReceiver = new Camera.CameraStateReceiver();

    /**
     * Listener of the activity itself, registered on resume and removed on pause. The Controller
     * gets its own listener, built with argument 1, in onStart.
     */
    public final FeatureLimiter.FeatureLimiterListener mFeatureLimiterListener = new CameraFeatureLimitListener(this, 0);

    /**
     * Each run calls setExtraFreeKBytesRepeatedly(true, true), which posts this runnable again
     * after mExtraFreeDurationMs. Once started, the cycle continues until a call with set false
     * removes it.
     */
    public final Runnable mSetExtraFreeKBytesRunnable = () -> this.setExtraFreeKBytesRepeatedly(true, true);

    /**
     * Reads the secure flag of the current capture intent. This is separate from whether the
     * keyguard is actually locked, which KeyguardHelper reports.
     */
    public static boolean isSecureLaunch() {
        return SettingsHelper.getCaptureIntent().mSecure;
    }

    /**
     * Empties the secure media id list and the secure data list when the keyguard is securely
     * locked or the capture intent is secure. An intent whose source is "flip_changed" keeps both
     * lists. Called from onCreate and again from onNewIntent for each new intent.
     */
    public final void clearMediaIdsForSecureLaunch() {
        boolean forceSecureLaunch = isSecureLaunch();
        String intentSource = Util.getIntentSource(getIntent());
        if ((KeyguardHelper.isSecureKeyGuardLocked() || forceSecureLaunch) && !("flip_changed".equals(intentSource))) {
            SecureMediaIdsManager.getInstance().mMediaIds.clear();
            // The SecureDataHelper singleton is created here if nothing has created it yet, so the
            // list below can be read without a null singleton.
            if (SecureDataHelper.sInstance == null) {
                SecureDataHelper.sInstance = new SecureDataHelper();
            }
            LinkedList secureDataList = SecureDataHelper.sInstance.mSecureDataList;
            if (secureDataList != null && !secureDataList.isEmpty()) {
                secureDataList.clear();
            }
        }
    }

    /**
     * Adjusts the configuration the activity's base context is built with. A display whose flags
     * include bit 0x40 gets a normal screen layout and densityDpi 0, which leaves density without
     * an override. On the CLI display, density is forced to CliLayoutManager.sDefaultDensityValue
     * and the height in dp is rescaled so the pixel height stays the same. Example: a display at
     * 480 dpi and 400 dp tall, with a default of 320, becomes 480 * 400 / 320 = 600 dp tall; both
     * work out to 1200 px.
     */
    @Override
    public final void configureBaseContextOverride(Context baseContext, Configuration overrideConfiguration) {
        super.configureBaseContextOverride(baseContext, overrideConfiguration);
        Display display = baseContext.getDisplay();
        Point mainDisplaySize = DisplayMetricsHelper.mMainDisplaySize;
        if ((display.getFlags() & 0x40) != 0) {
            overrideConfiguration.screenLayout = Configuration.SCREENLAYOUT_SIZE_NORMAL;
            overrideConfiguration.densityDpi = 0;
        } else if (isCliDisplay(baseContext)) {
            Configuration configuration = baseContext.getResources().getConfiguration();
            int i = CliLayoutManager.sDefaultDensityValue;
            overrideConfiguration.densityDpi = i;
            overrideConfiguration.screenLayout = Configuration.SCREENLAYOUT_SIZE_SMALL;
            overrideConfiguration.screenHeightDp = (configuration.densityDpi * configuration.screenHeightDp) / i;
        }
    }

    /**
     * onStart calls this once LaunchManager's callback is set. A false result marks the activity
     * as mismatching, keeps session settings on exit and stops onStart early.
     */
    @Override
    public boolean onLaunchStarted() {
        // Continue to launch if this activity is launched from another activity,
        // in desktop mode, or when the lid state is non-zero on the main display
        return (getCallingActivity() != null
                || CameraApp.sInstance.mDesktopMode
                || LidStateHelper.getLidState(this) != 0 && !isCliDisplay(this));
    }

    /**
     * Asks CLIManager for feature 4, but only on API 33 and later. Older releases, and a
     * CLIManager without hasFeature (NoSuchMethodError), both give false. onCreate uses the
     * answer, together with service mode on the CLI display, to pick the requested orientation.
     */
    public final boolean hasCliFreeRotationFeature() {
        boolean hasFeature = false;
        try {
            if (Util.isAtLeastBuildVersion(Build.VERSION_CODES.TIRAMISU)) {
                hasFeature = CLIManager.getInstance(this).hasFeature(4);
            }
        } catch (NoSuchMethodError e) {
            Log.w(CLIManager.class.getSimpleName(), "CLIManager doesn't implement hasFeature");
        }
        return hasFeature;
    }

    /**
     * The first call caches its answer in mIsCliDisplay, so later calls return it whatever context
     * they pass. Without SUPPORT_CLI the result is always false and nothing is cached. True needs
     * both a CLI display on the device and the context's display id equal to
     * DisplayFW.CLI_DISPLAY.
     */
    public final boolean isCliDisplay(Context context) {
        if (FeaturesUtil.SUPPORT_CLI) {
            if (mIsCliDisplay == null) {
                mIsCliDisplay = (SettingsHelper.hasCliDisplay() && ActivityBase.getDisplayId(context) == DisplayFW.CLI_DISPLAY);
            }
            return mIsCliDisplay;
        }
        return false;
    }

    /**
     * Receives local broadcasts matching mCameraButtonIntentFilter while the activity is between
     * onResumeTasks and onPauseTasks.
     */
    private final class CameraActivityForegroundReceiver extends BroadcastReceiver {
        /**
         * Turns the broadcast into a SHUTTER_BUTTON_CLICKED trigger tagged as a shutter-button
         * capture, carrying the current split-screen state. It is ignored once onDestroy has
         * dropped the Controller.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mController == null) {
                return;
            }
            Bundle data = new Bundle();
            data.putSerializable("CAPTURE_TRIGGER", Trigger.TriggerType.SHUTTER_BTN);
            data.putBoolean("IS_SPLIT_SCREEN", mController.mIsSplitScreen);
            Trigger trigger = new Trigger(Trigger.Event.SHUTTER_BUTTON_CLICKED, data, false);
            mController.mCameraFsm.sendTrigger(trigger);
        }
    }

    /**
     * Registered with system-high priority in onWindowFocusChanged, and unregistered in onDestroy.
     */
    private final class CameraStateReceiver extends BroadcastReceiver {
        /**
         * Finishes the activity when the screen turns off while the app reports it visible. Other
         * actions and a null intent are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent != null ? intent.getAction() : null;
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (CameraApp.sInstance.mIsActivityVisible) {
                    finish();
                }
            }
        }
    }

    /**
     * Step order matters here. The CTA gate, the unsupported-device check and the restored
     * front-camera check each call super.onCreate before returning, because an activity must call
     * it even when it is about to finish. Window features are requested before setContentView, as
     * the platform requires. The Controller is built on the inflated R.id.main root with the new
     * CameraFsm. The rest applies the launch intent, sets lock-screen visibility and starts
     * killApps on its own thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Util.AUTO_TEST) {
            Log.d("MotoCamera", "AUTO_TEST is enabled");
        }
        List carrierValues = com.motorola.camera.shared.Util.INDIA_PROPERTY_CARRIER_VALUES;
        CameraApp.checkMultiWindow(this);
        getIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The CTA dialog is shown on PRC builds outside CTS mode and off the CLI display, until
        // CTA_PERMISSION_CLICK has been stored as true. performRead loads the stored value first
        // so this check sees it. mCTAOpenInCreate then makes the other lifecycle callbacks skip
        // camera work.
        if (com.motorola.camera.shared.Util.isPrcBuild() && !CaptureIntent.isCTSMode(getIntent()) && !isCliDisplay(this)) {
            Setting ctaPermissionClick = SettingsManager.get(SettingsManager.CTA_PERMISSION_CLICK);
            ctaPermissionClick.mPersistBehavior.performRead(ctaPermissionClick);
            if (!mCTAOpenInCreate && !(Boolean) ctaPermissionClick.mPersistBehavior.mPersistedValue) {
                super.onCreate(savedInstanceState);
                mCTAOpenInCreate = true;
                showCtaInitialDialog();
                return;
            }
        }

        // Taken before any setup, so every KPI seeded below measures from the same moment.
        long startTime = SystemClock.elapsedRealtime();
        boolean cliDisplay = isCliDisplay(this);
        // The main display size and cold-start state are set before the Controller exists.
        // ColdStartHelper gets true here, and false on a warm onStart.
        DisplayMetricsHelper.updateMainDisplaySize(this);
        ColdStartHelper.onCreate(cliDisplay, true);
        ShaderCache shaderCache = ShaderCache.getInstance();
        Objects.requireNonNull(shaderCache);
        // Shaders load on a separate thread named "ShaderCache", so onCreate does not wait for
        // them.
        new Thread(shaderCache::loadShaders, "ShaderCache").start();

        mIsColdStart = true;
        // A device without the system feature checked here gets a toast and the activity closes.
        // With the developer menu enabled, start-up continues after the toast.
        if (!getPackageManager().hasSystemFeature("com.motorola.camera3")) {
            CameraApp.sInstance.showToast(R.string.dialog_device_not_supported, 0);
            if (!DeveloperMenu.isMenuEnabled()) {
                super.onCreate(savedInstanceState);
                finish();
                return;
            }
        }

        // With the pop-up front camera feature, an instance restored from saved state while the
        // front camera is current finishes at once instead of rebuilding.
        if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.POP_UP_FRONT_CAMERA) && savedInstanceState != null && SettingsHelper.isCurrentFrontCamera()) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        // STARTUP_PREVIEW_FRAME_O, TOTAL_STARTUP_O and FSM_IDLE are always seeded with startTime.
        // onResumeTasks only starts them when they are absent, so a cold start measures them from
        // here.
        CameraKpiRecorder kpi = CameraApp.sInstance.getCameraKpi();
        CameraKpi.KPI[] initialKPIs = {CameraKpi.KPI.STARTUP_PREVIEW_FRAME_O, CameraKpi.KPI.TOTAL_STARTUP_O, CameraKpi.KPI.FSM_IDLE};
        for (CameraKpi.KPI initialKpi : initialKPIs) {
            ((HashMap) kpi.prefix).put(initialKpi, startTime);
        }

        // These extra KPIs are seeded only when Util.KPI is on. ON_CREATE is closed at the very
        // end of this method.
        boolean kpiEnabled = Util.KPI;
        if (kpiEnabled) {
            kpi = CameraApp.sInstance.getCameraKpi();
            CameraKpi.KPI[] startKPIs = {CameraKpi.KPI.ON_CREATE, CameraKpi.KPI.START_TO_HAL_OPEN, CameraKpi.KPI.TOTAL_STARTUP_W_CAF_O, CameraKpi.KPI.UI_SHOW, CameraKpi.KPI.CAMERA_RECEIVER};
            for (CameraKpi.KPI startKpi : startKPIs) {
                ((HashMap) kpi.prefix).put(startKpi, startTime);
            }
        }

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        final Window window = getWindow();
        // Translucent bars, full screen and no layout limits let the preview cover the whole
        // display. FLAG_KEEP_SCREEN_ON is cleared in onPauseTasks and added again in
        // onResumeTasks.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Display display = this.getDisplay();
        Point fullDisplaySize = new Point();
        display.getRealSize(fullDisplaySize);
        Point displaySize = new Point();
        display.getSize(displaySize);

        // App screen parameters combine the decor-aware real size from DisplayMetricsHelper with
        // this display's app-area size and rotation.
        CameraApp.sInstance.setScreenParameters(DisplayMetricsHelper.getRealSizeWithDecor(this, cliDisplay), displaySize, display.getRotation(), isCliDisplay(this));

        CameraApp app = CameraApp.sInstance;
        // mGestureNavInit is reset under the app's lock. onResumeTasks does the same on every
        // resume.
        synchronized (app.mLock) {
            app.mGestureNavInit = false;
        }
        // The ChangeEvent's type is the new LoadCallback, which the state machine receives
        // together with the event itself.
        ChangeEvent changeEvent = new ChangeEvent(new CameraFsm.LoadCallback());
        CameraFsm cameraFsm = new CameraFsm((CameraFsm.LoadCallback) changeEvent.mType, changeEvent);
        if (kpiEnabled) {
            // SET_CONTENT_VIEW times only the layout inflation, and only when KPI is on.
            CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.SET_CONTENT_VIEW);
        }
        setContentView(R.layout.camera);
        if (kpiEnabled) {
            CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.SET_CONTENT_VIEW);
        }

        View root = findViewById(R.id.main);
        mController = new Controller(this, (ViewGroup) root, cameraFsm, this);
        // Runs after the Controller exists, because the method returns immediately without one.
        adjustLayoutToRealScreenSize();

        // Marks the analytics session as a cold start. killApps uses this mark to decide when RAM
        // figures are recorded.
        CameraApp.sInstance.getAnalytics().mSessionValues.putBoolean((String) CameraReadyEvent.ISCOLDSTART.owner, true);
        QuickLaunchShortcutHelper.editQuickLaunchShortcuts(false);

        WindowManager.LayoutParams lp = window.getAttributes();
        // ALWAYS cutout mode lets the window draw into display cutout areas on every edge.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        window.setAttributes(lp);

        clearMediaIdsForSecureLaunch();

        // For a launch caused by a flip change, the block below keeps the current filter settings,
        // and mKeepSessionSettingOnExit keeps session settings on exit.
        boolean launchOnFlipChanged = getIntent().getBooleanExtra("com.motorola.camera.LAUNCH_ON_FLIP_CHANGED", false);
        if (mController != null) {
            Intent intent = getIntent();
            // The CLI flag is written into the intent before checkIntent, so the Controller reads
            // it from there.
            intent.putExtra("android.intent.extra.IS_CLI_DISPLAY", cliDisplay);
            if (!intent.getBooleanExtra("com.motorola.camera.LAUNCH_ON_FLIP_CHANGED", false)) {
                // Example: on the main display, with keep-last-mode on, in photo mode and a filter
                // other than the original, the stored LUT name is written back and effects mode
                // turned on. On a small CLI, or when any of those conditions fails, the filter
                // resets to "Original" with effects off.
                boolean setLastMode = (!cliDisplay || !FeaturesUtil.SUPPORT_SMALL_CLI) && ((Boolean) SettingsManager.get(SettingsManager.KEEP_LAST_MODE).mValue && SettingsHelper.isPhotoMode() && !SettingsHelper.isMeisheOriginalFilter());

                SettingsManager.Key lutFileNameKey = SettingsManager.MEISHE_LUT_FILE_NAME;
                if (setLastMode) {
                    SettingsManager.set(lutFileNameKey, (String) SettingsManager.get(lutFileNameKey).mValue);
                    SettingsManager.set(SettingsManager.MCF_MEISHE_EFFECTS_MODE, Boolean.TRUE);
                } else {
                    SettingsManager.set(lutFileNameKey, "Original");
                    SettingsManager.set(SettingsManager.MCF_MEISHE_EFFECTS_MODE, Boolean.FALSE);
                }
                SettingsManager.setLocked(SettingsManager.MOTION_PHOTOS, null, false);
            }
            mController.checkIntent(intent, true, false);
            mKeepSessionSettingOnExit = launchOnFlipChanged;
        }

        if (isCliDisplay(this) && SettingsHelper.isServiceMode() && hasCliFreeRotationFeature()) {
            setRequestedOrientation(17);
        }
        // Lock-screen visibility follows SettingsHelper for this display. onNewIntent evaluates it
        // again, and onStop or the CTA path may turn it off.
        setShowWhenLocked(SettingsHelper.shouldShowOnLockScreen(isCliDisplay(this)));

        // Only receivers holding the face-unlock permission get this start broadcast; onDestroy
        // sends the matching stop broadcast.
        sendBroadcast(new Intent("com.motorola.internal.CAMERA_START"), "com.motorola.faceunlock.FACE_UNLOCK");
        // killApps runs off the main thread, so its reflective system calls and memory query do
        // not hold up start-up.
        mMemKillerExecutor = Executors.newSingleThreadExecutor(r -> new Thread(r, "extra memory killer"));
        mMemKillerExecutor.submit(this::killApps);
        if (kpiEnabled) {
            CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.ON_CREATE);
        }
    }

    /**
     * Dismisses a pending CTA dialog, then hands Controller teardown to the foreground runner and
     * sends ON_DESTROY to the state machine. Setting mController to null afterwards makes later
     * key and lifecycle callbacks fall back to default handling. The extra-free repeat cycle is
     * cancelled before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (mMotoCtaInitialDialog != null) {
            mMotoCtaInitialDialog.dismiss();
            mMotoCtaInitialDialog = null;
            mCTAOpenInCreate = false;
        }
        mCTARecreate = false;
        Controller controller = mController;
        if (controller != null) {
            // Controller.onDestroy is posted to the foreground runner's handler and runs later,
            // while the ON_DESTROY trigger is sent straight away.
            ForegroundRunner.getHandler().post(controller::onDestroy);
            controller.mCameraFsm.sendTrigger(new Trigger(Trigger.Event.ON_DESTROY));
            if (DeveloperMenu.isMenuEnabled()) {
                InstrumentReportDBAccessor accessor = InstrumentReportDBAccessor.LazyLoader.INSTANCE;
                // The instrumentation database is closed under the accessor's lock, with mStopped
                // set first, so code synchronized on the accessor sees it as stopped.
                synchronized (accessor) {
                    accessor.mStopped = true;
                    SQLiteDatabase db = accessor.mDB;
                    if (db != null && db.isOpen()) {
                        accessor.mDB.close();
                    }
                    accessor.mInstrumentReportDBHelper.close();
                }
            }
        }
        mController = null;
        ReceiverUtil.unregisterReceiver(this, mScreenOffReceiver);
        sendBroadcast(new Intent("com.motorola.internal.CAMERA_STOP"), "com.motorola.faceunlock.FACE_UNLOCK");
        // Dropping the callback stops LaunchManager from calling back into a destroyed activity.
        launchManager.callback = null;
        if (SettingsHelper.shouldSetExtraFreeRepeatedly()) {
            setExtraFreeKBytesRepeatedly(false, false);
        }
        super.onDestroy();
    }

    /**
     * Fragments of type BaseFragment send their events to the Controller. After onDestroy they
     * would get null.
     */
    @Override
    public final void onAttachFragment(Fragment fragment) {
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).eventListener = mController;
        }
    }

    /**
     * UI components are attached once the window exists. Nothing happens if the Controller, the UI
     * manager or its component list is missing.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mController != null) {
            UIManager ui = mController.mUI;
            if (ui != null && ui.mComponents != null) {
                for (UIComponent component : (ArrayList<UIComponent>) ui.mComponents) {
                    component.attach();
                }
            }
        }
    }

    /**
     * Restored state means the activity was rebuilt, for example by the CTA dialog's recreate().
     * The flag stops a second dialog and the cold-start analytics event.
     */
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mCTARecreate = true;
    }

    /**
     * On devices with a CLI display, the main-display instance refuses new intents while the lid
     * state is 0: it relaunches through LaunchManager instead. It also ignores the two CLI
     * still-image actions. Otherwise the intent becomes the activity's intent and is routed by
     * Controller state. It is handled now if the UI is resumed and the state machine idle, or kept
     * in mPendingIntent while busy. On a stopped UI it is checked and sent as a NEW_INTENT_REQUEST
     * with the current mode and facing. When mInitOnResumeState is 2, session settings are cleared
     * and the intent is only checked, because INIT will run on the next resume.
     */
    @Override
    public void onNewIntent(Intent newIntent) {
        if (SettingsHelper.hasCliDisplay() && !isCliDisplay(this) && !CameraApp.sInstance.mDesktopMode) {
            int lidState = LidStateHelper.getLidState(this);
            if (lidState == 0) {
                Log.w("MotoCamera", "Received new intent on main display activity while LID is closed");
                boolean secureLaunch = isSecureLaunch();
                LaunchManager.launch(this, false, 0, 0, secureLaunch);
                return;
            }
            if ("android.motorola.action.STILL_IMAGE_CAMERA_CLI".equals(newIntent.getAction())
                    || "android.motorola.action.STILL_IMAGE_CAMERA_SECURE_CLI".equals(newIntent.getAction())) {
                Log.w("MotoCamera", "Received new intent on main display activity to open CLI -> ignore");
                return;
            }
        }

        super.onNewIntent(newIntent);
        setIntent(newIntent);
        if (newIntent != null && mController != null) {
            newIntent.putExtra("android.intent.extra.IS_CLI_DISPLAY", isCliDisplay(this));
            Controller controller = mController;
            if (controller.mIsUiResumed) {
                if (controller.mIsIdle) {
                    controller.handleIntent(newIntent);
                } else if (controller.mInitOnResumeState != 2) {
                    // Copied with new Intent(...), so later changes to the incoming intent do not
                    // reach the pending one. onResumeTasks handles it once the Controller is idle.
                    controller.mPendingIntent = new Intent(newIntent);
                } else {
                    SettingsManager.clearSessionSettings(false, newIntent.getBooleanExtra("android.intent.extra.IS_CLI_DISPLAY", false));
                    controller.checkIntent(newIntent, true, false);
                    controller.mActivityContext.setIntent(newIntent);
                }
            } else if (controller.mInitOnResumeState != 2) {
                controller.checkIntent(newIntent, true, false);
                int currentMode = SettingsHelper.getCurrentMode();
                int cameraFacing = SettingsHelper.getCameraFacing();
                Bundle bundle = new Bundle();
                bundle.putInt("NEW_INTENT_REQUEST_MODE", currentMode);
                bundle.putInt("NEW_INTENT_REQUEST_FACING", cameraFacing);
                controller.mCameraFsm.sendTrigger(new Trigger(Trigger.Event.NEW_INTENT_REQUEST, bundle, false));
            } else {
                SettingsManager.clearSessionSettings(false, newIntent.getBooleanExtra("android.intent.extra.IS_CLI_DISPLAY", false));
                controller.checkIntent(newIntent, true, false);
                controller.mActivityContext.setIntent(newIntent);
            }
        }
        // Both steps run again for every accepted new intent: lock-screen visibility first, then
        // the secure media lists.
        setShowWhenLocked(SettingsHelper.shouldShowOnLockScreen(isCliDisplay(this)));
        clearMediaIdsForSecureLaunch();
    }

    /**
     * Skipped entirely for a mismatching activity or while the CTA dialog from onCreate is
     * pending, matching onResumeTasks, which did no camera work in those cases. Sends ON_PAUSE,
     * stops rendering and blocks dialogs. It then re-enables the selfie and QR tiles, removes the
     * foreground and feature-limit listeners and lets the screen sleep. Startup KPIs that are
     * still open are removed, so onResumeTasks starts them again.
     */
    @Override
    public final void onPauseTasks() {
        if (this.mMismatchActivity || this.mCTAOpenInCreate) {
            return;
        }

        boolean kpiEnabled = Util.KPI;

        if (kpiEnabled) {
            CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.ON_PAUSE);
        }

        // Only the latest activity window clears mIsActivityOnResume, so pausing an older instance
        // leaves a newer one's state alone.
        if (CameraApp.sInstance.isLatestActivityWindow(this)) {
            CameraApp.sInstance.mIsActivityOnResume = false;
        }
        if (mController != null) {
            Trigger trigger = new Trigger(Trigger.Event.ON_PAUSE, null, true);
            mController.mCameraFsm.sendTrigger(trigger);
            if (mController.mWaitCapture != null) {
                try {
                    SystemClock.elapsedRealtime();
                    // Waits on the Controller's mWaitCapture for at most 2000 ms on the calling
                    // thread. An interruption is rethrown as a RuntimeException.
                    mController.mWaitCapture.await(2000L, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            mController.activeRender(false);
            mController.mCanShowDialogs = false;
        }

        CameraApp app = CameraApp.sInstance;
        app.mIsActivityVisible = false;

        Intent intent = new Intent("com.motorola.camera3.ACTION_ENABLE_SELFIE_TILE");
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        Intent qrScanIntent = new Intent("com.motorola.camera3.ACTION_ENABLE_QR_SCAN_TILE");
        LocalBroadcastManager.getInstance(app).sendBroadcast(qrScanIntent);
        FeatureLimiter.unregisterListener(mFeatureLimiterListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mActivityForegroundReceiver);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (kpiEnabled) {
            if (CameraApp.sInstance.getCameraKpi().contains(CameraKpi.KPI.TOTAL_STARTUP_O)) {
                CameraApp.sInstance.getCameraKpi().removeKpiRecord(CameraKpi.KPI.TOTAL_STARTUP_O);
            }
            if (CameraApp.sInstance.getCameraKpi().contains(CameraKpi.KPI.FSM_IDLE)) {
                CameraApp.sInstance.getCameraKpi().removeKpiRecord(CameraKpi.KPI.FSM_IDLE);
            }
            if (CameraApp.sInstance.getCameraKpi().contains(CameraKpi.KPI.TOTAL_COLD_O)) {
                CameraApp.sInstance.getCameraKpi().removeKpiRecord(CameraKpi.KPI.TOTAL_COLD_O);
            }
            if (CameraApp.sInstance.getCameraKpi().contains(CameraKpi.KPI.UI_SHOW)) {
                CameraApp.sInstance.getCameraKpi().removeKpiRecord(CameraKpi.KPI.UI_SHOW);
            }
            if (CameraApp.sInstance.getCameraKpi().contains(CameraKpi.KPI.TOTAL_STARTUP_W_CAF_O)) {
                CameraApp.sInstance.getCameraKpi().removeKpiRecord(CameraKpi.KPI.TOTAL_STARTUP_W_CAF_O);
            }
            if (CameraApp.sInstance.getCameraKpi().contains(CameraKpi.KPI.AUTO_FOCUS)) {
                CameraApp.sInstance.getCameraKpi().removeKpiRecord(CameraKpi.KPI.AUTO_FOCUS);
            }
            if (CameraApp.sInstance.getCameraKpi().contains(CameraKpi.KPI.TOUCH_FOCUS)) {
                CameraApp.sInstance.getCameraKpi().removeKpiRecord(CameraKpi.KPI.TOUCH_FOCUS);
            }
            CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.ON_PAUSE);
        }
        CameraApp.checkMultiWindow(this);
    }

    /**
     * Does nothing for a mismatching activity; while the CTA dialog is pending, it only resets the
     * cold-start flag. Otherwise it sends OPEN_CAMERA, and also INIT when onStart deferred it for
     * a secure keyguard. It resumes UI components once per start. It then either runs the INIT
     * requested by restartStateMachineAndInitOnResume, moving the state from 2 to 3, or applies a
     * pending intent when the Controller is idle.
     */
    @Override
    public final void onResumeTasks() {
        if (this.mMismatchActivity) {
            return;
        }

        if (!this.mCTAOpenInCreate) {
            if (mController != null) {
                mController.activeRender(true);
            }
            CameraApp app = CameraApp.sInstance;
            synchronized (app.mLock) {
                app.mGestureNavInit = false;
            }
            // Each KPI starts only if onCreate or an earlier resume has not already started it, so
            // a cold start keeps its onCreate start time.
            if (!CameraApp.sInstance.getCameraKpi().contains(CameraKpi.KPI.STARTUP_PREVIEW_FRAME_O)) {
                CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.STARTUP_PREVIEW_FRAME_O);
            }
            if (!CameraApp.sInstance.getCameraKpi().contains(CameraKpi.KPI.TOTAL_STARTUP_O)) {
                CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.TOTAL_STARTUP_O);
            }
            if (!CameraApp.sInstance.getCameraKpi().contains(CameraKpi.KPI.FSM_IDLE)) {
                CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.FSM_IDLE);
            }
            Log.i("MotoCamera", "App version: 90015260");
            boolean kpiEnabled = Util.KPI;
            if (kpiEnabled) {
                if (!CameraApp.sInstance.getCameraKpi().contains(CameraKpi.KPI.TOTAL_STARTUP_W_CAF_O)) {
                    List carrierValues = com.motorola.camera.shared.Util.INDIA_PROPERTY_CARRIER_VALUES;
                    CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.TOTAL_STARTUP_W_CAF_O);
                }
                if (!CameraApp.sInstance.getCameraKpi().contains(CameraKpi.KPI.UI_SHOW)) {
                    CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.UI_SHOW);
                }
                CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.ON_RESUME);
                CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.RESUME_TO_OPEN_CAMERA);
            }

            if (mController != null) {
                CameraApp.sInstance.mIsActivityOnResume = true;
                Trigger trigger = new Trigger(Trigger.Event.OPEN_CAMERA);
                mController.mCameraFsm.sendTrigger(trigger);
                // mIsColdStart is still true on the first resume, so the Controller learns whether
                // this camera open is part of a cold start.
                mController.onCameraOpened(mIsColdStart);
            }
            PermissionsManager permissionManager = PermissionsManager.getInstance();
            synchronized (permissionManager) {
                permissionManager.updatePermissions(this, false);
            }
            CameraApp visibleApp = CameraApp.sInstance;
            visibleApp.mIsActivityVisible = true;

            Intent selfieIntent = new Intent("com.motorola.camera3.ACTION_DISABLE_SELFIE_TILE");
            LocalBroadcastManager.getInstance(visibleApp).sendBroadcast(selfieIntent);
            Intent qrScanIntent = new Intent("com.motorola.camera3.ACTION_DISABLE_QR_SCAN_TILE");
            LocalBroadcastManager.getInstance(visibleApp).sendBroadcast(qrScanIntent);
            boolean isKeyguardLocked = KeyguardHelper.isSecureKeyGuardLocked();
            // Cached secure state. onStop reads it to decide whether to pause UI components that
            // never resumed.
            CameraApp.sInstance.mSecure = isKeyguardLocked;

            if (mController != null) {
                if (mController.mDelayInit) {
                    Trigger initTrigger = new Trigger(Trigger.Event.INIT);
                    mController.mCameraFsm.sendTrigger(initTrigger);
                    mController.mDelayInit = false;
                }
                mController.mCanShowDialogs = true;
                UIManager ui = mController.mUI;
                if (ui != null) {
                    // mIsUiResumed prevents resuming components twice; onStop clears it when it
                    // pauses them.
                    if (!mController.mIsUiResumed) {
                        mController.mIsUiResumed = true;
                        for (UIComponent component : (ArrayList<UIComponent>) ui.mComponents) {
                            component.resume();
                        }
                    }
                    if (mController.mInitOnResumeState == 2) {
                        Trigger initTrigger = new Trigger(Trigger.Event.INIT);
                        mController.mCameraFsm.sendTrigger(initTrigger);
                        mController.mInitOnResumeState = 3;
                    } else if (mController.mPendingIntent != null && mController.mIsIdle) {
                        mController.handleIntent(mController.mPendingIntent);
                        mController.mPendingIntent = null;
                        CameraIntentReceiver.checkVibrate();
                    }
                }
            }

            mOrientation = getResources().getConfiguration().orientation;
            if (mKeepSessionSettingOnExit) {
                // The keep flag survives only while the current intent still comes from a flip
                // change. For example, a later intent from another source resets it to false.
                mKeepSessionSettingOnExit = Objects.equals(Util.getIntentSource(getIntent()), "flip_changed");
            }

            LocalBroadcastManager lbMgr = LocalBroadcastManager.getInstance(this);
            // Registered here and unregistered in onPauseTasks, so camera-button broadcasts only
            // act while the activity is resumed.
            lbMgr.registerReceiver(mActivityForegroundReceiver, mCameraButtonIntentFilter);
            FeatureLimiter.registerListener(mFeatureLimiterListener);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            CameraIntentReceiver.checkVibrate();

            CameraApp desktopApp = CameraApp.sInstance;
            if (desktopApp.mDesktopMode) {
                // In desktop mode the layout resize is posted to the app's handler rather than run
                // inline.
                desktopApp.postRunnable(this::adjustLayoutToRealScreenSize);
            }

            if (mIsColdStart) {
                // The cold-start camera state is sent later on the app's handler, and skipped if
                // the activity was recreated, for example by the CTA dialog.
                CameraApp.sInstance.postRunnable(() -> {
                    if (!mCTARecreate) {
                        CameraApp.sInstance.getAnalytics().sendCameraState();
                    }
                });
            }
            if (Util.KPI) {
                CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.ON_RESUME);
            }
        }
        // Cleared on every resume, including while the CTA dialog is pending, so the next onStart
        // counts as a warm start.
        mIsColdStart = false;
        List list = com.motorola.camera.shared.Util.INDIA_PROPERTY_CARRIER_VALUES;
    }

    /**
     * On a warm start, reloads cold-start state and reruns killApps. While the CTA dialog is
     * pending, it only sets lock-screen visibility. With CLI support it arms LaunchManager and the
     * lid_state observer if onLaunchStarted accepts this activity; otherwise it marks a mismatch
     * and stops. It then records the caller for analytics and checks the intent again. Next it
     * creates the MCF, ML and scene managers, registers the state listeners and resets filters
     * once per app version. Finally it starts UI components and sends INIT, or defers INIT to
     * onResumeTasks while the keyguard is securely locked.
     */
    @Override
    public void onStart() {
        boolean kpiEnabled = Util.KPI;
        if (kpiEnabled) {
            CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.ON_START);
        }

        if (!mIsColdStart) {
            List carrierValues = com.motorola.camera.shared.Util.INDIA_PROPERTY_CARRIER_VALUES;
            // A warm start loads the characteristics again after the app's close reset the cold-start latch.
            ColdStartHelper.onCreate(isCliDisplay(this), false);
        }

        CameraApp.checkMultiWindow(this);

        if (mCTAOpenInCreate) {
            if (SettingsHelper.shouldShowOnLockScreen(isCliDisplay(Camera.this))) {
                setShowWhenLocked(true);
            }
            super.onStart();
            return;
        }

        if (FeaturesUtil.SUPPORT_CLI) {
            launchManager.callback = this;
            boolean launchStarted = onLaunchStarted();
            if (launchStarted) {
                List carrierValues = com.motorola.camera.shared.Util.INDIA_PROPERTY_CARRIER_VALUES;
                // The lid state is stored before the observer is registered, so LaunchManager
                // starts from the current value.
                launchManager.lidValue = LidStateHelper.getLidState(this);
                Uri lidStateUri;
                try {
                    // The settings lookup may throw; the observer is then simply not registered.
                    lidStateUri = MotorolaSettings.Global.getUriFor("lid_state");
                } catch (Exception e) {
                    Log.e("MotorolaSettingsGlobal", e.getMessage(), e);
                    lidStateUri = null;
                }
                if (lidStateUri != null) {
                    getContentResolver().registerContentObserver(lidStateUri, false, launchManager.flipObserver);
                }
            } else {
                Log.i("MotoCamera", "Detected mismatching activity and display");
                mMismatchActivity = true;
                mKeepSessionSettingOnExit = true;
                super.onStart();
                return;
            }
        }

        mAccessibilityManager = (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);
        mAccessibilityManager.addAccessibilityStateChangeListener(this);

        if (!mIsColdStart) {
            mMemKillerExecutor.submit(this::killApps);
        }

        final AnalyticsHelper analytics = CameraApp.sInstance.getAnalytics();
        ComponentName componentName = getCallingActivity();
        String launchedBy;
        // getCallingActivity is null unless the activity was started for a result, so most
        // launches record "INITIALIZED".
        if (componentName != null) {
            launchedBy = componentName.getPackageName();
        } else {
            launchedBy = "INITIALIZED";
        }
        analytics.mSessionValues.putString("LAUNCHEDBY", launchedBy);

        if (mController != null) {
            Intent intent = getIntent();
            intent.putExtra("android.intent.extra.IS_CLI_DISPLAY", isCliDisplay(this));
            boolean launchOnFlipChanged = !mIsColdStart;
            // The third argument is true on warm starts and false on the cold start.
            mController.checkIntent(intent, false, launchOnFlipChanged);
        }

        PermissionsManager permissionManager = PermissionsManager.getInstance();
        synchronized (permissionManager) {
            permissionManager.updatePermissions(this, false);
        }

        boolean isKeyguardLocked = KeyguardHelper.isSecureKeyGuardLocked();
        CameraApp.sInstance.mSecure = isKeyguardLocked;

        if (mController != null) {
            mController.mActivityCallback = this;
            mController.mMcfSettingManager = new McfSettingManager(mController.isCliDisplay());
            if (FeaturesUtil.SUPPORT_AI) {
                mController.mMcfMlSettingManager = new McfMlSettingManager(mController.isCliDisplay());
            }
            mController.mSceneModeManager = new SceneModeManager();
            mController.setScreenParameters(false);
            // Difference between the elapsed-realtime clock and the uptime clock; it grows with
            // time spent in deep sleep, because only elapsedRealtime counts that time.
            SensorTime.sTimebaseDelta = SystemClock.elapsedRealtime() - SystemClock.uptimeMillis();

            // ScanningEngine listens only outside photo and video service modes. onStop
            // unregisters it in every case.
            if (!SettingsHelper.isPhotoServiceMode() && !SettingsHelper.isVideoServiceMode()) {
                mController.registerStateChangeListener(ScanningEngine.getInstance());
            }
            mController.registerStateChangeListener(CameraApp.sInstance.getAnalytics());
            mController.registerStateChangeListener(mController.mMcfSettingManager);
            if (mController.mMcfMlSettingManager != null) {
                mController.registerStateChangeListener(mController.mMcfMlSettingManager);
            }
            mController.registerStateChangeListener(mController.mSceneModeManager);
            Activity activityContext = mController.mActivityContext;
            OnBackInvokedCallbackHelper.OnBackInvokedCallbackHolder.holder.registerCallback(activityContext, mController);
            // The runnable and the Controller's feature-limit listener are created once and reused
            // across starts, so onStop removes exactly the objects registered here.
            if (Objects.isNull(mController.mFeatureLimiterRunnable)) {
                mController.mFeatureLimiterRunnable = mController::rebindCameraDevice;
            }
            if (Objects.isNull(mController.mFeatureLimiterListener)) {
                Controller controller = mController;
                mController.mFeatureLimiterListener = new CameraFeatureLimitListener(controller, 1);
            }
            FeatureLimiter.registerListener(mController.mFeatureLimiterListener);

            SharedPreferences prefs = CameraApp.getPreferences();
            int currentAppVerCode = 90015260;

            // The stored version defaults to -1, so a first run counts as a change. On a change
            // the LUT filter resets to "Original" with effects off, and cleanDev is posted to the
            // foreground runner.
            int prevVersionCode = prefs.getInt("MotoCameraAppVerCode", -1);
            boolean versionChanged = (prevVersionCode != currentAppVerCode);
            if (versionChanged) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("MotoCameraAppVerCode", currentAppVerCode);
                editor.apply();
            }

            if (versionChanged) {
                SettingsManager.set(SettingsManager.MEISHE_LUT_FILE_NAME, "Original");
                SettingsManager.set(SettingsManager.MCF_MEISHE_EFFECTS_MODE, Boolean.FALSE);
                ForegroundRunner.getHandler().post(mController::cleanDev);
            }

            // The UI manager is created on the first start and then kept; it is also registered as
            // a state listener.
            if (mController.mUI == null) {
                mController.registerStateChangeListener(mController.mUI = new UIManager(mController, activityContext, mController.mRootView));
            }
            for (UIComponent component : (ArrayList<UIComponent>) mController.mUI.mComponents) {
                component.start();
            }

            // State 1 marks a normal start. If a restart already set state 2, INIT is left to
            // onResumeTasks. With a secure keyguard, mDelayInit makes onResumeTasks send INIT
            // instead.
            if (mController.mInitOnResumeState != 2) {
                mController.mInitOnResumeState = 1;

                if (!CameraApp.sInstance.mSecure) {
                    Trigger init = new Trigger(Trigger.Event.INIT);
                    mController.mCameraFsm.sendTrigger(init);
                    mController.mDelayInit = false;
                } else {
                    mController.mDelayInit = true;
                }
            }
            mController.registerStateChangeListener(IqConfigManager.getInstance());
        }

        // On the full path, super.onStart runs last, after every listener exists.
        super.onStart();
        CameraApp.checkMultiWindow(this);

        if (Util.KPI) {
            CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.ON_START);
        }
    }

    /**
     * For a mismatching activity, clears the flag and ends the task unless
     * onTopResumedActivityChanged already relaunched. While the CTA dialog is pending, it only
     * hides the activity from the lock screen. Otherwise it sends CLOSE_APP, pauses UI components,
     * decides whether to keep session settings, and resets a mode the slider does not hold. It
     * clears session settings when they are not kept and adjusts the extra-free cycle. It then
     * unregisters what onStart registered, removes the lid observer and, last, relaunches if
     * mDoLaunch is set.
     */
    @Override
    public void onStop() {
        if (mMismatchActivity) {
            mMismatchActivity = false;
            if (!mMismatchActivityLaunched) {
                Log.i("MotoCamera", "Spurious start of mismatching activity, finishing task");
                finishAndRemoveTask();
                mMismatchActivityLaunched = false;
            }
            super.onStop();
            return;
        }

        if (mAccessibilityManager != null) {
            mAccessibilityManager.removeAccessibilityStateChangeListener(this);
            mAccessibilityManager = null;
        }

        if (mCTAOpenInCreate) {
            setShowWhenLocked(false);
            super.onStop();
            return;
        }

        if (mController != null) {
            Trigger trigger = new Trigger(Trigger.Event.CLOSE_APP, null, true);
            mController.mCameraFsm.sendTrigger(trigger);
            mController.mCanShowDialogs = false;
            UIManager ui = mController.mUI;
            if (ui != null) {
                // Components are also paused when the UI never resumed but the app is in secure
                // state with starts still counted.
                if (mController.mIsUiResumed || (CameraApp.sInstance.mSecure && CameraApp.sInstance.mStartRefCount > 0)) {
                    mController.mIsUiResumed = false;
                    CameraApp.sInstance.removeCallbacks(ui.mRotateUIRunnable);
                    for (UIComponent component : (ArrayList<UIComponent>) ui.mComponents) {
                        component.pause();
                    }
                }
            }

            // A capture in progress, or a window that is no longer the latest, forces session
            // settings to be kept.
            if (mController.mIsCapturing) {
                mKeepSessionSettingOnExit = true;
                Log.i("MotoCamera", "Forcing keep session on exit due to in progress capture");
            } else if (!CameraApp.sInstance.isLatestActivityWindow(this)) {
                mKeepSessionSettingOnExit = true;
                Log.i("MotoCamera", "Forcing keep session on exit due to activity not being latest");
            }
        }

        if (!mDoLaunch) {
            int cameraMode = SettingsHelper.getCurrentMode();
            // Example: if the slider menu mode is 1000 and the slider does not contain the current
            // mode, MODE is reset to 0. The check is skipped when a relaunch is pending.
            if (ModeSettingsHelper.getSliderMenuMode() == 1000 &&
                    !ModeSettingsHelper.sliderContainMode(cameraMode)) {
                SettingsManager.set(SettingsManager.MODE, Integer.valueOf(0));
            }
        }

        if (!mKeepSessionSettingOnExit) {
            // Session settings are cleared only when camera characteristics are loaded. The
            // brightness bump is turned off whenever settings are not kept.
            if (SettingsManager.getCurrentCharacteristics() != null) {
                SettingsManager.clearSessionSettings(true, isCliDisplay(this));
            }
            ScreenBrightnessHelper.setupBrightnessBump(getWindow(), false);
        }

        if (mController.mShouldHideWhenLocked) {
            setShowWhenLocked(false);
        }

        if (SettingsHelper.shouldSetExtraFreeRepeatedly()) {
            // If saving jobs are still queued, the repeat cycle is started at once; if none are
            // queued, it is cancelled.
            setExtraFreeKBytesRepeatedly(!SavingFileKeepAlive.savingJobs.isEmpty(), false);
        }

        if (mController != null) {
            mController.unregisterStateChangeListener(ScanningEngine.getInstance());
            mController.unregisterStateChangeListener(CameraApp.sInstance.getAnalytics());
            if (mController.mMcfSettingManager != null) {
                mController.unregisterStateChangeListener(mController.mMcfSettingManager);
            }
            if (mController.mMcfMlSettingManager != null) {
                mController.unregisterStateChangeListener(mController.mMcfMlSettingManager);
            }
            if (mController.mSceneModeManager != null) {
                mController.unregisterStateChangeListener(mController.mSceneModeManager);
            }
            FeatureLimiter.stop();
            LensApiHelper.Companion.getInstance().reset();
            CliContentManager cliContentManager = mController.mCliContentManager;
            if (cliContentManager != null) {
                mController.unregisterStateChangeListener(cliContentManager);
                mController.mCliContentManager.finishPresentationHolder();
            }
            OnBackInvokedCallbackHelper.OnBackInvokedCallbackHolder.holder.unRegisterCallback(mController.mActivityContext, mController);
            mController.unregisterStateChangeListener(IqConfigManager.getInstance());
            FeatureLimiter.unregisterListener(mController.mFeatureLimiterListener);
            // Removes any feature-limit rebind still queued on the Controller's handler, so it
            // cannot run after stop.
            mController.mHandler.removeCallbacks(mController.mFeatureLimiterRunnable);
            mController.mActivityChanging = false;
        }

        super.onStop();
        // Any exception from unregistering is ignored, which covers starts that never registered
        // the observer.
        try {
            getContentResolver().unregisterContentObserver(launchManager.flipObserver);
            List carrierValues = com.motorola.camera.shared.Util.INDIA_PROPERTY_CARRIER_VALUES;
        } catch (Exception e) {
        }

        // The relaunch happens after super.onStop and all teardown, using the current mode and lid
        // state. The flag is then cleared so it happens only once.
        if (mDoLaunch) {
            int lastCameraMode = SettingsHelper.getCurrentMode();
            int lidState = LidStateHelper.getLidState(this);
            boolean secureLaunch = isSecureLaunch();
            LaunchManager.launch(this, true, lastCameraMode, lidState, secureLaunch);
            mDoLaunch = false;
        }
    }

    /**
     * On gaining focus, notifies the Controller and checks the intent again. It sets low-profile
     * system bars and installs a listener that adds HIDE_NAVIGATION back whenever the system
     * clears it; onPauseTasks removes that listener. In service mode it also registers the
     * screen-off receiver. Losing focus only runs the multi-window check.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        CameraApp.checkMultiWindow(this);
        if (hasFocus) {
            if (mController != null) {
                mController.windowHasFocus();
                Intent intent = getIntent();
                if (FeaturesUtil.SUPPORT_CLI) {
                    intent.putExtra("android.intent.extra.IS_CLI_DISPLAY", isCliDisplay(this));
                }
                mController.checkIntent(intent, false, false);
            }

            View decorView = getWindow().getDecorView();
            int oldFlags = decorView.getSystemUiVisibility();
            int newFlags = oldFlags | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            decorView.setSystemUiVisibility(newFlags);
            decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    View decorView1 = Camera.this.getWindow().getDecorView();
                    Camera.this.getWindow().getDecorView().setSystemUiVisibility(
                            decorView1.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            });

            if (SettingsHelper.isServiceMode()) {
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
                ReceiverUtil.registerReceiver(this, mScreenOffReceiver, intentFilter, false);
            }
        }
    }

    /**
     * A change of orientation outside desktop mode updates screen parameters and notifies rotation
     * listeners. Otherwise, in desktop mode, the layout is resized when the new size in pixels
     * differs from the stored display size. Example: with density 2.625 and a width of 411 dp,
     * ceil(1078.875) = 1079 px is compared with mDisplaySize.x. Screen parameters are then
     * refreshed, and needLayout tells the Controller whether a resize happened.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean needLayout = false;
        // Shown again only on PRC builds outside CTS mode, and only while mCTAPermissionAllowed is
        // set.
        if (com.motorola.camera.shared.Util.isPrcBuild() && !CaptureIntent.isCTSMode(getIntent()) && mCTAPermissionAllowed) {
            showCtaInitialDialog();
        }
        if (newConfig.orientation != mOrientation && !CameraApp.sInstance.mDesktopMode) {
            mOrientation = newConfig.orientation;
            if (mController != null) {
                mController.setScreenParameters(false);
                mController.getOrientation().dispatchOnRotationChanged();
            }
        } else {
            Point oldSize = CameraApp.sInstance.mDisplaySize;
            float density = DisplayMetricsHelper.getDensity(this);

            boolean desktopMode = CameraApp.sInstance.mDesktopMode;
            if (desktopMode && (oldSize.x != Math.ceil(newConfig.screenWidthDp * density) || oldSize.y != Math.ceil(newConfig.screenHeightDp * density))) {
                adjustLayoutToRealScreenSize();
                needLayout = true;
            }
            if (mController != null) {
                mController.setScreenParameters(needLayout);
            }
        }
    }

    /**
     * A mismatching activity relaunches through LaunchManager and removes its own task as soon as
     * it reaches the top. mMismatchActivityLaunched tells onStop not to end the task again.
     * OPEN_CAMERA_TOP is sent only when the activity gains the top position, never when it loses
     * it.
     */
    @Override
    public final void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        super.onTopResumedActivityChanged(isTopResumedActivity);

        if (mMismatchActivity) {
            int lastCameraMode = SettingsHelper.getCurrentMode();
            int lidState = LidStateHelper.getLidState(this);
            boolean secureLaunch = isSecureLaunch();
            LaunchManager.launch(this, false, lastCameraMode, lidState, secureLaunch);
            mMismatchActivityLaunched = true;
            finishAndRemoveTask();
        }

        CameraApp.sInstance.mIsActivityOnTop = isTopResumedActivity;

        // The unsupported desktop-mode toast is shown once; removing the extra stops later calls
        // from showing it again.
        if (getIntent().getBooleanExtra("android.intent.extra.IS_UNSUPPORTED_DESKTOP_MODE", false)) {
            ToastUIComponent.ToastFeatureBuilder builder = new ToastUIComponent.ToastFeatureBuilder(R.string.toast_unsupported_desktop_mode);
            builder.mToastStyle = 4;
            ToastUIComponent.ToastFeature feature = builder.build();
            Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, feature);
            getIntent().removeExtra("android.intent.extra.IS_UNSUPPORTED_DESKTOP_MODE");
        }

        if (mController != null && isTopResumedActivity) {
            Trigger trigger = new Trigger(Trigger.Event.OPEN_CAMERA_TOP);
            mController.mCameraFsm.sendTrigger(trigger);
        }
    }

    /**
     * UPDATE_TALKBACK is posted on the Notifier's handler 200 ms after accessibility turns on.
     * Turning it off sends nothing.
     */
    @Override
    public final void onAccessibilityStateChanged(boolean enabled) {
        if (enabled) {
            Notifier notifier = Notifier.sNotifier;
            Notifier.TYPE type = Notifier.TYPE.UPDATE_TALKBACK;
            notifier.mHandler.postDelayed(() -> notifier.notify(type, null), 200L);
        }
    }

    /**
     * Only records the level on the app object; no memory is released here.
     */
    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);

        CameraApp.sInstance.mTrimMemoryLevel = level;
    }

    /**
     * Key codes 10086 and 10087 go straight to the state machine: the first as a shutter click
     * tagged STYLUS, the second as a camera switch with SWITCH_TYPE 0. Other keys go to the UI
     * manager first. If it declines them, capture-type keys are forwarded only on the first press
     * or a long press, and every repeat is still consumed, so auto-repeats of a held key are not
     * forwarded. MENU is swallowed. Anything else, and every key without a Controller or UI
     * manager, reaches the default handling.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mController == null) {
            return super.onKeyDown(keyCode, event);
        }

        boolean handled = false;
        Bundle data = new Bundle();
        Trigger trigger;
        switch (event.getKeyCode()) {
            case 10086:
                data.putSerializable("CAPTURE_TRIGGER", Trigger.TriggerType.STYLUS);
                data.putBoolean("IS_SPLIT_SCREEN", mController.mIsSplitScreen);
                trigger = new Trigger(Trigger.Event.SHUTTER_BUTTON_CLICKED, data, false);
                mController.mCameraFsm.sendTrigger(trigger);
                handled = true;
                break;
            case 10087:
                data.putInt("SWITCH_TYPE", 0);
                trigger = new Trigger(Trigger.Event.CAMERA_SWITCH, data, false);
                mController.mCameraFsm.sendTrigger(trigger);
                handled = true;
                break;
            default:
                UIManager ui = mController.mUI;
                if (ui != null) {
                    if (ui.dispatchKeyEvent(event.getKeyCode(), event)) {
                        handled = true;
                    } else {
                        switch (event.getKeyCode()) {
                            case KeyEvent.KEYCODE_CAMERA:
                            case KeyEvent.KEYCODE_ENTER:
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            case KeyEvent.KEYCODE_HEADSETHOOK:
                            case KeyEvent.KEYCODE_FOCUS:
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                            case KeyEvent.KEYCODE_VOLUME_UP:
                            case KeyEvent.KEYCODE_VOLUME_DOWN:
                                // Only the first press or a long press is forwarded
                                if (event.getRepeatCount() == 0 || (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) {
                                    ui.processKeyEvent(event);
                                }
                                handled = true;
                                break;
                            case KeyEvent.KEYCODE_MENU:
                                handled = true;
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
        }

        if (handled) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Uses the same UI-first routing as onKeyDown. BACK becomes a BACK_KEY trigger and is consumed
     * only when the UI reports it handled; otherwise default back handling runs. Capture-type keys
     * always forward their release, with no repeat check.
     */
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mController == null) {
            return super.onKeyUp(keyCode, event);
        }

        boolean handled = false;
        UIManager ui = mController.mUI;
        if (ui != null) {
            if (ui.dispatchKeyEvent(event.getKeyCode(), event)) {
                handled = true;
            } else {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        handled = ui.dispatchEvent(new Trigger(Trigger.Event.BACK_KEY, null, true));
                        break;
                    case KeyEvent.KEYCODE_CAMERA:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_FOCUS:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_VOLUME_UP:
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        ui.processKeyEvent(event);
                        handled = true;
                        break;
                    default:
                        break;
                }
            }
        }
        if (handled) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The request code arriving here is the platform code: the launch ordinal from startActivity.
     * Code 0 tells the state machine the gallery closed. Code 3 updates location settings. Code 4
     * with result 1 finishes the activity, and code 13 reports that photo stabilization closed.
     * Code 7 shows an error and resets then re-initialises the lens helper when the selected API's
     * onLaunchResult returns true. After that, every result is stored on the app and sent as
     * ACTIVITY_RESULT.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (mController != null) {
                Trigger trigger = new Trigger(Trigger.Event.GALLERY_CLOSED);
                mController.mCameraFsm.sendTrigger(trigger);
            }
        } else if (requestCode == 3) {
            // For this request the LOCATION extra defaults to true when it or the data intent
            // is absent.
            boolean isEnabled = data == null || data.getBooleanExtra("LOCATION", true);
            updateLocationSetting(isEnabled);
        } else if (requestCode == 4) {
            if (resultCode == 1) {
                finish();
            }
        } else if (requestCode == 13) {
            if (mController != null) {
                Trigger trigger = new Trigger(Trigger.Event.PHOTOS_STABILIZE_CLOSED);
                mController.mCameraFsm.sendTrigger(trigger);
            }
        } else if (requestCode == 7) {
            LensApiWrapper selectedApi = LensApiHelper.Companion.getInstance().selectedApi;
            if (selectedApi != null && selectedApi.onLaunchResult(resultCode)) {
                ToastUIComponent.ToastFeatureBuilder builder = new ToastUIComponent.ToastFeatureBuilder(R.string.google_lens_error_msg);
                builder.mToastStyle = 4;
                Notifier.sNotifier.postNotify(Notifier.TYPE.SHOW_TOAST, builder.build());
                LensApiHelper.Companion.getInstance().reset();
                LensApiHelper.Companion.getInstance().initialize();
            }
        }

        // The platform request code is the ordinal of the launch request type, whose code is the
        // ordinal plus one
        int requestType = requestCode + 1;
        CameraApp app = CameraApp.sInstance;
        app.mActivityRequestCode = requestType;
        app.mActivityResultCode = resultCode;
        if (mController != null) {
            Trigger activityResultTrigger = new Trigger(Trigger.Event.ACTIVITY_RESULT);
            mController.mCameraFsm.sendTrigger(activityResultTrigger);
        }
        // Example: a launch with request code 11 was started for result with ordinal 10. Here 10
        // becomes 11 again, and in service mode the result is passed on to this activity's caller
        // before it finishes.
        if (SettingsHelper.isServiceMode() && requestType == 11) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }

    /**
     * Permissions are refreshed with the force flag before the request result is processed.
     * Location settings are then derived again with dialogResult false, so GEO_LOCATION_ALLOW
     * follows the permission.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsManager permissionManager = PermissionsManager.getInstance();
        permissionManager.updatePermissions(this, true);
        permissionManager.permissionRequestResult(this, requestCode);
        updateLocationSetting(false);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Sizes the R.id.main layout to this display's real size including decor. On API 35 and later,
     * when its params support margins, a window in desktop mode gets a top margin of 48 dp
     * converted to pixels and truncated (48 * 2.625 = 126 px); any other window gets 0. Does
     * nothing until onCreate has built the Controller.
     */
    public final void adjustLayoutToRealScreenSize() {
        if (mController == null) {
            return;
        }
        Point realScreenSize = DisplayMetricsHelper.getRealSizeWithDecor(this, isCliDisplay(this));
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main);

        ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
        params.width = realScreenSize.x;
        params.height = realScreenSize.y;

        if (Util.isAtLeastBuildVersion(Build.VERSION_CODES.VANILLA_ICE_CREAM) && params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = DisplayMetricsHelper.isWindowInDesktopMode(this) ?
                    (int) (48 * getResources().getDisplayMetrics().density) : 0;
        }

        mainLayout.setLayoutParams(params);
        mainLayout.requestLayout();
    }

    /**
     * GEO_LOCATION_STATE is true only when a location provider is on and a location permission is
     * granted. GEO_LOCATION_ALLOW normally follows the permission, but follows the provider state
     * when dialogResult is true. Example: provider on, permission denied and dialogResult true
     * give state false and allow true.
     */
    public final void updateLocationSetting(boolean dialogResult) {
        boolean providerState = LocationManager.isAnyProviderEnabled();
        boolean permissionGranted = PermissionsManager.getInstance().isAnyPermissionGranted(PermissionsManager.LOCATION_PERMISSIONS, this);
        SettingsManager.set(SettingsManager.GEO_LOCATION_STATE, Boolean.valueOf(providerState && permissionGranted));
        if (!dialogResult) {
            SettingsManager.set(SettingsManager.GEO_LOCATION_ALLOW, Boolean.valueOf(permissionGranted));
        } else {
            SettingsManager.set(SettingsManager.GEO_LOCATION_ALLOW, Boolean.valueOf(providerState));
        }
    }

    /**
     * Any queued run is removed first, so at most one is pending. set with repeatedly posts the
     * runnable after mExtraFreeDurationMs; set without repeatedly posts it at once. Either way the
     * runnable then keeps re-posting itself with the delay, for example every 3500 ms when that is
     * the duration. set false stops the cycle and clears the flag.
     */
    public final void setExtraFreeKBytesRepeatedly(boolean set, boolean repeatedly) {
        mHandler.removeCallbacks(mSetExtraFreeKBytesRunnable);
        if (set) {
            mSetExtraFreeRepeatedly = repeatedly;
            if (repeatedly) {
                mHandler.postDelayed(mSetExtraFreeKBytesRunnable, mExtraFreeDurationMs);
            } else {
                mHandler.post(mSetExtraFreeKBytesRunnable);
            }
        } else {
            mSetExtraFreeRepeatedly = false;
        }
    }

    /**
     * Closes the state machine with SKIP_FSM_REINIT and sets mInitOnResumeState to 2. The next
     * onResumeTasks then sends INIT and moves the state to 3, and onStart and onNewIntent treat 2
     * as an INIT still to come. Has no effect without a Controller.
     */
    public final void restartStateMachineAndInitOnResume() {
        if (mController != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("SKIP_FSM_REINIT", true);
            mController.mCameraFsm.sendTrigger(new Trigger(Trigger.Event.CLOSE_APP, bundle, true));
            mController.mInitOnResumeState = 2;
        }
    }

    /**
     * Every launch first records an analytics exit type from its ordinal (request code minus one);
     * ordinals without a mapping count as MISC. Ordinal 0 opens the gallery for result code 0, and
     * ordinals 7 and 8 go to their own launch methods after any keyguard dismissal. The listed
     * ordinals share a path that may keep session settings, may dismiss a secure keyguard first,
     * and chooses a plain start or a start for result. Plain starts use this activity's display
     * with fade animations. A missing target shows a toast.
     */
    public final void startActivity(Util.ActivityLaunchRequestInfo activityLaunchRequestInfo) {
        if (activityLaunchRequestInfo == null) {
            return;
        }

        int displayId = ActivityBase.getDisplayId(this);
        Bundle options = ActivityOptions.makeCustomAnimation(this, R.anim.fade_in, R.anim.fade_out)
                .setLaunchDisplayId(displayId).toBundle();
        AnalyticsHelper analyticsHelper = CameraApp.sInstance.getAnalytics();
        final int requestCode = activityLaunchRequestInfo.requestCode;
        // The request code is the launch request type; the platform request code is its ordinal
        int requestOrdinal = requestCode - 1;
        UserExitAppEvent.ExitType moduleTypeExit;
        switch (requestOrdinal) {
            case 0:
                moduleTypeExit = UserExitAppEvent.ExitType.GALLERY;
                break;
            case 1:
                moduleTypeExit = UserExitAppEvent.ExitType.MOTO_ACTIONS;
                break;
            case 3:
                moduleTypeExit = UserExitAppEvent.ExitType.SETTINGS_LOCATION;
                break;
            case 4:
                moduleTypeExit = UserExitAppEvent.ExitType.CAMERA_SETTINGS;
                break;
            case 5:
                moduleTypeExit = UserExitAppEvent.ExitType.VIDEO_PLAYER;
                break;
            case 6:
                moduleTypeExit = UserExitAppEvent.ExitType.YOUTUBE_LIVE;
                break;
            case 7:
                moduleTypeExit = UserExitAppEvent.ExitType.GOOGLE_LENS;
                break;
            case 9:
                moduleTypeExit = UserExitAppEvent.ExitType.CINEMAGRAPH;
                break;
            case 10:
                moduleTypeExit = UserExitAppEvent.ExitType.DOCUMENT_EDITOR;
                break;
            case 12:
                moduleTypeExit = UserExitAppEvent.ExitType.OBJECT_DETECTION;
                break;
            case 13:
                moduleTypeExit = UserExitAppEvent.ExitType.PHOTOS_STABILIZE;
                break;
            case 14:
                moduleTypeExit = UserExitAppEvent.ExitType.DND_PERMISSION_REQUEST;
                break;
            case 15:
                moduleTypeExit = UserExitAppEvent.ExitType.MOTO_FEEDBACK;
                break;
            case 19:
                moduleTypeExit = UserExitAppEvent.ExitType.SUPER_SLOW_MOTION;
                break;
            case 20:
                moduleTypeExit = UserExitAppEvent.ExitType.COLLAGE_EDITOR;
                break;
            default:
                moduleTypeExit = UserExitAppEvent.ExitType.MISC;
                break;
        }
        analyticsHelper.mSessionValues.putSerializable("EXITTYP", moduleTypeExit);

        Intent intent = activityLaunchRequestInfo.intent;
        switch (requestOrdinal) {
            case 0:
                mKeepSessionSettingOnExit = true;
                try {
                    LaunchGalleryTask.setBrightnessForLaunch(intent, this);
                    // The UID extra is added only when the request carries a nonzero orientation.
                    if (activityLaunchRequestInfo.orientation != 0) {
                        intent.putExtra("android.intent.extra.UID", "motcamera");
                    }

                    boolean secureKeyguard = isSecureLaunch();
                    // On a secure launch with no secure media ids, the keyguard is dismissed
                    // first, and the gallery opens only from the success callback.
                    if (secureKeyguard && SecureMediaIdsManager.getInstance().mMediaIds.isEmpty()) {
                        KeyguardHelper.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback() {
                            @Override
                            public void onDismissSucceeded() {
                                startActivityForResult(activityLaunchRequestInfo.intent, 0, activityLaunchRequestInfo.bundle);
                            }
                        });
                        return;
                    }
                    startActivityForResult(intent, 0, activityLaunchRequestInfo.bundle);
                } catch (ActivityNotFoundException e) {
                    ToastUIComponent.ToastFeatureBuilder builder = new ToastUIComponent.ToastFeatureBuilder(R.string.dialog_activity_not_found);
                    builder.mToastStyle = 4;
                    Notifier.sNotifier.postNotify(Notifier.TYPE.SHOW_TOAST, builder.build());
                }
                break;
            case 2:
            case 4:
            case 6:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 19:
            case 20:
            case 21:
                // Example: request code 11 (ordinal 10) keeps session settings unless in slide
                // service mode, skips keyguard dismissal and is started for result with code 10.
                // Request code 3 (ordinal 2) keeps nothing, needs dismissal on a secure launch and
                // is started without a result.
                if (requestCode == 10 || requestCode == 11 || requestCode == 12 || requestCode == 5
                        || requestCode == 14 || requestCode == 21 || requestCode == 15 || requestCode == 7
                        || requestCode == 20) {
                    mKeepSessionSettingOnExit = requestCode != 11 || !SettingsHelper.isSlideServiceMode();

                    LaunchGalleryTask.setBrightnessForLaunch(intent, this);
                }

                try {
                    boolean secureKeyguard = isSecureLaunch();
                    if (secureKeyguard && requestCode != 5 && requestCode != 11 && requestCode != 10
                            && requestCode != 12 && requestCode != 14 && requestCode != 20) {
                        final Bundle dismissOptions = options;
                        KeyguardHelper.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback() {
                            @Override
                            public void onDismissSucceeded() {
                                Camera.this.startActivity(activityLaunchRequestInfo.intent, dismissOptions);
                            }
                        });
                        return;
                    }
                    if (requestCode != 14 && requestCode != 11 && requestCode != 12 && requestCode != 5
                            && requestCode != 17) {
                        startActivity(intent, options);
                        return;
                    }
                    // The settings launch (request code 5) reveals from the indicator-bar setting
                    // button, centred on it. Without the button it falls back to fades on this
                    // display.
                    if (requestCode == 5) {
                        int displayIdFinal = ActivityBase.getDisplayId(this);
                        View button = findViewById(R.id.indicator_bar_setting_button);
                        if (button != null) {
                            int displayCenterX = button.getWidth() / 2;
                            int displayCenterY = button.getHeight() / 2;
                            options = ActivityOptions.makeClipRevealAnimation(button,
                                            displayCenterX,
                                            displayCenterY,
                                            button.getWidth(),
                                            button.getHeight())
                                    .setLaunchDisplayId(displayIdFinal)
                                    .toBundle();
                        } else {
                            options = ActivityOptions.makeCustomAnimation(
                                            this, R.anim.fade_in, R.anim.fade_out)
                                    .setLaunchDisplayId(displayIdFinal)
                                    .toBundle();
                        }
                    }
                    startActivityForResult(intent, requestOrdinal, options);
                } catch (ActivityNotFoundException e) {
                    ToastUIComponent.ToastFeatureBuilder builder = new ToastUIComponent.ToastFeatureBuilder(R.string.dialog_activity_not_found);
                    builder.mToastStyle = 4;
                    Notifier.sNotifier.postNotify(Notifier.TYPE.SHOW_TOAST, builder.build());
                }
                break;
            case 7:
                // Dismissal here depends on whether the keyguard is locked at all, not on the
                // secure-launch flag used in the shared path.
                boolean keyguardLocked = KeyguardHelper.isKeyguardLocked();
                if (keyguardLocked) {
                    KeyguardHelper.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback() {
                        @Override
                        public void onDismissSucceeded() {
                            launchGoogleLens();
                        }
                    });
                } else {
                    launchGoogleLens();
                }
                break;
            case 8:
                boolean isLocked = KeyguardHelper.isKeyguardLocked();
                if (isLocked) {
                    KeyguardHelper.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback() {
                        @Override
                        public void onDismissSucceeded() {
                            launchMicrosoftCopilot();
                        }
                    });
                } else {
                    launchMicrosoftCopilot();
                }
                break;
            default:
                // Remaining ordinals start for a result with no keyguard handling.
                try {
                    startActivityForResult(intent, requestOrdinal, options);
                } catch (ActivityNotFoundException e) {
                    ToastUIComponent.ToastFeatureBuilder builder = new ToastUIComponent.ToastFeatureBuilder(R.string.dialog_activity_not_found);
                    builder.mToastStyle = 4;
                    Notifier.sNotifier.postNotify(Notifier.TYPE.SHOW_TOAST, builder.build());
                }
                break;
        }
    }

    /**
     * Launches through the selected Lens API wrapper; nothing happens when none is selected. The
     * callback shows a processing-error toast when it reports false. A missing activity raises
     * ActivityNotFoundException, which shows the general lens error toast instead.
     */
    public final void launchGoogleLens() {
        try {
            LensApiHelper lensApiHelper = LensApiHelper.Companion.getInstance();
            Function1<Boolean, Unit> onLaunched = success -> {
                if (!success) {
                    ToastUIComponent.ToastFeatureBuilder builder = new ToastUIComponent.ToastFeatureBuilder(R.string.google_lens_processing_error);
                    builder.mToastStyle = 4;
                    Notifier.sNotifier.postNotify(Notifier.TYPE.SHOW_TOAST, builder.build());
                }
                return Unit.INSTANCE;
            };
            LensApiWrapper selectedApi = lensApiHelper.selectedApi;
            if (selectedApi != null) {
                selectedApi.launch(this, onLaunched);
            }
        } catch (ActivityNotFoundException e) {
            ToastUIComponent.ToastFeatureBuilder builder = new ToastUIComponent.ToastFeatureBuilder(R.string.google_lens_error_msg);
            builder.mToastStyle = 4;
            Notifier.sNotifier.postNotify(Notifier.TYPE.SHOW_TOAST, builder.build());
        }
    }

    /**
     * Starts a fixed component with a fixed action, and only when the accessor helper returns an
     * accessor; without one nothing happens. Success reports true to the callback, which then
     * shows nothing. A missing activity reports false, which shows the error toast.
     */
    public final void launchMicrosoftCopilot() {
        AiLensAccessorHelper aiLensAccessorHelper = AiLensAccessorHelper.INSTANCE;
        Function1<Boolean, Unit> onLaunched = isLensApp -> {
            if (!isLensApp) {
                ToastUIComponent.ToastFeatureBuilder builder = new ToastUIComponent.ToastFeatureBuilder(R.string.microsoft_cortana_copilot_error_msg);
                builder.mToastStyle = 4;
                Notifier.sNotifier.postNotify(Notifier.TYPE.SHOW_TOAST, builder.build());
            }
            return Unit.INSTANCE;
        };
        try {
            if (aiLensAccessorHelper.getCopilotAccessor() != null) {
                Intent intent = new Intent();
                intent.setClassName("com.microsoft.appmanager",
                        "com.microsoft.appmanager.acintegration.ux.StartUpActivity");
                intent.setAction("com.microsoft.ACTION_COPILOT_LAUNCH_CAMERA");
                startActivity(intent);
                onLaunched.invoke(Boolean.TRUE);
            }
        } catch (ActivityNotFoundException e) {
            onLaunched.invoke(Boolean.FALSE);
        }
    }

    /**
     * Does nothing after a recreate. Builds the privacy text with a clickable span that covers the
     * privacy file name plus one character on each side: a name at index 20 with length 10 spans
     * 19 to 31. Accepting stores CTA_PERMISSION_CLICK and recreates the activity, which then
     * passes the check in onCreate. Declining removes the task.
     */
    public final void showCtaInitialDialog() {
        if (mCTARecreate) {
            return;
        }
        if (mMotoCtaInitialDialog != null) {
            mMotoCtaInitialDialog.dismiss();
            mMotoCtaInitialDialog = null;
        }
        String ctaMessage = getResources().getString(R.string.cta_privacy_statement);
        String specialString = getString(R.string.cta_privacy_file_name);
        SpannableString spannableString = new SpannableString(ctaMessage);
        if (ctaMessage.contains(specialString)) {
            int startAt = ctaMessage.indexOf(specialString);
            spannableString.setSpan(new Camera.PrivacyStatementSpan(this),
                    startAt - 1, startAt + specialString.length() + 1,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        HashMap<Integer, Integer> readingGuideMap = new HashMap<>();
        readingGuideMap.put(1013, R.string.cta_access_camera);
        readingGuideMap.put(1014, R.string.cta_access_audio);
        readingGuideMap.put(1017, R.string.cta_access_storage);

        HashMap<Integer, Integer> locationGuideMap = new HashMap<>();
        locationGuideMap.put(1001, R.string.cta_access_network);
        locationGuideMap.put(1002, R.string.cta_access_location);

        MotoCtaDialog dialog = new MotoCtaDialog(new ContextThemeWrapper(this, R.style.CtaTheme));
        mMotoCtaInitialDialog = dialog;
        dialog.appName = dialog.getContext().getString(R.string.app_name);
        dialog.appIcon = R.mipmap.ic_launcher_camera;
        dialog.isOnlyPermission = false;
        dialog.privacyContent = spannableString;
        dialog.permissionHeaderDesc = dialog.getContext().getString(R.string.cta_reading_guide);
        // Entries are sorted by key, because HashMap iteration order is not defined. Keys 1013,
        // 1014 and 1017 are added in that order, then 1001 and 1002.
        readingGuideMap.entrySet().stream().sorted(Comparator.comparingInt((Object entry) -> (Integer) ((Map.Entry) entry).getKey()))
                .forEach(new PermissionEntryConsumer(dialog, 0));
        locationGuideMap.entrySet().stream().sorted(Comparator.comparingInt((Object entry) -> (Integer) ((Map.Entry) entry).getKey()))
                .forEach(new PermissionEntryConsumer(dialog, 1));

        // supplement for app usage
        dialog.permissionSupplementDesc = dialog.getContext().getString(R.string.cta_supplement_desc);
        dialog.buttonMessage = dialog.getContext().getString(R.string.cta_button_msg);

        // cta dialog click event
        dialog.positiveButtonClickListener = (dialogInterface, which) -> {
            // The flag is cleared before recreate(), and the stored click makes the rebuilt
            // activity skip the dialog.
            SettingsManager.set(SettingsManager.CTA_PERMISSION_CLICK, Boolean.TRUE);
            mCTAOpenInCreate = false;
            recreate();
        };

        dialog.negativeButtonClickListener = (dialogInterface, which) -> {
            finishAndRemoveTask();
        };
        dialog.show();
        ViewUtil.applyWindowInsetsAsPadding(mMotoCtaInitialDialog);
        mCTAPermissionAllowed = false;
    }

    /**
     * Clickable span in the privacy text that opens the legal terms activity. It holds the
     * activity weakly, so the dialog text does not keep the activity alive.
     */
    static class PrivacyStatementSpan extends ClickableSpan {
        private final WeakReference<Activity> mActivity;

        PrivacyStatementSpan(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        /**
         * Clicks after the activity is gone or finishing do nothing.
         */
        @Override
        public void onClick(View widget) {
            Activity activity = mActivity.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.startActivity(new Intent("android.motorola.intent.action.TOS_ACTIVITY")
                    .setClassName("com.motorola.legal",
                            "com.motorola.legal.LegalTosActivity"));
        }

        /**
         * Keeps the default link drawing but removes the underline.
         */
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Runs on mMemKillerExecutor. Reads the swappiness and duration device properties, replacing
     * -1 with 10 and 3500 ms, and passes them through reflected activity-manager methods. Each
     * reflective call does nothing when its method is absent or throws. It then compares available
     * memory minus mLowMemKillSize with the system threshold. Example: 600000000 bytes available,
     * a threshold of 700000000 and mLowMemKillSize 0 give requestToFreeUp = 100000000 / 1000 =
     * 100000. Any positive amount is requested through the fallback chain below.
     */
    public final void killApps() {
        IActivityManager am = ActivityManagerNative.getDefault();
        if (am != null) {
            int vmRequestSwappiness = DeviceProperties.getInt(DeviceProperties.DEV_PROP_INT.VM_REQUEST_SWAPPINESS);
            int reserveFreeResult = -1;
            if (vmRequestSwappiness == -1) {
                vmRequestSwappiness = 10;
            }

            int vmRequestDurationMs = DeviceProperties.getInt(DeviceProperties.DEV_PROP_INT.VM_REQUEST_DURATION_MS);
            if (vmRequestDurationMs == -1) {
                vmRequestDurationMs = 3500;
            }
            if (Util.KPI_DEBUG) Log.d("MotoCamera", "vmRequestSwappiness = " + vmRequestSwappiness);
            if (Util.KPI_DEBUG) Log.d("MotoCamera", "vmRequestDurationMs = " + vmRequestDurationMs);

            Object activityManager = am.mIActivityManager;
            Method setSwappiness = am.mSetSwappiness;
            if (setSwappiness != null) {
                try {
                    setSwappiness.invoke(activityManager, vmRequestSwappiness, vmRequestDurationMs);
                } catch (SecurityException | IllegalAccessException | InvocationTargetException e) {
                }
            }

            // Set extra free kbytes
            if (mExtraFreeMemSizeKb >= 50000) {
                // The duration comes from the SET_EXTRA_FREE_REPEATEDLY feature, with
                // vmRequestDurationMs as default. A repeat cycle starts only when the setting
                // allows it and the duration is positive.
                mExtraFreeDurationMs = (Integer) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.SET_EXTRA_FREE_REPEATEDLY,
                        vmRequestDurationMs);
                Method setExtraFreeKbytes = am.mSetExtraFreeKbytes;
                if (setExtraFreeKbytes != null) {
                    try {
                        setExtraFreeKbytes.invoke(activityManager, mExtraFreeMemSizeKb, mExtraFreeDurationMs);
                    } catch (SecurityException | IllegalAccessException | InvocationTargetException e) {
                    }
                }

                if (SettingsHelper.shouldSetExtraFreeRepeatedly() && (mExtraFreeDurationMs > 0)) {
                    setExtraFreeKBytesRepeatedly(true, true);
                }
            }

            ActivityManager actMgr =
                    (ActivityManager) CameraApp.sInstance.getSystemService(
                            Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actMgr.getMemoryInfo(memInfo);
            long availmem = memInfo.availMem - mLowMemKillSize;

            long threshHoldPressure = memInfo.threshold;
            int requestToFreeUp;
            boolean isMemPressureExpected;
            // When available memory is at or above the threshold, nothing is requested and
            // pressure is recorded as not expected.
            if (availmem < threshHoldPressure) {
                isMemPressureExpected = true;
                requestToFreeUp = (int) ((threshHoldPressure - availmem) / 1000);
            } else {
                isMemPressureExpected = false;
                requestToFreeUp = 0;
            }
            if (Util.KPI_DEBUG) Log.d("MotoCamera",
                        "checkForMemoryPressure: availMem=" + memInfo.availMem
                                + " threshold=" + memInfo.threshold
                                + " pressure expected=" + isMemPressureExpected
                                + " requestToFreeUp (kb) =" + requestToFreeUp);
            AnalyticsHelper analyticsHelper =
                    CameraApp.sInstance.getAnalytics();
            SynchronizedBundle sessionValues = analyticsHelper.mSessionValues;
            // RAM values are recorded only once per cold start
            if (!sessionValues.getBoolean((String) CameraReadyEvent.ISCOLDSTART.owner)
                    || !sessionValues.containsKey((String) CameraReadyEvent.RAMPSREXP.owner)) {
                sessionValues.putBoolean((String) CameraReadyEvent.RAMPSREXP.owner, isMemPressureExpected);
                // Recorded in MiB: 600000000 / 1048576 gives 572.
                sessionValues.putInt((int) (memInfo.availMem / 1048576L), (String) CameraReadyEvent.RAMAVL.mName);
                sessionValues.putInt((int) (memInfo.threshold / 1048576L), (String) CameraReadyEvent.RAMTHRS.mName);
            }
            // Published on the app object whether or not any reclaim follows.
            CameraApp.sInstance.mIsMemPressureExpected = isMemPressureExpected;
            if (requestToFreeUp > 0) {
                ArrayList<String> packages = new ArrayList<>(1);
                packages.add("com.motorola.camera3.content.ai");
                Method setReserveFreeKbytesWhitelist = am.mSetReserveFreeKbytesWhitelist;
                int whitelistResult;
                if (setReserveFreeKbytesWhitelist != null) {
                    try {
                        setReserveFreeKbytesWhitelist.invoke(activityManager, requestToFreeUp, packages);
                        whitelistResult = 0;
                    } catch (SecurityException | IllegalAccessException | InvocationTargetException e) {
                        whitelistResult = -1;
                    }
                } else {
                    whitelistResult = -1;
                }
                // Fallback chain: reserve with the allow-listed package, then reserve without an
                // allow list, and only when both fail or are missing, kill all background
                // processes.
                if (whitelistResult < 0) {
                    Method setReserveFreeKbytes = am.mSetReserveFreeKbytes;
                    if (setReserveFreeKbytes != null) {
                        try {
                            setReserveFreeKbytes.invoke(activityManager, requestToFreeUp);
                            reserveFreeResult = 0;
                        } catch (SecurityException | IllegalAccessException | InvocationTargetException e) {
                        }
                    }
                    if (reserveFreeResult < 0) {
                        if (Util.KPI_DEBUG)
                            Log.d("MotoCamera", "use killAllBackgroundProcesses instead");
                        Method killAllBackgroundProcesses = am.mKillAllBackgroundProcesses;
                        if (killAllBackgroundProcesses != null) {
                            try {
                                killAllBackgroundProcesses.invoke(activityManager);
                            } catch (SecurityException | IllegalAccessException | InvocationTargetException e) {
                            }
                        }
                    }
                }
            }
        }
    }
}
