/*
 * Wraps an Android Bundle of session values so that each read, write and clear locks mLock.
 * Getters return Bundle's defaults for a missing key: false, 0, 0L or null, unless a default is
 * passed. Other code, such as IntArrayListAttribute, reads mSessionValues directly, and must lock
 * mLock itself to stay consistent with these methods. Several overloads put the value before the
 * key and delegate to the key-first versions.
 */
package com.motorola.camera.analytics;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

public final class SynchronizedBundle
{
  /**
   * A zero-length array used only as a monitor. It is public so that callers touching
   * mSessionValues directly can lock the same object.
   */
  public final byte[] mLock = new byte[0];
  public final Bundle mSessionValues = new Bundle();

  public final boolean containsKey(String key)
  {
    synchronized (this.mLock)
    {
      boolean value = this.mSessionValues.containsKey(key);
      return value;
    }
  }

  public final boolean getBoolean(String key)
  {
    synchronized (this.mLock)
    {
      boolean value = this.mSessionValues.getBoolean(key);
      return value;
    }
  }

  public final int getInt(String key)
  {
    synchronized (this.mLock)
    {
      int value = this.mSessionValues.getInt(key);
      return value;
    }
  }

  public final int getIntOrZero(String key)
  {
    synchronized (this.mLock)
    {
      // Returns the same result as getInt(key), since Bundle.getInt already defaults to 0.
      int value = this.mSessionValues.getInt(key, 0);
      return value;
    }
  }

  public final long getLong(String key)
  {
    synchronized (this.mLock)
    {
      long value = this.mSessionValues.getLong(key);
      return value;
    }
  }

  public final <T extends Parcelable> T getParcelable(String key)
  {
    synchronized (this.mLock)
    {
      // The caller picks T, so a stored value of another type fails with a ClassCastException
      // where the caller uses the result.
      T value = this.mSessionValues.getParcelable(key);
      return value;
    }
  }

  public final String getString(String key)
  {
    synchronized (this.mLock)
    {
      String value = this.mSessionValues.getString(key);
      return value;
    }
  }

  public final void putAll(Bundle bundle)
  {
    synchronized (this.mLock)
    {
      // Keys already present are replaced by the values from the given bundle.
      this.mSessionValues.putAll(bundle);
      return;
    }
  }

  public final void putBoolean(String key, boolean value)
  {
    synchronized (this.mLock)
    {
      this.mSessionValues.putBoolean(key, value);
      return;
    }
  }

  public final void putInt(String key, int value)
  {
    synchronized (this.mLock)
    {
      this.mSessionValues.putInt(key, value);
      return;
    }
  }

  public final void putLong(String key, long value)
  {
    synchronized (this.mLock)
    {
      this.mSessionValues.putLong(key, value);
      return;
    }
  }

  public final void putParcelable(String key, Parcelable value)
  {
    synchronized (this.mLock)
    {
      this.mSessionValues.putParcelable(key, value);
      return;
    }
  }

  public final void putSerializable(String key, Serializable value)
  {
    synchronized (this.mLock)
    {
      this.mSessionValues.putSerializable(key, value);
      return;
    }
  }

  public final void putString(String key, String value)
  {
    synchronized (this.mLock)
    {
      this.mSessionValues.putString(key, value);
      return;
    }
  }

  public final void remove(String key)
  {
    synchronized (this.mLock)
    {
      this.mSessionValues.remove(key);
      return;
    }
  }

  /**
   * Same as putInt(key, value), with the value first as the session code writes it.
   */
  public final void putInt(int value, String key)
  {
    putInt(key, value);
  }

  /**
   * Same as putLong(key, value), with the value first as the session code writes it.
   */
  public final void putLong(long value, String key)
  {
    putLong(key, value);
  }

  /**
   * A missing key returns defaultValue.
   */
  public final int getInt(int defaultValue, String key)
  {
    synchronized (this.mLock)
    {
      int value = this.mSessionValues.getInt(key, defaultValue);
      return value;
    }
  }

  public final boolean getBoolean(String key, boolean defaultValue)
  {
    synchronized (this.mLock)
    {
      boolean value = this.mSessionValues.getBoolean(key, defaultValue);
      return value;
    }
  }

  public final void clear()
  {
    synchronized (this.mLock)
    {
      // Removes all session values at once under the lock, so readers see either the old contents
      // or an empty bundle.
      this.mSessionValues.clear();
    }
  }

  @Override
  public final String toString()
  {
    return "Synchronized" + this.mSessionValues;
  }
}
