package com.motorola.camera.analytics;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * Check-in key and value; equality uses both, ordering uses only the key.
 */
public abstract class CheckInEntry implements Comparable
{
    public final Object mValue;
    public final String mKey;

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
        result = 31 * result + (mValue != null ? mValue.hashCode() : 0);
        return result;
    }

    /**
     * Orders by key alone, so entries with equal keys and different values compare as 0 but are
     * not equal; a null key throws.
     */
    public final int compareTo(@NonNull CheckInEntry other)
    {
        return mKey.compareTo(other.mKey);
    }

    @Override
    public final String toString()
    {
        // Throws on a null value, since the type name is read from mValue.
        return "CheckInEntry[" +
                "Key:" + mKey +
                ", Value:" + mValue +
                ", Type:" + mValue.getClass().getSimpleName() +
                "]";
    }

    public abstract void setValue(CheckinEvent event) throws UnsupportedException;
}
