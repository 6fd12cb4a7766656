/*
 * Copies a named integer list from the session bundle into an event bundle, reading it under the
 * session lock. The key is skipped when the list is missing or empty.
 */
package com.motorola.camera.analytics.Attributes;

import android.os.Bundle;

import com.motorola.camera.analytics.SynchronizedBundle;

import java.util.ArrayList;

public final class IntArrayListAttribute
{
  public final String mName;

  public IntArrayListAttribute(String name)
  {
    this.mName = name;
  }

  public final void record(Bundle bundle, SynchronizedBundle sessionBundle)
  {
    ArrayList<Integer> values;
    // This reads mSessionValues directly, so it locks the same mLock that SynchronizedBundle's own
    // accessors use.
    synchronized (sessionBundle.mLock)
    {
      values = sessionBundle.mSessionValues.getIntegerArrayList(this.mName);
    }
    if ((values != null) && (!values.isEmpty()))
      bundle.putIntegerArrayList(this.mName, values);
  }
}
