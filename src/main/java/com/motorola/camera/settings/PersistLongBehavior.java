/*
 * Persists settings of several value types in shared preferences, picking the type from classId in
 * every read, write, copy and load. Longs, ints, floats and booleans map to the matching
 * preference types, strings and sizes to strings, string arrays to string sets, and aspect ratios
 * to the string form of their size. performRead and load fall back to the setting's default when
 * nothing is stored. performRead also caches the result in mPersistedValue and pushes it into the
 * setting, which for sizes and aspect ratios happens only when the value is supported.
 * performWrite caches the value and saves it with apply.
 */
package com.motorola.camera.settings;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Size;

import com.motorola.camera.PreviewSize;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Set;

public final class PersistLongBehavior extends PersistBehavior {
    // Value type handled: 0 long, 1 aspect ratio, 2 boolean, 3 float, 4 int,
    // 5 size, 6 string array, anything else string
    public final int classId;

    public PersistLongBehavior(int persistType, int classId) {
        super(persistType);
        this.classId = classId;
    }

    @Override
    public final void copyValue(String keyToPutIn, String keyToCopyFrom,
            SharedPreferences sharedPreferences, SharedPreferences.Editor editor) {
        // Only case 0 has no return of its own: it leaves the switch and reaches the putLong after
        // it. Every other code, including unknown ones through default, returns inside the switch.
        switch (this.classId) {
            default: {
                editor.putString(keyToPutIn,
                        sharedPreferences.getString(keyToCopyFrom, null));
                return;
            }
            case 6: {
                // A missing source set is passed on as null, which removes the target key.
                editor.putStringSet(keyToPutIn,
                        sharedPreferences.getStringSet(keyToCopyFrom, null));
                return;
            }
            case 5: {
                editor.putString(keyToPutIn,
                        sharedPreferences.getString(keyToCopyFrom, null));
                return;
            }
            case 4: {
                // Missing ints, floats and booleans are copied as 0, 0.0f and false rather than
                // left absent.
                editor.putInt(keyToPutIn,
                        sharedPreferences.getInt(keyToCopyFrom, 0));
                return;
            }
            case 3: {
                editor.putFloat(keyToPutIn,
                        sharedPreferences.getFloat(keyToCopyFrom, 0.0f));
                return;
            }
            case 2: {
                editor.putBoolean(keyToPutIn,
                        sharedPreferences.getBoolean(keyToCopyFrom, false));
                return;
            }
            case 1: {
                // Aspect ratios are normally stored as size strings, but getString throws
                // ClassCastException when the entry holds a float, in which case the float is
                // copied instead.
                try {
                    editor.putString(keyToPutIn,
                            sharedPreferences.getString(keyToCopyFrom, null));
                    return;
                } catch (ClassCastException e) {
                    editor.putFloat(keyToPutIn,
                            sharedPreferences.getFloat(keyToCopyFrom, 0.0f));
                }
                return;
            }
            case 0:
        }
        editor.putLong(keyToPutIn,
                sharedPreferences.getLong(keyToCopyFrom, 0));
    }

    @Override
    public final void performRead(Setting setting, CameraType cameraType) {
        switch (this.classId) {
            default: {
                // The setting's default doubles as getString's fallback, so a missing key yields
                // the default.
                String s = (String)setting.mDefaultValue;
                s = getPreferences().getString(this.getKey(setting, cameraType), s);
                this.mPersistedValue = s;
                setting.setValueFromPersist(s, false);
                return;
            }
            case 6: {
                String[] vFArr = (String[])setting.mDefaultValue;
                // A stored set replaces the default. Order is not kept because performWrite stores
                // a HashSet: an array written as b, a, b reads back as the two entries a and b, in
                // any order.
                Set vals = getPreferences().getStringSet(this.getKey(setting, cameraType), null);
                if (vals != null) {
                    vFArr = (String[])vals.toArray(new String[0]);
                }
                this.mPersistedValue = vFArr;
                setting.setValueFromPersist(vFArr, false);
                return;
            }
            case 5: {
                Size s = (Size)setting.mDefaultValue;
                String marshalled = getPreferences().getString(this.getKey(setting, cameraType), null);
                // Size.parseSize reads the WIDTHxHEIGHT text that Size.toString writes in
                // performWrite, for example 1920x1080. An empty or missing string keeps the
                // default.
                if (!(TextUtils.isEmpty(marshalled))) {
                    s = Size.parseSize(marshalled);
                }
                // A size not supported for this camera type is not applied to the setting, yet it
                // is still recorded as the persisted value below.
                if (setting.getSupportedValues(cameraType).contains(s)) {
                    setting.setValueFromPersist(s, false);
                }
                this.mPersistedValue = s;
                return;
            }
            case 4: {
                Integer i = (Integer)setting.mDefaultValue;
                // The boxed default is unboxed as getInt's fallback, so this setting's default
                // must be a non-null Integer. The same holds for the float, boolean and long
                // cases.
                i = getPreferences().getInt(this.getKey(setting, cameraType), i);
                this.mPersistedValue = i;
                setting.setValueFromPersist(i, false);
                return;
            }
            case 3: {
                Float f = (Float)setting.mDefaultValue;
                f = getPreferences().getFloat(this.getKey(setting, cameraType), f);
                this.mPersistedValue = f;
                setting.setValueFromPersist(f, false);
                return;
            }
            case 2: {
                Boolean flag = (Boolean)setting.mDefaultValue;
                flag = getPreferences().getBoolean(this.getKey(setting, cameraType), flag);
                this.mPersistedValue = flag;
                setting.setValueFromPersist(flag, false);
                return;
            }
            case 1: {
                // Goes through load(AspectRatio, ...), which also accepts entries stored as
                // floats, then applies the result only if supported, as with sizes.
                PreviewSize.AspectRatio v = this.load((PreviewSize.AspectRatio)setting.mDefaultValue,
                        cameraType, setting);
                if (setting.getSupportedValues(cameraType).contains(v)) {
                    setting.setValueFromPersist(v, false);
                }
                this.mPersistedValue = v;
                return;
            }
            case 0:
        }
        // Reached only for classId 0, since every other case returns inside the switch.
        Long lVal = (Long)setting.mDefaultValue;
        lVal = getPreferences().getLong(this.getKey(setting, cameraType), (long)lVal);
        this.mPersistedValue = lVal;
        setting.setValueFromPersist(lVal, false);
    }

    @Override
    public final void performWrite(CameraType cameraType, Setting setting, Object value) {
        switch (this.classId) {
            default: {
                String s = (String)value;
                this.mPersistedValue = s;
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so a following read in this process sees the new value.
                SharedPreferences.Editor editor = PersistBehavior.getPreferences().edit();
                editor.putString(this.getKey(setting, cameraType), s);
                editor.apply();
                return;
            }
            case 6: {
                String[] vFArr = (String[])value;
                this.mPersistedValue = vFArr;
                SharedPreferences.Editor editor = PersistBehavior.getPreferences().edit();
                // The array becomes a set, so duplicates and order are lost on the next read.
                editor.putStringSet(this.getKey(setting, cameraType), new HashSet<>(Arrays.asList(vFArr)));
                editor.apply();
                return;
            }
            case 5: {
                Size s = (Size)value;
                this.mPersistedValue = s;
                SharedPreferences.Editor editor = PersistBehavior.getPreferences().edit();
                editor.putString(this.getKey(setting, cameraType), s.toString());
                editor.apply();
                return;
            }
            case 4: {
                Integer i = (Integer)value;
                this.mPersistedValue = i;
                SharedPreferences.Editor editor = PersistBehavior.getPreferences().edit();
                editor.putInt(this.getKey(setting, cameraType), (int)i);
                editor.apply();
                return;
            }
            case 3: {
                Float f = (Float)value;
                this.mPersistedValue = f;
                SharedPreferences.Editor editor = PersistBehavior.getPreferences().edit();
                editor.putFloat(this.getKey(setting, cameraType), f.floatValue());
                editor.apply();
                return;
            }
            case 2: {
                Boolean flag = (Boolean)value;
                this.mPersistedValue = flag;
                SharedPreferences.Editor editor = PersistBehavior.getPreferences().edit();
                editor.putBoolean(this.getKey(setting, cameraType), flag.booleanValue());
                editor.apply();
                return;
            }
            case 1: {
                PreviewSize.AspectRatio aspectRatio = (PreviewSize.AspectRatio)value;
                this.mPersistedValue = aspectRatio;
                SharedPreferences.Editor editor = PersistBehavior.getPreferences().edit();
                // Only the ratio's size is stored, and reading maps that size back through
                // PreviewSize.getSupportedAspectRatio.
                editor.putString(this.getKey(setting, cameraType), aspectRatio.size.toString());
                editor.apply();
                return;
            }
            case 0:
        }
        Long lVal = (Long)value;
        this.mPersistedValue = lVal;
        SharedPreferences.Editor editor = PersistBehavior.getPreferences().edit();
        editor.putLong(this.getKey(setting, cameraType), (long)lVal);
        editor.apply();
    }

    /**
     * Resolves a stored aspect ratio: a size string is parsed and mapped to a supported ratio,
     * while an empty or missing entry returns the given default.
     */
    public final PreviewSize.AspectRatio load(PreviewSize.AspectRatio aspectRatio, CameraType cameraType,
            Setting setting) {
        SharedPreferences prefs = getPreferences();
        String marshalled;
        try {
            marshalled = prefs.getString(this.getKey(setting, cameraType), null);
        } catch (ClassCastException e) {
            // The value may be stored as a float ratio instead of a size string
            Float value = prefs.getFloat(this.getKey(setting, cameraType), 0.0f);
            EnumMap map = PreviewSize.ASPECT_RATIO_TYPES;
            // The float is first matched against all AspectRatio values and turned into that
            // ratio's size string, so both storage forms end in the same parse below.
            marshalled = PreviewSize.getSupportedAspectRatio(value,
                    Arrays.asList(PreviewSize.AspectRatio.values())).size.toString();
        }
        return !TextUtils.isEmpty(marshalled)
                ? PreviewSize.getSupportedAspectRatio(Size.parseSize(marshalled)) : aspectRatio;
    }

    /**
     * Reads the stored value as performRead does, but without caching it or touching the setting,
     * and without the supported-value filter for sizes and aspect ratios.
     */
    @Override
    public final Object load(CameraType cameraType, Setting setting, Object defVal) {
        switch (this.classId) {
            default: {
                String v = (String)defVal;
                return getPreferences().getString(this.getKey(setting, cameraType), v);
            }
            case 6: {
                String[] v = (String[])defVal;
                // A stored set comes back as an array in the set's iteration order.
                Set set = getPreferences().getStringSet(this.getKey(setting, cameraType), null);
                if (set != null) {
                    v = (String[])set.toArray(new String[0]);
                }
                return v;
            }
            case 5: {
                Size v = (Size)defVal;
                String marshalled = getPreferences().getString(this.getKey(setting, cameraType), null);
                if (!TextUtils.isEmpty(marshalled)) {
                    v = Size.parseSize(marshalled);
                }
                return v;
            }
            case 4: {
                Integer v = (Integer)defVal;
                return getPreferences().getInt(this.getKey(setting, cameraType), v.intValue());
            }
            case 3: {
                Float v = (Float)defVal;
                return Float.valueOf(getPreferences().getFloat(this.getKey(setting, cameraType), v.floatValue()));
            }
            case 2: {
                Boolean v = (Boolean)defVal;
                return getPreferences().getBoolean(this.getKey(setting, cameraType), v.booleanValue());
            }
            case 1: {
                PreviewSize.AspectRatio v = (PreviewSize.AspectRatio)defVal;
                return this.load(v, cameraType, setting);
            }
            case 0:
        }
        Long v = (Long)defVal;
        return getPreferences().getLong(this.getKey(setting, cameraType),
                v.longValue());
    }

}
