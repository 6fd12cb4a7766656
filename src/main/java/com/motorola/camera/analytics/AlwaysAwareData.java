package com.motorola.camera.analytics;

import com.google.gson.stream.JsonToken$EnumUnboxingLocalUtility;

import java.io.Serializable;

/**
 * Plain analytics record for one detected object, serialized as a whole; toString lists every
 * field plus a fixed mLensFacing=false.
 */
public final class AlwaysAwareData implements Serializable
{
    public long detectionTime = 0;
    public long scanTime = 0;
    public int action = 0;
    /**
     * Starts at 1, so an instance that is never updated reports a successful scan.
     */
    public int scanSuccess = 1;
    public long totFields = 0;
    public int networkType = 0;
    public int networkSubtype = 0;
    public boolean geoAvailable = false;
    // Object type reported with the event, offset by 256
    public int mType = JsonToken$EnumUnboxingLocalUtility.getMCheckInData(9) + 256;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AlwaysAwareData{detectionTime=");
        sb.append(detectionTime);
        sb.append(", scanTime=");
        sb.append(scanTime);
        sb.append(", action=");
        sb.append(action);
        sb.append(", scanSuccess=");
        sb.append(scanSuccess);
        sb.append(", totFields=");
        sb.append(totFields);
        sb.append(", networkType=");
        sb.append(networkType);
        sb.append(", networkSubtype=");
        sb.append(networkSubtype);
        sb.append(", geoAvailable=");
        sb.append(geoAvailable);
        // Always printed as false; there is no matching field.
        sb.append(", mLensFacing=false");
        sb.append(", mType=");
        sb.append(mType);
        sb.append('}');
        return sb.toString();
    }
}
