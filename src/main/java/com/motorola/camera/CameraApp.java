/*
 * Process-wide application object. onCreate publishes the instance through sInstance, resets
 * counters, does per-process start-up work, and then opens mAppInitializedCond, which
 * waitForInstance blocks on from other threads. ActivityTracker, registered in onCreate, keeps
 * mActivityWindows, mLatestWindow and the start/resume counts current, and getCameraActivityWindow
 * and isLatestActivityWindow read them back. Analytics, the Jms interface, the gesture-navigation
 * setting and the monkey flag are set up lazily under the shared mLock. A main-looper Handler lets
 * any thread post work to the UI thread.
 */
package com.motorola.camera;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import androidx.work.Configuration;

import com.motorola.camera.CameraKpiRecorder;
import com.google.android.material.color.DynamicColors;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.motorola.camera.analytics.AnalyticsHelper;
import com.motorola.camera.background.provider.FileDataContract;
import com.motorola.camera.provider.photos.AutoEnhanceManager;
import com.motorola.camera.service.JmsServiceInterface;
import com.motorola.camera.shared.PackageUtility;
import com.motorola.camera.shared.ai.model.ContentAiProviderHelper;
import com.motorola.camera.ui.IComponentProvider;
import com.motorola.camera.utility.ColdStartHelper;
import com.motorola.camera.utility.DisplayMetricsHelper;
import com.motorola.camera.utility.ForegroundRunner;
import com.motorola.camera.utility.KeyguardHelper;
import com.motorola.camera3.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;


public class CameraApp extends Application implements Configuration.Provider {
    /**
     * Taken when the class is initialised, before onCreate; onCreate uses it as the start point of
     * the cold-start KPI and the init log.
     */
    public static final long mColdTime = SystemClock.elapsedRealtime();
    /**
     * Assigned in onCreate; the static helpers dereference it directly, so they rely on onCreate
     * having run first.
     */
    public static CameraApp sInstance;
    public AccessibilityManager mAccessibilityManager;
    public volatile AnalyticsHelper mAnalytics;
    public HashMap mFeatureProviderMap;
    public boolean mIsActivityOnResume;
    public boolean mIsActivityOnTop;
    public boolean mIsActivityVisible;
    public boolean mIsColdStart;
    public boolean mIsMemPressureExpected;
    public boolean mIsPreviewLimited;
    public volatile JmsServiceInterface mJmsServiceInterface;
    public boolean mSecure;
    public Toast mToast;
    /**
     * Cached result of ActivityManager.isUserAMonkey; null means not yet queried, and
     * ActivityTracker resets it to null before each activity start.
     */
    public Boolean mUserMonkey;
    public PreviewSize mViewSize;
    public static final List LOCALES_RTL = List.of("ar", "fa", "iw", "ur");
    public Point mRawSize = new Point();
    public Point mDisplaySize = new Point();
    public int mDisplayRotation = 0;
    public Rect mPreviewRect = new Rect();
    /**
     * Created in onCreate before the lifecycle callbacks are registered; maps an observed
     * activity's simple class name to its Window.
     */
    public HashMap mActivityWindows = null;
    public String mLatestWindow = null;
    /**
     * Counts of started and resumed observed activities, kept by ActivityTracker and clamped at
     * zero when decremented.
     */
    public int mStartRefCount = 0;
    public int mResumeRefCount = 0;
    public int mActivityRequestCode = 3;
    public int mActivityResultCode = -1;
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    public int mNotchScreenUnuseHeight = 0;
    public boolean mGestureNavEnable = false;
    /**
     * Volatile so the unsynchronised first check in isGestureNavigateEnabled sees a completed
     * initialisation.
     */
    public volatile boolean mGestureNavInit = false;
    public boolean mDesktopMode = false;
    /**
     * Opened at the end of onCreate; waitForInstance blocks on it for up to 3000 ms.
     */
    public final ConditionVariable mAppInitializedCond = new ConditionVariable();
    public int mTrimMemoryLevel;
    /**
     * Guards the lazy creation of mAnalytics and mJmsServiceInterface, the gesture-navigation
     * lookup, and mUserMonkey.
     */
    public final Object mLock = new Object();
    public CameraKpiRecorder mCameraKpi = null;

    public CameraApp() {
        this.mTrimMemoryLevel = -1;
    }

    public static void checkMultiWindow(Activity activity) {
        Point point = DisplayMetricsHelper.mMainDisplaySize;
        // mDesktopMode is refreshed from bit 64 of the display flags on every call.
        sInstance.mDesktopMode = (activity.getDisplay().getFlags() & 64) != 0;
        // Multi-window outside desktop mode is handled by keyguard state: when unlocked it shows a
        // toast and finishes the task, when locked but not secure it recreates the activity, and
        // when locked and secure it leaves the activity as it is.
        if (activity.isInMultiWindowMode() && !sInstance.mDesktopMode) {
            if (!KeyguardHelper.isKeyguardLocked()) {
                CameraApp cameraApp2 = sInstance;
                cameraApp2.showToast(R.string.dialog_multiWindow_not_supported, 1);
                activity.finishAndRemoveTask();
            } else if (KeyguardHelper.isKeyguardSecure()) {
            } else {
                activity.recreate();
            }
        }
    }

    public static SharedPreferences getCachePreferences() {
        CameraApp cameraApp = sInstance;
        return cameraApp.getSharedPreferences("com.motorola.camera_preferences.cache", 0);
    }

    public static CameraApp getInstance() {
        return sInstance;
    }

    public static SharedPreferences getPreferences() {
        return sInstance.getSharedPreferences("com.motorola.camera_preferences", 0);
    }

    public static boolean isObservedActivity(String activityName) {
        return activityName.equals("Camera") || activityName.equals("SecureCamera") || activityName.equals("CliCameraActivity");
    }

    public static boolean waitForInstance() {
        // Polls sInstance: each failed check sleeps 600 ms, and retries counts 5, 4, 3, 2, 1
        // before the check at 0 breaks out, so at most five sleeps (3000 ms) happen; an interrupt
        // returns false at once.
        int retries = 5;
        CameraApp cameraApp;
        while (true) {
            cameraApp = sInstance;
            if (cameraApp != null) {
                break;
            }
            int retriesLeft = retries - 1;
            if (retries <= 0) {
                break;
            }
            try {
                Log.w("CameraApp", "The Camera app has not been initialized, waiting: " + retriesLeft);
                Thread.sleep(600L);
                retries = retriesLeft;
            } catch (InterruptedException e) {
                return false;
            }
        }
        if (cameraApp == null) {
            Log.e("CameraApp", "The Camera app has not been initialized yet!");
            return false;
        }
        // Having the instance is not enough: this also waits up to 3000 ms for onCreate to finish
        // and returns false on timeout.
        return cameraApp.mAppInitializedCond.block(3000L);
    }

    public final AnalyticsHelper getAnalytics() {
        // Double-checked locking; the volatile field makes another thread see a fully constructed
        // helper.
        if (this.mAnalytics == null) {
            synchronized (this.mLock) {
                if (this.mAnalytics == null) {
                    this.mAnalytics = new AnalyticsHelper();
                }
            }
        }
        return this.mAnalytics;
    }

    public final Window getCameraActivityWindow() {
        HashMap hashMap = this.mActivityWindows;
        Window window = null;
        // Lookup order is the latest recorded name, then Camera, SecureCamera and
        // CliCameraActivity; e.g. after a destroy clears mLatestWindow, a Camera window still in
        // the map is returned.
        if (hashMap == null || hashMap.isEmpty()) {
            return null;
        }
        if (!TextUtils.isEmpty(this.mLatestWindow)) {
            window = (Window) this.mActivityWindows.get(this.mLatestWindow);
        }
        if (window == null) {
            window = (Window) this.mActivityWindows.get("Camera");
        }
        if (window == null) {
            Window window2 = (Window) this.mActivityWindows.get("SecureCamera");
            return window2 != null ? window2 : (Window) this.mActivityWindows.get("CliCameraActivity");
        }
        return window;
    }

    public final CameraKpiRecorder getCameraKpi() {
        // Created on first use with argument 16 and then kept; unlike the other lazy getters, this
        // one takes no lock.
        if (this.mCameraKpi == null) {
            this.mCameraKpi = new CameraKpiRecorder(16);
        }
        return this.mCameraKpi;
    }

    // Instantiates the ComponentProvider of every installed "feature_" module once and caches them.
    public final Map getFeatureComponentProviders() {
        // Built once and cached. A module named feature_xyz is stored under the key xyz, with an
        // instance of the ComponentProvider class in the xyz subpackage. A missing class is logged
        // and skipped, while access or instantiation errors escape as RuntimeException before the
        // cache is set, so the next call scans again.
        HashMap hashMap = this.mFeatureProviderMap;
        if (hashMap != null) {
            return hashMap;
        }
        HashMap hashMap2 = new HashMap();
        for (String str : (Set<String>) SplitInstallManagerFactory.create(getApplicationContext()).getInstalledModules()) {
            if (str.startsWith("feature_")) {
                try {
                    String replaceFirst = str.replaceFirst("feature_", "");
                    hashMap2.put(replaceFirst, (IComponentProvider) Class.forName("com.motorola.camera." + replaceFirst + ".ComponentProvider").newInstance());
                } catch (ClassNotFoundException e) {
                    Log.e("CameraApp", "class not found", e);
                } catch (IllegalAccessException | InstantiationException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }
        this.mFeatureProviderMap = hashMap2;
        return hashMap2;
    }

    public final JmsServiceInterface getJmsInterface() {
        if (this.mJmsServiceInterface == null) {
            synchronized (this.mLock) {
                if (this.mJmsServiceInterface == null) {
                    this.mJmsServiceInterface = new JmsServiceInterface();
                }
            }
        }
        return this.mJmsServiceInterface;
    }

    public final boolean hasSoftTSB() {
        // A raw size that differs from the usable display size counts as a soft bar; when raw size
        // has a zero side, setScreenParameters stores the display point for both, so this returns
        // false.
        return !this.mRawSize.equals(this.mDisplaySize.x, this.mDisplaySize.y);
    }

    public final boolean isAccessibilityEnabled() {
        if (this.mAccessibilityManager == null) {
            // The manager is fetched once and cached; a true result needs touch exploration as
            // well as accessibility to be on.
            this.mAccessibilityManager = (AccessibilityManager) getSystemService("accessibility");
        }
        AccessibilityManager accessibilityManager = this.mAccessibilityManager;
        return accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled();
    }

    public final boolean isGestureNavigateEnabled() {
        if (!this.mGestureNavInit) {
            synchronized (this.mLock) {
                if (!this.mGestureNavInit) {
                    Resources resources = getResources();
                    // Reads the platform's navigation interaction mode integer; any value above 0
                    // counts as gesture navigation, and a missing resource (identifier 0) leaves
                    // it false. mGestureNavInit is set either way, so the lookup runs once per
                    // process.
                    int identifier = resources.getIdentifier("config_navBarInteractionMode", "integer", "android");
                    if (identifier > 0) {
                        this.mGestureNavEnable = resources.getInteger(identifier) > 0;
                    }
                    this.mGestureNavInit = true;
                }
            }
        }
        return this.mGestureNavEnable;
    }

    public final boolean isLatestActivityWindow(Activity activity) {
        // Compares Window identity, so this is true only when the activity's own window is the one
        // stored under mLatestWindow.
        return isObservedActivity(activity.getClass().getSimpleName()) && this.mActivityWindows.get(this.mLatestWindow) == activity.getWindow();
    }

    public final boolean isRtlLayout() {
        return getResources().getConfiguration().getLayoutDirection() == 1;
    }

    public final boolean isTalkbackLayoutEnabled() {
        // The Util.AUTO_TEST flag turns the talkback layout on whatever the accessibility state.
        return Util.AUTO_TEST || isAccessibilityEnabled();
    }

    public final boolean isUserAMonkey() {
        boolean userMonkey;
        synchronized (this.mLock) {
            if (this.mUserMonkey == null) {
                this.mUserMonkey = Boolean.valueOf(ActivityManager.isUserAMonkey());
            }
            userMonkey = this.mUserMonkey.booleanValue();
        }
        return userMonkey;
    }

    @Override // android.app.Application
    public final void onCreate() {
        super.onCreate();
        // KPI start: logs the milliseconds from class initialisation to here, e.g. mColdTime 1000
        // and now 1250 logs 250.
        if (Util.KPI) {
            CameraKpiRecorder cameraKpi = getCameraKpi();
            ((HashMap) cameraKpi.prefix).put(CameraKpi.KPI.TOTAL_COLD_O, mColdTime);
            String processName = getProcessName();
            long elapsedRealtime = SystemClock.elapsedRealtime();
            long j = mColdTime;
            Log.d("CameraApp", String.format("%s %s %s", processName, "App init:", Long.toString(elapsedRealtime - j)));
        }
        List list = com.motorola.camera.shared.Util.INDIA_PROPERTY_CARRIER_VALUES;
        // Published before the rest of start-up, but waitForInstance callers still wait on
        // mAppInitializedCond until the end of this method.
        sInstance = this;
        this.mStartRefCount = 0;
        this.mResumeRefCount = 0;
        this.mTrimMemoryLevel = -1;
        this.mSecure = false;
        this.mIsColdStart = true;
        // Process names containing ':' are the app's secondary processes; the main process sets up
        // display metrics, cold start, UI caches and auto-enhance, and the others set up only the
        // AI provider.
        if (TextUtils.indexOf(getProcessName(), ":") == -1) {
            if (!FeaturesUtil.SUPPORT_CLI) {
                DisplayMetricsHelper.updateMainDisplaySize(this);
                ColdStartHelper.onCreate(false, false);
            }
            // UI setup off the main thread: the cached UI values the first activity reads.
            ForegroundRunner.getHandler().post(() -> {
                // Warms the cached values, so the first UI query does not have to do the resource
                // and system-service lookups.
                isGestureNavigateEnabled();
                isAccessibilityEnabled();
            });
            if (FeaturesUtil.SUPPORT_AUTO_ENHANCE) {
                AutoEnhanceManager.checkSupported();
            }
        } else {
            if (FeaturesUtil.SUPPORT_AI) {
                ContentAiProviderHelper.initIfNot(this);
            }
        }
        FileDataContract.isForegroundProcessingEnabled = FeaturesUtil.SUPPORT_BG_SERVICE_SAME_PROCESS;
        // The map must exist before the tracker is registered, because its callbacks write into
        // it.
        this.mActivityWindows = new HashMap();
        registerActivityLifecycleCallbacks(new ActivityTracker(this));
        PackageUtility.sAppContext = getApplicationContext();
        // Opened only after the map, the callbacks and the package context are in place, which
        // releases any waitForInstance callers.
        this.mAppInitializedCond.open();
        DynamicColors.applyToActivitiesIfAvailable(this);
    }

    public final void postDelayed(Runnable runnable, long delayMillis) {
        // All three use the main-looper handler, so posted runnables run on the UI thread;
        // removeCallbacks drops pending posts of that exact runnable.
        this.mHandler.postDelayed(runnable, delayMillis);
    }

    public final void postRunnable(Runnable runnable) {
        this.mHandler.post(runnable);
    }

    public final void removeCallbacks(Runnable runnable) {
        this.mHandler.removeCallbacks(runnable);
    }

    // Starts the activity only when something can handle the intent.
    public final void safeStartActivity(Intent intent) {
        // When nothing resolves the intent, the call is silently dropped instead of failing.
        if (sInstance.getPackageManager().resolveActivity(intent, 131072) != null) {
            super.startActivity(intent);
        }
    }

    public final void setScreenParameters(Point rawSize, Point displaySize, int rotation, boolean cliDisplay) {
        this.mDisplayRotation = rotation;
        boolean overrideRotation = false;
        // Rotation is forced to 2 only for a CLI display in one of two states: state 3 on build
        // 33+ with natural-orientation support, or state 4 on build 34+ without SUPPORT_SMALL_CLI.
        // Neither applies in desktop mode, which forces rotation 0 instead.
        if (cliDisplay) {
            if ((Util.isAtLeastBuildVersion(33) && Util.isCLIState(this, 3) && !sInstance.mDesktopMode && com.motorola.camera.shared.Util.hasNaturalOrientationFeature(this))
                    || (Util.isAtLeastBuildVersion(34) && Util.isCLIState(this, 4) && !FeaturesUtil.SUPPORT_SMALL_CLI && !sInstance.mDesktopMode)) {
                overrideRotation = true;
            }
        }
        if (overrideRotation) {
            this.mDisplayRotation = 2;
        } else if (this.mDesktopMode) {
            this.mDisplayRotation = 0;
        }
        this.mDisplaySize = displaySize;
        // A raw size with a zero side falls back to the display size, e.g. raw 0x0 with display
        // 1080x2400 stores the display point as both sizes.
        if (rawSize.x == 0 || rawSize.y == 0) {
            rawSize = displaySize;
        }
        this.mRawSize = rawSize;
    }

    public final void showToast(int resId, int duration) {
        // One Toast is reused: a later call changes its text and duration and shows it again
        // rather than creating another.
        Toast toast = this.mToast;
        if (toast == null) {
            this.mToast = Toast.makeText(getApplicationContext(), resId, duration);
        } else {
            toast.setText(resId);
            this.mToast.setDuration(duration);
        }
        this.mToast.show();
    }

    /**
     * WorkManager runs in more than one process here (the background job service uses
     * RemoteWorkManager), so the main process is named as its default process.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setDefaultProcessName(getPackageName()).build();
    }
}
