/*
 * Writes one named string into a checkin Bundle, skipping optional values that are empty or equal
 * to the default, while mandatory values are written as given, null included. classId records
 * which constructor built the object, and toString formats only the classId 1 form.
 */
package com.motorola.camera.analytics.Attributes;

import android.os.Bundle;
import android.text.TextUtils;

public final class StringAttribute {
    public int classId;
    public final String mDefault;
    public final String mName;
    public final boolean mMandatory;

    /**
     * The single-argument form is mandatory with no default, so record always writes the value.
     */
    public StringAttribute(String id) {
        this(id, null, true);
    }

    public StringAttribute(String id, String defaultVal) {
        this(id, defaultVal, false);
    }

    /**
     * Sets classId 1, which makes toString print the name, the flag and the third argument in the
     * Uuid/IsPrimary/Filepath format.
     */
    public StringAttribute(String id, boolean isMandatory, String filePath) {
        this.mName = id;
        this.mMandatory = isMandatory;
        this.mDefault = filePath ;
        classId = 1;

    }

    public StringAttribute(String id, String defaultVal, boolean isMandatory) {
        this.mName = id;
        this.mDefault = defaultVal;
        this.mMandatory = isMandatory;
        classId = 0;

    }

    public final void record(Bundle checkin, Object value) {
        record(checkin, (String)value);
    }

    public final void record(Bundle checkin, String value) {
        if (!this.mMandatory) {
            if (TextUtils.isEmpty(value)) {
                return;
            }
            if (this.mDefault != null && this.mDefault.equals(value)) {
                return;
            }
        }
        checkin.putString(this.mName, value);
    }

    @Override
    public final String toString() {
        switch (classId) {
            case 1:
                return String.format("Uuid:%s, IsPrimary:%b, Filepath:%s", mName, mMandatory ,mDefault);

            default:
                return super.toString();
        }

    }
}
