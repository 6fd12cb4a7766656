package com.motorola.camera.analytics;

/**
 * Symbology codes; UNKNOWN is 1 though declared late, so ordinals do not match mCheckInData.
 */
public enum AlwaysAwareData$OBJECT_SOURCE
{
    AZTEC(3),CODABAR(4),CODE_39(5),CODE_93(6),CODE_128(7),DATA_MATRIX(8),
    EAN(9),EAN_13(10),ITF(11),MAXICODE(12),PDF_417(13),QR_CODE(14),RSS_14(15),
    RSS_EXPANDED(16),UNKNOWN(1),UPC_A(17),UPC_E(18),UPC_EAN_EXTENSION(19);

    private AlwaysAwareData$OBJECT_SOURCE(int s) {
        mCheckInData = s;
    }
    public final int mCheckInData;
}
