/*
 * Holds one camera setting's current value, per-camera supported values, an allowed-value list and
 * maps from values to string, summary and icon resources. Writes go through setValue, which
 * notifies change listeners and then hands the value to a persistence behavior picked in the
 * constructor from the default value's class. setValueFromPersist applies stored values without
 * writing them back. A lock flag stops persisting, and the two-argument setLocked can force a
 * value while locking or reload the stored one on unlock. Listener sets are weak, so registering
 * does not keep a listener alive.
 */
package com.motorola.camera.settings;

import android.content.SharedPreferences;
import android.util.Log;
import android.util.Size;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.VideoFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;


public final class Setting<T> {
    public T mDefaultValue;
    public final HashMap<Object, Integer> mAndroidIconMap;
    public final HashMap<Object, Integer> mValueToResMap;
    public final HashMap<Object, String> mValueToSummaryMap;
    public final HashMap<Object, Integer> mValueToToastResMap;
    /**
     * Backed by a WeakHashMap, so a listener is dropped once nothing else references it.
     */
    public final Set<SettingChangeListener> mListeners;
    public final String mKey;
    public int mSettingDialogTitleRes;
    public int mContentDescriptionRes;
    public List<T> mAllowedValues;
    public T mValue;
    public PersistBehavior<T> mPersistBehavior;
    public CacheBehavior<T> mCacheBehavior;

    /**
     * Supported values kept separately per camera type; a type never set reads back as an empty
     * list.
     */
    public final EnumMap<CameraType, List> mSupportedValues;

    public Setting.UpdateType mUpdateType;

    public final Set<SettingLockedChangeListener> mLockedListeners;
    public final HashSet<Object> mDisabledValues;
    public final Set mDisabledListeners;
    public boolean mLocked;
    public boolean mIsPermanentLock;
    public boolean mEnabled;

    /**
     * The value changes in memory and listeners fire even while locked; only the write to storage
     * is skipped.
     */
    public final void setValue(final T value) {
        setValuePriv(value);
        if (mLocked) {
            Log.w("Setting", "Setting" + mKey + "  is locked, will NOT persist value");
        } else {
            mPersistBehavior.performWrite(this, mValue);
        }
    }

    /**
     * Used for values that came from storage, so it never writes back; without force, a deeply
     * equal value causes no listener calls.
     */
    public final void setValueFromPersist(final Object value, boolean force) {
        if (!Objects.deepEquals(value, mValue) || force) {
            setValuePriv(value);
        }
    }

    /**
     * Unchecked cast: a value of the wrong type is stored without error and only fails where it is
     * later read as T.
     */
    public final synchronized void setValuePriv(final Object value) {
        mValue = (T) value;

        for (SettingChangeListener listener : mListeners)
            listener.onChange(this);
    }

    public final T getValue() {
        return mValue;
    }

    public final String getCheckValue() {;
        return mValue != null ? mValue.toString() : null;
    }

    /**
     * A null list is stored as an empty list, so later lookups never see null for a type that was
     * set.
     */
    public final void setSupportedValues(CameraType cameraType,final List value) {
        mSupportedValues.put(cameraType, Objects.requireNonNullElse(value, Collections.emptyList()));
    }

    public final List<T> getSupportedValues(CameraType cameraType) {
        final List supportedValues = mSupportedValues.get(cameraType);
        // Callers get a read-only view, so changes must go through setSupportedValues.
        return supportedValues != null ? Collections.unmodifiableList(supportedValues) : Collections.emptyList();
    }

    public final void setAllowedValues(final List allowedValues) {
        mAllowedValues = allowedValues == null ? Collections.emptyList() : allowedValues;
    }

    public final List<T> getAllowedValues() {
        // A disabled setting reports no allowed values, which also empties getAllowedAndroidIcons
        // and getAllowedSupportedValues.
        return mEnabled ? Collections.unmodifiableList(mAllowedValues) : Collections.emptyList();
    }

    public final void addValueToSummaryEntry(final Object value, final String summary) {
        mValueToSummaryMap.put(value, summary);
    }

    public final void addValueToAndroidIconEntry(final Object value, Integer res) {
        mAndroidIconMap.put(value, res);
    }

    public final void addValueToResourceEntry(final Object value, Integer res) {
        mValueToResMap.put(value, res);
    }

    /**
     * The listener is held weakly, like the change listeners.
     */
    public final void addDisabledListener(final SettingDisabledValueListener<T> listener) {
        synchronized (mDisabledListeners) {
            mDisabledListeners.add(listener);
        }
    }

    public final void removeDisabledListener(final SettingDisabledValueListener<T> listener) {
        synchronized (mDisabledListeners) {
            mDisabledListeners.remove(listener);
        }
    }

    public final Integer getString(final Object value) {
        return mValueToResMap.get(value);
    }

    /**
     * A value with no registered resource yields a null entry, keeping the output aligned index by
     * index with the input.
     */
    public final ArrayList<Integer> getStringsForValues(final List values) {
        final ArrayList<Integer> stringResources = new ArrayList<>(values.size());

        for (final Object value : values) {
            stringResources.add(mValueToResMap.get(value));
        }

        return stringResources;
    }

    public final ArrayList<String> getSummaryStringsForValues(final List values) {
        final ArrayList<String> summaryStrings = new ArrayList<>(values.size());

        for (final Object value : values) {
            summaryStrings.add(mValueToSummaryMap.get(value));
        }

        return summaryStrings;
    }

    public final ArrayList<Integer> getAllowedAndroidIcons() {
        final List allowedValues = getAllowedValues();
        final ArrayList<Integer> androidIcons = new ArrayList<>(allowedValues.size());

        for (final Object allowedValue : allowedValues) {
            androidIcons.add(mAndroidIconMap.get(allowedValue));
        }
        return androidIcons;
    }

    public final Integer getAndroidIcon(final Object value) {
        return mAndroidIconMap.get(value);
    }

    public final ArrayList<T> getAllowedSupportedValues(CameraType cameraType) {
        // Copies the supported list and keeps only allowed entries, preserving supported order:
        // supported [A, B, C] with allowed [C, A] gives [A, C].
        final ArrayList supportedValues = new ArrayList<>(getSupportedValues(cameraType));
        supportedValues.retainAll(getAllowedValues());
        return supportedValues;
    }

    public final void clearCachedValue() {
        SharedPreferences.Editor editor = PersistBehavior.getPreferences().edit();
        String key = mKey;
        int persistType = mPersistBehavior.mPersistType;
        // The stored keys depend on how the setting is persisted
        if (persistType == 3) {
            for (CameraType type : CameraType.values()) {
                editor.remove(new StringBuilder(key).append(".").append(type.name()).toString());
            }
        } else {
            // Type 4 clears key.FRONT, key.BACK and key.EXTERNAL; type 5 clears key.PHOTO and
            // key.VIDEO; any other type clears only the bare key.
            if (persistType == 4) {
                editor.remove(key + ".FRONT");
                editor.remove(key + ".BACK");
                key = key + ".EXTERNAL";
            } else if (persistType == 5) {
                editor.remove(key + ".PHOTO");
                key = key + ".VIDEO";
            }
            editor.remove(key);
        }
        // apply() commits asynchronously, so a read right after this may still see the old
        // entries.
        editor.apply();
    }

    public final void setLocked(boolean locked) {
        // Repeated calls with the same state return early and do not notify lock listeners.
        if (mLocked == locked) {
            return;
        }

        mLocked = locked;

        synchronized (mLockedListeners) {
            for (SettingLockedChangeListener listener : mLockedListeners) {
                listener.onLockedChange(this);
            }
        }
    }

    public final void setLocked(Object value, boolean locked) {
        if (mLocked == locked) {
            return;
        }

        // The flag is updated before any value change so that, when unlocking, setValue below
        // persists instead of being skipped.
        mLocked = locked;

        if (value != null) {
            // Forcing the value notifies change listeners even if it is equal, but nothing is
            // written to storage.
            setValueFromPersist(value, true);
        } else if (!mLocked) {
            final CameraType cameraType = SettingsManager.getCurrentCameraType();
            // On unlock with no value given, the stored value for the current camera is reloaded
            // and applied only if it is both allowed and supported; locking with no value leaves
            // the value as is.
            final Object persistValue = mPersistBehavior.load(cameraType, this, mValue);
            if (getAllowedSupportedValues(cameraType).contains(persistValue)) {
                setValue((T) persistValue);
            }
        }

        synchronized (mLockedListeners) {
            for (SettingLockedChangeListener listener : mLockedListeners) {
                listener.onLockedChange(this);
            }
        }
    }

    @Override
    public final String toString() {
        final List values = getAllowedValues();

        //Build supportedValues as String
        StringBuilder stringBuilder = new StringBuilder(128);
        stringBuilder.append(" supportedValues {");
        for (Map.Entry<CameraType, List> entry : mSupportedValues.entrySet()) {
            stringBuilder.append(" ").append("cameraType:")
                    .append(entry.getKey())
                    .append(" ").append(Arrays.toString(entry.getValue().toArray()));
        }
        stringBuilder.append("}");
        // This local shadows the field of the same name from here on.
        String mSupportedValues = stringBuilder.toString();

        // Shows DISABLED instead of the allowed list when the setting is disabled, though
        // getAllowedValues already returned an empty list then.
        return String.format(Locale.US, "%s = %s %s allowedValues:%s", (mKey == null) ? "null" : mKey,
                (mValue == null) ? "null" : mValue,
                mSupportedValues,
                (values != null) ? (mEnabled ? Arrays.toString(values.toArray()) : "DISABLED") : "null");
    }

    public Setting(String key, T value, int persistType, int cachePersistType) {
        mValueToResMap = new HashMap<>();
        mValueToSummaryMap = new HashMap<>();
        mValueToToastResMap = new HashMap<>();
        // Persistence defaults to a no-op behavior, kept when persistType is 1.
        mPersistBehavior = (PersistBehavior) PersistBehavior.VOID_PERSIST_BEHAVIOR;
        mCacheBehavior = CacheBehavior.VOID_CACHE_BEHAVIOR;
        mSettingDialogTitleRes = -1;
        mContentDescriptionRes = -1;
        mListeners = Collections.newSetFromMap(new WeakHashMap<>());
        mAndroidIconMap = new HashMap<>();
        mSupportedValues = new EnumMap<>(CameraType.class);
        mAllowedValues = Collections.emptyList();
        mUpdateType = Setting.UpdateType.NONE;

        mLocked = false;
        mIsPermanentLock = false; //initialize the value as false
        mLockedListeners = Collections.newSetFromMap(new WeakHashMap<>());
        mEnabled = true;
        mDisabledValues = new HashSet<>();
        mDisabledListeners = Collections.newSetFromMap(new WeakHashMap<>());

        mKey = key;
        mDefaultValue = value;
        mValue = mDefaultValue;


        // The persistence class is picked from the runtime class of the default value; a null
        // default falls through every check to the throw, where mValue.getClass() raises a
        // NullPointerException.
        if (persistType != 1) {
            if (mDefaultValue instanceof String) {
                mPersistBehavior = new PersistLongBehavior(persistType, 7);
            } else if (mDefaultValue instanceof Integer) {
                mPersistBehavior = new PersistLongBehavior(persistType, 4);
            } else if (mDefaultValue instanceof Boolean) {
                mPersistBehavior = new PersistLongBehavior(persistType, 2);
            } else if (mDefaultValue instanceof Size) {
                mPersistBehavior = new PersistLongBehavior(persistType, 5);
            } else if (mDefaultValue instanceof VideoFormat) {
                mPersistBehavior = new PersistVideoFormatBehavior(persistType);
            } else if (mDefaultValue instanceof Long) {
                mPersistBehavior = new PersistLongBehavior(persistType, 0);
            } else if (mDefaultValue instanceof Float) {
                mPersistBehavior = new PersistLongBehavior(persistType, 3);
            } else if (mDefaultValue instanceof String[]) {
                mPersistBehavior = new PersistLongBehavior(persistType, 6);
            } else if (mDefaultValue instanceof PreviewSize.AspectRatio) {
                mPersistBehavior = new PersistLongBehavior(persistType, 1);
            } else if (mDefaultValue instanceof CameraType) {
                mPersistBehavior = new PersistEnumBehavior(persistType);
            } else {
                throw new RuntimeException("Requesting to persist a setting of an unknown type:"
                        .concat(mValue.getClass().getSimpleName()));
            }
        }

        // Only Size, VideoFormat and Integer defaults can be cached; any other type with a
        // cachePersistType other than 1 makes construction throw.
        if (cachePersistType != 1) {
            if (mDefaultValue instanceof Size) {
                mCacheBehavior = new CacheSizeBehavior(cachePersistType, 0);
            } else if (mDefaultValue instanceof VideoFormat) {
                mCacheBehavior = new CacheSizeBehavior(cachePersistType, 2);
            } else if (mDefaultValue instanceof Integer) {
                mCacheBehavior = new CacheSizeBehavior(cachePersistType, 1);
            } else {
                throw new RuntimeException("Requesting to cache a setting of an unknown type:"
                        .concat(mValue.getClass().getSimpleName()));
            }
        }
    }

public enum UpdateType {
    NONE,
    PARAM,
    PARAM_AND_RESTART,
    PARAM_AND_ROI,
    PARAM_ROI_AND_CLOSE,
    PERMISSION_CHECK,
    PARAM_AND_REOPEN;


}
}
