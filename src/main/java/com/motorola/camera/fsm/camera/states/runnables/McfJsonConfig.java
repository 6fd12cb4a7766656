/*
 * Supplies MCF with its init configuration. getConfiguration reads the config bytes once for the
 * device platform and caches them in mConfig, and getPlatform lazily caches the device name. Both
 * methods are synchronized on the instance, so concurrent first calls read only once.
 * getConfiguration calls getPlatform while holding the same lock, which works because Java
 * monitors are reentrant. A read failure becomes an IllegalArgumentException and leaves mConfig
 * null, so a later call reads again.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.shared.DeviceProperties;
import com.motorola.camera.shared.McfUtil;

import java.io.IOException;

import kotlin.UnsignedKt;

import org.json.JSONException;

public final class McfJsonConfig implements Mcf.InitConfigHolder {
    public byte[] mConfig;
    public String mPlatform;
    public byte[] mTuningConfig;

    public final synchronized byte[] getConfiguration() {
        byte[] config = this.mConfig;
        if (config != null) {
            return config;
        }
        // On test builds, the override flag is set when either the tag is loggable at level 3
        // (DEBUG) or the MCF_OVERRIDE property equals 1.
        boolean testBuild = Util.TEST_BUILD;
        boolean overrideConfig = false;
        if (testBuild) {
            boolean isLoggable = Log.isLoggable("mcf.override.config", 3);
            if (DeviceProperties.getInt(DeviceProperties.DEV_PROP_INT.MCF_OVERRIDE) == 1) {
                overrideConfig = true;
            }
            overrideConfig |= isLoggable;
            Log.d("McfJsonConfig", "MCF_OVERRIDE_CONFIG:" + overrideConfig);
        }
        try {
            // The config reader throws these checked exceptions without declaring them.
            if (false) {
                throw (IOException) null;
            }
            if (false) {
                throw (JSONException) null;
            }
            long elapsedRealtime = SystemClock.elapsedRealtime();
            byte[] readMcfConfig =
                    McfUtil.readMcfConfig(CameraApp.sInstance, getPlatform(), overrideConfig);
            // The cache is assigned only after a successful read, so a thrown exception caches
            // nothing.
            this.mConfig = readMcfConfig;
            boolean kpiDebug = Util.KPI_DEBUG;
            if (kpiDebug) {
                Log.d("McfJsonConfig", "readMcfConfig dur:" + (SystemClock.elapsedRealtime() - elapsedRealtime));
            }
            return readMcfConfig;
        } catch (IOException | JSONException e) {
            throw new IllegalArgumentException("MCF configuration is invalid", e);
        }
    }

    public final synchronized String getPlatform() {
        if (this.mPlatform == null) {
            boolean userdebugBuild = Util.USERDEBUG_BUILD;
            this.mPlatform = com.motorola.camera.shared.Util.getDevice();
        }
        return this.mPlatform;
    }
}
