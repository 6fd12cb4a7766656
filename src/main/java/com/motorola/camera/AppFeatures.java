package com.motorola.camera;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.camera.settings.SettingsHelper;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feature flags for this device, loaded once from a JSON asset named after the device (or "sample"
 * for the sample build). Each entry lands in exactly one of three places: the value map, the array
 * map, or the supported set.
 */
public final class AppFeatures {
    /**
     * Holds only features that have neither "value" nor "array" and pass every region and variant
     * filter.
     */
    public final EnumSet mSupportedFeatureSet = EnumSet.noneOf(AppFeatures$Feature.class);
    public final HashMap mValueFeatureMap;
    public final HashMap mArrayFeatureMap;
    public String mDevice;
    public String mCountry;

    /**
     * Loads the features straight away, so the first call to getInstance does the asset read. If
     * CameraApp.sInstance is still null, nothing loads and every lookup returns its default.
     */
    public AppFeatures() {
        EnumMap<AppFeatures$Feature, Integer> integerFeatureMap = new EnumMap<>(AppFeatures$Feature.class);
        this.mArrayFeatureMap = new HashMap<>();
        this.mValueFeatureMap = new HashMap<>();
        refreshFeatureList(CameraApp.sInstance);
    }

    /**
     * Returns whatever getMultiValue stored, either an Integer or a Float. Callers should not
     * assume which type they get.
     */
    public final Object getValue(AppFeatures$Feature feature, Number defaultValue) {
        try {
            Object value = mValueFeatureMap.get(feature);
            return (value != null) ? value : defaultValue;
        } catch (ClassCastException e) {
            Log.w("AppFeatures", "getValue: value cannot be cast accordingly", e);
            return defaultValue;
        }
    }

    /**
     * Tries int first, so "3" gives an Integer and "3.5" gives a Float. A missing or unparseable
     * "value" gives -100, which callers see as a real value, not as absent.
     */
    public static Number getMultiValue(JSONObject range) {
        if (range.has("value")) {
            try {
                String str = range.getString("value");
                try {
                    int intVal = Integer.parseInt(str);
                    return Integer.valueOf(intVal);
                } catch (NumberFormatException ignored) {
                    // Failover to parse as a float.
                    try {
                        float floatVal = Float.parseFloat(str);
                        return Float.valueOf(floatVal);
                    } catch (NumberFormatException ignored2) {
                        // Nothing to do here.  Failover to return default
                    }
                }
            } catch (JSONException ignored3) {
                Log.w("AppFeatures", "get values not formatted correctly");
            }
        }
        final int defaultVal = -100;
        return defaultVal;
    }

    public final JSONArray getArray(AppFeatures$Feature feature) {
        return (JSONArray) mArrayFeatureMap.get(feature);
    }

    /**
     * Runs the whole load only while mCountry is null. Once a country has been detected (even an
     * empty one), later calls do nothing. The supported set and value map are cleared before
     * reloading, but the array map is not.
     */
    public final void refreshFeatureList(Context context) {
        if (context == null) {
            return;
        }

        final String fileName;

        long startStamp = SystemClock.elapsedRealtime();
        if (mCountry == null) {
            int ramMB = com.motorola.camera.shared.Util.getTotalRAMMiB(context);
            // Rounds RAM up to whole GiB, so 3900 MiB becomes 4 and 4097 becomes 5.
            mDevice = com.motorola.camera.shared.Util.getDeviceNameWithRAM((ramMB + 1023) / 1024,
                    com.motorola.camera.shared.Util.stripVariant(com.motorola.camera.shared.Util.getDevice()));
            mCountry = CountryDetector.getCountryIso(context);
            String curDevice = com.motorola.camera.shared.Util.getDevice();
            String assetName = com.motorola.camera.shared.Util.stripVariant(curDevice);
            // Low-RAM devices have their own asset keyed by the RAM-qualified name. The
            // sample-build check comes after, so it overrides this.
            if (Util.LOW_DEVICES.contains(mDevice)) {
                assetName = mDevice;
            }
            if (Util.isSampleApk(context)) {
                assetName = "sample";
            }
            // This device keeps its full, unstripped name in the asset file name.
            if ("cancunf_taipei".equals(curDevice)) {
                fileName = "app_feature_" + curDevice;
            } else {
                fileName = "app_feature_" + assetName;
            }
            JSONObject config = JsonConfig.getAssetConfig(context, fileName);

            // If there is no "fs" array, the empty default leaves every feature unsupported.
            JSONArray supportedFeatures = new JSONArray();
            try {
                supportedFeatures = config.getJSONArray("fs");
            } catch (JSONException ignored) {
                // Nothing to do here.  Failover to return default;
            }

            mSupportedFeatureSet.clear();
            mValueFeatureMap.clear();
            AppFeatures$Feature feature = null;
            for (int i = 0; i < supportedFeatures.length(); i++) {
                try {
                    JSONObject features = supportedFeatures.getJSONObject(i);
                    // A name not in AppFeatures$Feature throws IllegalArgumentException. That
                    // entry is skipped silently and the loop goes on.
                    feature = AppFeatures$Feature.valueOf(features.getString("f"));

                    // Value and array entries skip the region and variant filters entirely; only
                    // plain flags are filtered.
                    if (features.has("value")) {
                        mValueFeatureMap.put(
                                feature,
                                getMultiValue(features));
                    } else if (features.has("array")) {
                        JSONArray array;
                        try {
                            array = features.getJSONArray("array");
                        } catch (JSONException e) {
                            Log.w("AppFeatures", "array field improperly formatted");
                            array = null;
                        }
                        mArrayFeatureMap.put(
                                feature,
                                array);
                    } else if (supportsRegion("region", features)
                            && supportsRegion("exclude-region", features)
                            && supportsVariant(features, true)
                            && supportsVariant(features, false)) {
                        mSupportedFeatureSet.add(feature);
                    }
                } catch (JSONException | IllegalArgumentException e) {
                }
            }
            if (Util.KPI_DEBUG) {
                Log.d("AppFeatures", "refreshFeatureList dur:" + (SystemClock.elapsedRealtime() - startStamp));
            }
        }
    }

    @Override
    public final String toString() {
        return "mSupportedFeatureSet = " + String.valueOf(this.mSupportedFeatureSet)
                + "mValueFeatureMap = " + Arrays.toString(this.mValueFeatureMap.keySet().toArray());
    }

    public static AppFeatures getInstance() {
        return AppFeatures$LazyLoader.INSTANCE;
    }

    public final boolean supports(AppFeatures$Feature feature) {
        return mSupportedFeatureSet.contains(feature);
    }

    /**
     * For "region", passes only if the country is listed; for "exclude-region", passes only if it
     * is not. An unknown country or a malformed field fails the include filter and passes the
     * exclude filter.
     */
    public final boolean supportsRegion(String type, JSONObject features) {
        boolean isAdd = "region".equals(type);

        if (!features.has(type)) {
            return true; // No filters to apply
        }

        if (TextUtils.isEmpty(mCountry)) {
            return !isAdd;
        }

        try {
            String regions[] = features.getString(type).split(",");
            // Matching is exact and case-sensitive, with no trimming, so "US, IN" does not match
            // "IN".
            boolean containsRegion = Arrays.asList(regions).contains(mCountry);

            if (isAdd != containsRegion) {
                return false;
            }
        } catch (JSONException ignored) {
            Log.w("AppFeatures", "region not formatted correctly");
            return !isAdd;
        }

        return true;
    }

    /**
     * isAdd true checks "variant", where any listed build variant must match. isAdd false checks
     * "exclude-variant", where none may match.
     */
    public static boolean supportsVariant(JSONObject features, boolean isAdd) {
        String type = isAdd ? "variant" : "exclude-variant";

        if (!features.has(type)) {
            return true; // No filters to apply
        }

        try {
            String values[] = features.getString(type).split(",");
            boolean containsVariant = false;
            for (String value : values) {
                containsVariant |= SettingsHelper.isBuildVariant(value);
            }

            if (isAdd != containsVariant) {
                return false;
            }
        } catch (JSONException ignored) {
            Log.w("AppFeatures", "variant or exclude-variant not formatted correctly");
            return !isAdd;
        }

        return true;
    }
}
