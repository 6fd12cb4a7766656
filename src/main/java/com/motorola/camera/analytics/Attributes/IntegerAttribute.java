/*
 * Writes one named int into an analytics Bundle. Mandatory attributes are always written. Optional
 * ones are written only when the value differs from their default. A null value counts as 0.
 */
package com.motorola.camera.analytics.Attributes;

import android.os.Bundle;

import com.motorola.camera.analytics.SynchronizedBundle;

public final class IntegerAttribute
{
  public final int mDefault;
  public final String mName;
  public final boolean mMandatory;

  public IntegerAttribute(String name)
  {
    this.mName = name;
    this.mDefault = 0;
    this.mMandatory = true;
  }

  public IntegerAttribute(String name, int defaultValue)
  {
    this.mName = name;
    this.mDefault = defaultValue;
    this.mMandatory = false;
  }

  public final void record(Bundle bundle, Object value)
  {
    record(bundle, (Integer) value);
  }

  public final void record(Bundle bundle, Integer value)
  {
    if (value == null)
      value = Integer.valueOf(0);
    // Example: with default 5, null becomes 0, which differs from 5, so 0 is written. With default
    // 0, null is skipped.
    if ((this.mMandatory) || (value.intValue() != this.mDefault))
      bundle.putInt(this.mName, value.intValue());
  }

  public final void record(Bundle bundle, SynchronizedBundle sessionBundle)
  {
    // Bundle.getInt gives 0 for a missing key, so a missing session value behaves like 0.
    record(bundle, Integer.valueOf(sessionBundle.getInt(this.mName)));
  }
}
