/*
 * Writes one named long into a checkin Bundle; null is read as zero, and optional attributes skip
 * zero.
 */
package com.motorola.camera.analytics.Attributes;

import android.os.Bundle;

public final class LongAttribute {
    public final String mName;
    public final boolean mMandatory;

    public LongAttribute(String name, boolean isMadatory) {
        this.mName = name;
        this.mMandatory = isMadatory;
    }

    public final void record(Bundle checkin, Long value) {
        if (value == null) {
            value = 0L;
        }
        if (!this.mMandatory && value != null && 0 == value.longValue()) {
            return;
        }
        checkin.putLong(this.mName, value);
    }

    /**
     * Accepts an untyped value; anything other than a Long or null throws ClassCastException on
     * the cast.
     */
    public final void record(Bundle checkin, Object value) {
        record(checkin, (Long) value);
    }
}
