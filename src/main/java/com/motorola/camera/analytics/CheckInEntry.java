/*
 * Represents one key and value to be written into a check-in event.
 * AnalyticsService.mapBundleToEntries turns each bundle entry into a CheckInIntEntry tagged with a
 * value-type code, and setValue later hands the value to the matching reflective setter held by
 * CheckinEvent. Entries sort by key alone, while equality and hashing use the runtime class, the
 * key and the value.
 */
package com.motorola.camera.analytics;

import androidx.annotation.NonNull;

import java.util.Objects;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public abstract class CheckInEntry implements Comparable
{
    public final Object mValue;
    public final String mKey;

    /**
     * Takes the value first and the key second, the reverse of the order in CheckInIntEntry's
     * constructor.
     */
    public CheckInEntry(Object value, String key)
    {
        mKey = key;
        mValue = value;
    }

    @Override
    public final boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        // Requiring the same runtime class keeps equality symmetric; mValueType is not compared,
        // so two entries with the same key and value but different type codes are equal.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        CheckInEntry that = (CheckInEntry) o;

        if (!Objects.equals(mKey, that.mKey))
        {
            return false;
        }
        return Objects.equals(mValue, that.mValue);
    }

    @Override
    public final int hashCode()
    {
        int result = mKey != null ? mKey.hashCode() : 0;
        // Combines the hashes as 31 * key + value, using 0 for null, so it stays consistent with
        // the fields equals compares.
        result = 31 * result + (mValue != null ? mValue.hashCode() : 0);
        return result;
    }

    public final int compareTo(@NonNull CheckInEntry other)
    {
        // Ordering uses the key only, so entries with equal keys and different values compare as
        // 0; a null key on either side throws NullPointerException.
        return mKey.compareTo(other.mKey);
    }

    @Override
    public final String toString()
    {
        // A null mValue throws NullPointerException here, because the type name is read from the
        // value's class.
        return "CheckInEntry[" +
                "Key:" + mKey +
                ", Value:" + mValue +
                ", Type:" + mValue.getClass().getSimpleName() +
                "]";
    }

    /**
     * Implementations write this entry into the event's mInstance and report failures as
     * UnsupportedException.
     */
    public abstract void setValue(CheckinEvent event) throws UnsupportedException;

/**
 * Check-in entry whose value type is selected by {@link #mValueType}.
 */
public static final class CheckInIntEntry extends CheckInEntry
{
    // 0 Integer, 1 Boolean, 2 Double, 3 ArrayList, 4 Long, otherwise String
    public final int mValueType;

    /**
     * mapBundleToEntries passes 5 for String values, which setValue reaches through its default
     * branch; the code must match the value's class, or the cast in setValue fails with
     * ClassCastException.
     */
    public CheckInIntEntry(String key, Serializable value, int valueType)
    {
        super(value, key);
        mValueType = valueType;
    }

    @Override
    public final int compareTo(Object o)
    {
        // Every branch casts and delegates to the base compareTo(CheckInEntry) overload, so
        // ordering is by key for every type code; the cast selects that overload instead of
        // calling this method again. An argument that is not a CheckInEntry throws
        // ClassCastException.
        switch (mValueType)
        {
            case 0:
                return compareTo((CheckInEntry) o);
            case 1:
                return compareTo((CheckInEntry) o);
            case 2:
                return compareTo((CheckInEntry) o);
            case 3:
                return compareTo((CheckInEntry) o);
            case 4:
                return compareTo((CheckInEntry) o);
            default:
                return compareTo((CheckInEntry) o);
        }
    }

    @Override
    public final void setValue(CheckinEvent event) throws UnsupportedException
    {
        Object instance = event.mInstance;
        switch (mValueType)
        {
            case 0:
            {
                Integer value = (Integer) mValue;
                // When CheckinEvent.sOk is false, every branch throws before touching the
                // instance, even when the instance is null.
                if (!CheckinEvent.sOk)
                {
                    throw new UnsupportedException();
                }
                // A null instance is skipped without error, so the call returns normally and
                // nothing is written.
                if (instance != null)
                {
                    try
                    {
                        CheckinEvent.sSetValueIntMtd.invoke(instance, mKey, value);
                    }
                    catch (IllegalAccessException | InvocationTargetException e)
                    {
                        // Reflection failures are rethrown as UnsupportedException without the
                        // original cause, so callers handle a single exception type.
                        throw new UnsupportedException();
                    }
                }
                return;
            }
            case 1:
            {
                Boolean value = (Boolean) mValue;
                if (!CheckinEvent.sOk)
                {
                    throw new UnsupportedException();
                }
                if (instance != null)
                {
                    try
                    {
                        CheckinEvent.sSetValueBooleanMtd.invoke(instance, mKey, value);
                    }
                    catch (IllegalAccessException | InvocationTargetException e)
                    {
                        throw new UnsupportedException();
                    }
                }
                return;
            }
            case 2:
            {
                Double value = (Double) mValue;
                if (!CheckinEvent.sOk)
                {
                    throw new UnsupportedException();
                }
                if (instance != null)
                {
                    try
                    {
                        CheckinEvent.sSetValueDoubleMtd.invoke(instance, mKey, value);
                    }
                    catch (IllegalAccessException | InvocationTargetException e)
                    {
                        throw new UnsupportedException();
                    }
                }
                return;
            }
            case 3:
            {
                ArrayList value = (ArrayList) mValue;
                if (!CheckinEvent.sOk)
                {
                    throw new UnsupportedException();
                }
                if (instance != null)
                {
                    try
                    {
                        CheckinEvent.sSetValueArrayListMtd.invoke(instance, mKey, value);
                    }
                    catch (IllegalAccessException | InvocationTargetException e)
                    {
                        throw new UnsupportedException();
                    }
                }
                return;
            }
            case 4:
            {
                Long value = (Long) mValue;
                if (!CheckinEvent.sOk)
                {
                    throw new UnsupportedException();
                }
                if (instance != null)
                {
                    try
                    {
                        CheckinEvent.sSetValueLongMtd.invoke(instance, mKey, value);
                    }
                    catch (IllegalAccessException | InvocationTargetException e)
                    {
                        throw new UnsupportedException();
                    }
                }
                return;
            }
            // Any code other than 0 to 4, including the 5 used for strings, lands here and
            // requires a String value.
            default:
            {
                String value = (String) mValue;
                if (!CheckinEvent.sOk)
                {
                    throw new UnsupportedException();
                }
                if (instance != null)
                {
                    try
                    {
                        CheckinEvent.sSetValueStringMtd.invoke(instance, mKey, value);
                    }
                    catch (IllegalAccessException | InvocationTargetException e)
                    {
                        throw new UnsupportedException();
                    }
                }
                return;
            }
        }
    }
}
}
