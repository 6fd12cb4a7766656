/*
 * Decides per feature whether this device supports it, reading a JSON asset keyed by device name
 * with RAM size. It keeps the boolean that matches the device's CMS stage. The constructor does
 * all loading, and supports() only reads the resulting map. Any feature without a loaded value
 * counts as supported. The static block fixes the two PIP flags from the shared instance when the
 * class loads.
 */
package com.motorola.camera;

import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.settings.SettingsManager;

import java.util.EnumMap;

import kotlin.collections.ArraysKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CMSConfigs {
    /**
     * A device's "stage" string must match one of these exactly; its index picks the entry from
     * each feature's per-stage array, so "CMS2.0" selects index 2.
     */
    public static final String[] CMS_VERSIONS = new String[]{"CMS1.0", "CMS1.5", "CMS2.0", "CMS3.0"};
    public static final boolean SUPPORT_PIP_PHOTO;
    public static final boolean SUPPORT_PIP_VIDEO;
    /**
     * Only features that have a key in the device's JSON entry get a value here.
     */
    public final EnumMap<CMSConfigs.Feature, Boolean> mFeatureMap = new EnumMap<>(CMSConfigs.Feature.class);
    public int mStageIndex = -1;
    public final CMSConfigs.Feature[] features = CMSConfigs.Feature.values();
    public String mDevice;
    public String mCountry;
    // Set once a device config with a known CMS stage was loaded; until then every feature counts as supported.
    public boolean mInvalid;

    static {
        // Reading INSTANCE makes the loader class build the shared config first, so the PIP
        // constants reflect whatever the constructor loaded.
        CMSConfigs configs = CMSConfigs$Companion$LazyLoader.INSTANCE;
        SUPPORT_PIP_PHOTO = configs.supports(CMSConfigs.Feature.PIP_PHOTO);
        SUPPORT_PIP_VIDEO = configs.supports(CMSConfigs.Feature.PIP_VIDEO);
        configs.supports(CMSConfigs.Feature.VIDEO_BOKEH);
        configs.supports(CMSConfigs.Feature.VIDEO_MIRROR);
    }

    public CMSConfigs() {
        try {
            CameraApp app = CameraApp.sInstance;
            // Loading happens only when CMS support is compiled in, the setting is on, and the app
            // instance exists; otherwise the map stays empty.
            if (FeaturesUtil.SUPPORT_CMS_ENABLE) {
                Object enabled = SettingsManager.get(SettingsManager.CMS_ENABLE).mValue;
                if ((Boolean) enabled && app != null) {
                    long startTime = SystemClock.elapsedRealtime();
                    // mCountry is still null in a fresh instance, so this block runs once per
                    // construction.
                    if (mCountry == null) {
                        int totalRAMMiB = com.motorola.camera.shared.Util.getTotalRAMMiB(app);
                        String strippedDevice = com.motorola.camera.shared.Util.stripVariant(com.motorola.camera.shared.Util.getDevice());
                        // RAM is rounded up to whole GiB: 3900 MiB gives (3900+1023)/1024 = 4, and
                        // 4096 MiB also gives 4.
                        mDevice = com.motorola.camera.shared.Util.getDeviceNameWithRAM((totalRAMMiB + 1023) / 1024, strippedDevice);
                        mCountry = CountryDetector.getCountryIso(app);
                        String configDevice = com.motorola.camera.shared.Util.stripVariant(com.motorola.camera.shared.Util.getDevice());
                        // Low devices use an asset named with the RAM-qualified name, and other
                        // devices use the stripped device name; the device entry itself is always
                        // looked up by the RAM-qualified name.
                        JSONObject json = JsonConfig.getAssetConfig(app,
                                "cms_config_" + (Util.LOW_DEVICES.contains(mDevice) ? mDevice : configDevice));
                        JSONObject deviceConfig = null;
                        try {
                            // A missing device key is swallowed here, leaving deviceConfig null so
                            // nothing is loaded.
                            deviceConfig = json.getJSONObject(mDevice);
                        } catch (JSONException e) {
                        }
                        // A missing "stage" key throws JSONException, which the outer handler
                        // rethrows; an unknown stage leaves mStageIndex at -1 and loads nothing.
                        if (deviceConfig != null && (mStageIndex = ArraysKt.indexOf(CMS_VERSIONS,
                                deviceConfig.getString("stage"))) >= 0) {
                            mInvalid = true;
                            for (CMSConfigs.Feature feature : features) {
                                if (deviceConfig.has(feature.name())) {
                                    JSONArray stages = deviceConfig.getJSONArray(feature.name());
                                    int length = stages.length();
                                    boolean[] values = new boolean[length];
                                    int i = 0;
                                    while (i < length) {
                                        try {
                                            // Entries that optBoolean cannot read as a boolean
                                            // come back false.
                                            values[i] = stages.optBoolean(i);
                                            i++;
                                            continue;
                                        } catch (NumberFormatException e) {
                                            Log.w("CMSConfigs", "Warning: failed to obtain boolean feature");
                                        }
                                        break;
                                    }
                                    // The array must reach the device's stage index. For stage
                                    // "CMS1.5", the array [true,false,true] yields false.
                                    mFeatureMap.put(feature, values[mStageIndex]);
                                }
                            }
                        }
                        if (Util.KPI_DEBUG) {
                            Log.d("CMSConfigs",
                                    "refreshCMSConfigList dur:" + (SystemClock.elapsedRealtime() - startTime));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // JSON errors leave the constructor unchecked, so loading the shared instance fails
            // with them.
            throw rethrow(e);
        }
    }

    public final boolean supports(CMSConfigs.Feature feature) {
        if (!this.mInvalid || !this.mFeatureMap.containsKey(feature)) {
            return true;
        }
        return this.mFeatureMap.get(feature);
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

/**
 * Constant names double as JSON keys in each device entry, so renaming one breaks its lookup.
 */
public enum Feature {
    PIP_PHOTO,
    PIP_VIDEO,
    VIDEO_BOKEH,
    VIDEO_MIRROR
}
}
