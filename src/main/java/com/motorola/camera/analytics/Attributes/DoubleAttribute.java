/*
 * Writes one named double into a checkin Bundle, leaving it out when the attribute is optional and
 * the value equals its default.
 */
package com.motorola.camera.analytics.Attributes;

import android.os.Bundle;

public final class DoubleAttribute {
    public final double mDefault;
    public final String mName;
    public final boolean mMandatory;

    public DoubleAttribute(String name, double defaultVal, boolean isMadatory) {
        this.mName = name;
        this.mDefault = defaultVal;
        this.mMandatory = isMadatory;
    }

    public final void record(Bundle checkin, Double value) {
        // A null value counts as 0.0, so an optional attribute with default 0.0 writes nothing for
        // null, while a mandatory one writes 0.0.
        if (value == null) {
            value = 0d;
        }

        if (!this.mMandatory && value != null && this.mDefault == value.doubleValue()) {
            return;
        }

        checkin.putDouble(this.mName, value);
    }
}
