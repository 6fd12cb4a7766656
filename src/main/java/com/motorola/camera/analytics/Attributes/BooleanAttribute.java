/*
 * Writes one named boolean into an analytics Bundle. Mandatory attributes are always written.
 * Optional ones are written only when true. A null value counts as false.
 */
package com.motorola.camera.analytics.Attributes;

import android.os.Bundle;

public final class BooleanAttribute
{
  public final String mName;
  public final boolean mMandatory;

  public BooleanAttribute(String name)
  {
    this.mName = name;
    this.mMandatory = true;
  }

  // Optional attribute: only recorded when the value is true.
  public BooleanAttribute(String name, boolean defaultValue)
  {
    this.mName = name;
    this.mMandatory = false;
  }

  public final void record(Bundle bundle, Object value)
  {
    // A value that is not a Boolean throws ClassCastException here.
    record(bundle, (Boolean) value);
  }

  public final void record(Bundle bundle, Boolean value)
  {
    if (value == null)
      value = Boolean.FALSE;
    // Example: an optional attribute given null or false leaves the bundle without the key.
    if ((this.mMandatory) || (value.booleanValue()))
      bundle.putBoolean(this.mName, value.booleanValue());
  }
}
