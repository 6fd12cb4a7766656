/*
 * Holds one object-detection analytics sample as public fields that a caller fills in and
 * AlwaysAwareEvent.addData copies into the event bundle. The nested enums pair each object source
 * and each user action with the integer code reported for it.
 */
package com.motorola.camera.analytics;

import java.io.Serializable;

public final class AlwaysAwareData implements Serializable
{
    public long detectionTime = 0;
    public long scanTime = 0;
    public int action = 0;
    public int scanSuccess = 1;
    public long totFields = 0;
    public int networkType = 0;
    public int networkSubtype = 0;
    public boolean geoAvailable = false;
    // Object type reported with the event, offset by 256
    public int mType = getMCheckInData(9) + 256;

    /**
     * Check-in code of a result intent (the intent number ResultProcessingRunnable picks, 9 for an
     * unmapped result). No other table of these codes exists, so the number is the code.
     */
    public static int getMCheckInData(int intent) {
        // The code is the argument itself, so the default mType works out to 9 + 256 = 265.
        return intent;
    }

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
        // The lens-facing entry is fixed text and is not read from any field.
        sb.append(", mLensFacing=false");
        sb.append(", mType=");
        sb.append(mType);
        sb.append('}');
        return sb.toString();
    }

public enum OBJECT_SOURCE
{
    /**
     * UNKNOWN carries code 1 while the named formats use 3 to 19, so the code is not the ordinal;
     * read mCheckInData rather than ordinal().
     */
    AZTEC(3),CODABAR(4),CODE_39(5),CODE_93(6),CODE_128(7),DATA_MATRIX(8),
    EAN(9),EAN_13(10),ITF(11),MAXICODE(12),PDF_417(13),QR_CODE(14),RSS_14(15),
    RSS_EXPANDED(16),UNKNOWN(1),UPC_A(17),UPC_E(18),UPC_EAN_EXTENSION(19);

    private OBJECT_SOURCE(int s) {
        mCheckInData = s;
    }
    public final int mCheckInData;
}

public enum Actions
{
    UNKNOWN(0),
    ADD_CONTACT(1),
    COPY(2),
    CALL(3),
    EMAIL(4),
    ADD_EVENT(5),
    MAP(6),
    SHARE(7),
    SMS(8),
    WEB(9),
    WIFI(10),
    SEARCH(11),
    SWIPE_TO_DISMISS(12),
    /**
     * Codes jump from 12 to 21 and from 22 to 25, so from RETRY on ordinal() and checkInData
     * differ; for example, RETRY has ordinal 13 but code 21.
     */
    RETRY(21),
    CANCEL(22),
    BACK_BUTTON(25),
    TOUCH_OUTSIDE(26),
    CAMERA_TIMEOUT(27),
    MOTORDP(28),
    MONOPOLY(29),
    MATTER(30),
    FIDO(31);
    private Actions(int s)
    {
        checkInData = s;
    }
    public final int checkInData;
}
}
