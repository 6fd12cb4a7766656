/*
 * Base activity for camera screens that fixes the configuration its context is built from and
 * wraps the lifecycle. Before any resources load, attachBaseContext clamps font scale and swaps in
 * a fixed display density, adjusting the width in dp to match. onResume may postpone the subclass
 * hook onResumeTasks while the keyguard is locked. onPause runs onPauseTasks only if that hook
 * actually ran, and both methods share mMainHandler and mSkippedFirstOnResume.
 */
package com.motorola.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;

import androidx.fragment.app.FragmentActivity;

import com.motorola.camera.utility.KeyguardHelper;
import com.motorola.camera3.R;

import motorola.wrap.android.view.WindowManager_wrap;

public abstract class ActivityBase extends FragmentActivity {
    protected static final String TAG = "ActivityBase";
    public Handler mMainHandler;
    /**
     * Runs the deferred resume work, clearing the flag first so the next onPause calls
     * onPauseTasks.
     */
    public final Runnable mOnResumeTasks = new Runnable() {
        @Override
        public final void run() {
            ActivityBase.this.mSkippedFirstOnResume = false;
            ActivityBase.this.onResumeTasks();
        }
    };
    /**
     * Set from the moment onResumeTasks is deferred until it runs or a later onResume runs it
     * directly; onPause leaves it set.
     */
    public boolean mSkippedFirstOnResume = false;

    /**
     * Prefers the context's own display and falls back to the window manager's default display for
     * an activity; with neither available it logs a stack trace and returns 0.
     */
    public static int getDisplayId(Context context) {
        Display display = context.getDisplay();
        if (display == null && (context instanceof Activity)) {
            display = ((Activity) context).getWindowManager().getDefaultDisplay();
        }
        if (display != null) {
            return display.getDisplayId();
        }
        Log.e(TAG, "Unable to find display. Called too soon?", new Throwable());
        return 0;
    }

    @Override
    public final void attachBaseContext(Context base) {
        // Fields left unset in a new Configuration keep the base values, so only those set by
        // configureBaseContextOverride change.
        Configuration override = new Configuration();
        configureBaseContextOverride(base, override);
        super.attachBaseContext(base.createConfigurationContext(override));
    }

    public void configureBaseContextOverride(Context base, Configuration override) {
        int initialDisplayDensity;
        Configuration config = base.getResources().getConfiguration();
        // Font scale is clamped to 1.0 through 1.2, so 0.85 becomes 1.0 and 1.3 becomes 1.2; a
        // value in range is left unset and the system's value stays.
        if (config.fontScale < 1.0f) {
            override.fontScale = 1.0f;
        } else if (config.fontScale > 1.2f) {
            override.fontScale = 1.2f;
        }
        AppFeatures featuresLoader = AppFeatures.LazyLoader.INSTANCE;
        if (featuresLoader.supports(AppFeatures.Feature.GAO_DING)) {
            // Set true when the two string resources differ in the current locale.
            FeaturesUtil.SUPPORT_GAO_DING_NAME = !String.valueOf(base.getResources().getText(R.string.setting_mode_portrait_lens)).equals(String.valueOf(base.getResources().getText(R.string.setting_mode_portrait)));
        }
        try {
            if (Util.isAtLeastBuildVersion(34)) {
                // Use the system's density for the current display resolution when it matches the first listed size
                int res_sw_dp_array_id = Resources.getSystem().getIdentifier("zz_moto_display_resolution_sizes", "array", "android");
                int[] sw_dps = res_sw_dp_array_id == 0 ? null : Resources.getSystem().getIntArray(res_sw_dp_array_id);
                // Only the first entry of each system array is used, and only when the current
                // pixel width equals that first size.
                if (sw_dps != null && sw_dps.length > 0 && Resources.getSystem().getDisplayMetrics().widthPixels == sw_dps[0]) {
                    int res_density_dp_array_id = Resources.getSystem().getIdentifier("zz_moto_display_resolution_densities", "array", "android");
                    int[] densities = res_density_dp_array_id != 0 ? Resources.getSystem().getIntArray(res_density_dp_array_id) : null;
                    if (densities != null && densities.length > 0) {
                        int density = densities[0];
                        override.densityDpi = density;
                        // Keeps the same pixel width: 400 dp at 480 dpi is 1200 px, which at 420
                        // dpi is 192000 / 420 = 457 dp after integer division.
                        override.screenWidthDp = (config.densityDpi * config.screenWidthDp) / density;
                        // Returning here skips the initial-density path below.
                        return;
                    }
                }
            }
            // Otherwise the density comes from display 0's initial density, or 420 if that call
            // throws.
            initialDisplayDensity = WindowManager_wrap.getInitialDisplayDensity(0);
        } catch (RemoteException e) {
            Log.d(TAG, "getDefaultDisplayDensity:" + e);
            initialDisplayDensity = 420;
        }
        override.densityDpi = initialDisplayDensity;
        override.screenWidthDp = (config.densityDpi * config.screenWidthDp) / initialDisplayDensity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void finish() {
        if (Util.STABILITY_DEBUG) {
            Log.d(TAG, this + "  finish");
        }
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onPause and onResume use this handler, so a subclass must call super.onCreate before
        // those run.
        this.mMainHandler = new Handler(getMainLooper());
        if (Util.STABILITY_DEBUG) {
            Log.d(TAG, this + " onCreate");
        }
    }

    @Override
    public void onDestroy() {
        if (Util.STABILITY_DEBUG) {
            Log.d(TAG, this + " onDestroy");
        }
        super.onDestroy();
    }

    @Override
    public final void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onPause() {
        // Cancels a pending deferred resume; if it never ran, the flag is still set and
        // onPauseTasks is skipped, so pause work only follows resume work that happened.
        this.mMainHandler.removeCallbacks(this.mOnResumeTasks);
        if (!this.mSkippedFirstOnResume) {
            onPauseTasks();
        }
        super.onPause();
        if (Util.STABILITY_DEBUG) {
            Log.d(TAG, this + "   onPause");
        }
    }

    public void onPauseTasks() {
    }

    @Override
    public void onResume() {
        // Drops any earlier posted deferral so onResumeTasks cannot run twice.
        this.mMainHandler.removeCallbacks(this.mOnResumeTasks);
        if (KeyguardHelper.isKeyguardLocked() && !this.mSkippedFirstOnResume) {
            // Defer the resume work briefly while the keyguard is showing
            this.mSkippedFirstOnResume = true;
            // A secure keyguard gets the longer delay, 30 ms instead of 15 ms. A resume that
            // follows a cancelled deferral is not deferred again, because the flag set above sends
            // it straight to onResumeTasks.
            this.mMainHandler.postDelayed(this.mOnResumeTasks, KeyguardHelper.isKeyguardSecure() ? 30L : 15L);
        } else {
            this.mSkippedFirstOnResume = false;
            onResumeTasks();
        }
        super.onResume();
        if (Util.STABILITY_DEBUG) {
            Log.d(TAG, this + "   onResume");
        }
    }

    public void onResumeTasks() {
    }

    @Override
    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        super.onTopResumedActivityChanged(isTopResumedActivity);
    }

    @Override
    public void onStop() {
        if (Util.STABILITY_DEBUG) {
            Log.d(TAG, this + "  onStop");
        }
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Util.STABILITY_DEBUG) {
            Log.d(TAG, this + "  onStart");
        }
    }

    @Override
    public final String toString() {
        // Class name plus identity hash, as printed in the debug lifecycle logs.
        return "{" + getClass().getSimpleName() + ":" + hashCode() + "}";
    }
}
