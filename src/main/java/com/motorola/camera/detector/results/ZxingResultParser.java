/*
 * Holds static barcode-format lookup tables, built once when the class loads. sSourceAnalytics
 * maps each of 17 zxing formats to an AlwaysAwareData.OBJECT_SOURCE value. sMlKitToZxingFormats
 * maps integer format codes to zxing formats, so a code can be chained through both maps to reach
 * an analytics source. FORMATS_2D and CODE_128_PREFIXES are fixed constants for callers to test
 * against.
 */
package com.motorola.camera.detector.results;

import com.google.zxing.BarcodeFormat;
import com.motorola.camera.analytics.AlwaysAwareData;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public abstract class ZxingResultParser {
    public static final List CODE_128_PREFIXES = List.of("X0", "B0");
    /**
     * Membership here separates the four 2D formats from every other format.
     */
    public static final EnumSet FORMATS_2D = EnumSet.of(BarcodeFormat.AZTEC, BarcodeFormat.DATA_MATRIX, BarcodeFormat.PDF_417, BarcodeFormat.QR_CODE);
    /**
     * Looking up a code that has no entry returns null rather than throwing.
     */
    public static final Map sMlKitToZxingFormats;
    public static final Map sSourceAnalytics;

    static {
        // The EnumMap iterates in BarcodeFormat declaration order whatever the put order, and it
        // is exposed only through the read-only wrapper made below.
        EnumMap enumMap = new EnumMap(BarcodeFormat.class);
        ((AbstractMap) enumMap).put(BarcodeFormat.AZTEC, AlwaysAwareData.OBJECT_SOURCE.AZTEC);
        // Formats held in locals are reused as values in sMlKitToZxingFormats, so both tables name
        // the same constants.
        BarcodeFormat codabar = BarcodeFormat.CODABAR;
        ((AbstractMap) enumMap).put(codabar, AlwaysAwareData.OBJECT_SOURCE.CODABAR);
        BarcodeFormat code39 = BarcodeFormat.CODE_39;
        ((AbstractMap) enumMap).put(code39, AlwaysAwareData.OBJECT_SOURCE.CODE_39);
        BarcodeFormat code93 = BarcodeFormat.CODE_93;
        ((AbstractMap) enumMap).put(code93, AlwaysAwareData.OBJECT_SOURCE.CODE_93);
        BarcodeFormat code128 = BarcodeFormat.CODE_128;
        ((AbstractMap) enumMap).put(code128, AlwaysAwareData.OBJECT_SOURCE.CODE_128);
        ((AbstractMap) enumMap).put(BarcodeFormat.DATA_MATRIX, AlwaysAwareData.OBJECT_SOURCE.DATA_MATRIX);
        ((AbstractMap) enumMap).put(BarcodeFormat.EAN_8, AlwaysAwareData.OBJECT_SOURCE.EAN);
        BarcodeFormat ean13 = BarcodeFormat.EAN_13;
        ((AbstractMap) enumMap).put(ean13, AlwaysAwareData.OBJECT_SOURCE.EAN_13);
        BarcodeFormat itf = BarcodeFormat.ITF;
        ((AbstractMap) enumMap).put(itf, AlwaysAwareData.OBJECT_SOURCE.ITF);
        ((AbstractMap) enumMap).put(BarcodeFormat.MAXICODE, AlwaysAwareData.OBJECT_SOURCE.MAXICODE);
        ((AbstractMap) enumMap).put(BarcodeFormat.PDF_417, AlwaysAwareData.OBJECT_SOURCE.PDF_417);
        ((AbstractMap) enumMap).put(BarcodeFormat.QR_CODE, AlwaysAwareData.OBJECT_SOURCE.QR_CODE);
        ((AbstractMap) enumMap).put(BarcodeFormat.RSS_14, AlwaysAwareData.OBJECT_SOURCE.RSS_14);
        ((AbstractMap) enumMap).put(BarcodeFormat.RSS_EXPANDED, AlwaysAwareData.OBJECT_SOURCE.RSS_EXPANDED);
        BarcodeFormat upcA = BarcodeFormat.UPC_A;
        ((AbstractMap) enumMap).put(upcA, AlwaysAwareData.OBJECT_SOURCE.UPC_A);
        ((AbstractMap) enumMap).put(BarcodeFormat.UPC_E, AlwaysAwareData.OBJECT_SOURCE.UPC_E);
        ((AbstractMap) enumMap).put(BarcodeFormat.UPC_EAN_EXTENSION, AlwaysAwareData.OBJECT_SOURCE.UPC_EAN_EXTENSION);
        sSourceAnalytics = Collections.unmodifiableMap(enumMap);
        // Has 13 entries: MAXICODE, RSS_14, RSS_EXPANDED and UPC_EAN_EXTENSION have no code, so
        // they reach sSourceAnalytics only from a BarcodeFormat. Trace: 0x0100 gives QR_CODE,
        // which gives OBJECT_SOURCE.QR_CODE. Map.ofEntries rejects duplicate keys, so a repeated
        // code would fail class initialization.
        sMlKitToZxingFormats = Map.ofEntries(
                Map.entry(0x1000, BarcodeFormat.AZTEC),
                Map.entry(0x0008, codabar),
                Map.entry(0x0002, code39),
                Map.entry(0x0004, code93),
                Map.entry(0x0001, code128),
                Map.entry(0x0010, BarcodeFormat.DATA_MATRIX),
                Map.entry(0x0040, BarcodeFormat.EAN_8),
                Map.entry(0x0020, ean13),
                Map.entry(0x0080, itf),
                Map.entry(0x0800, BarcodeFormat.PDF_417),
                Map.entry(0x0100, BarcodeFormat.QR_CODE),
                Map.entry(0x0200, upcA),
                Map.entry(0x0400, BarcodeFormat.UPC_E)
        );
    }
}
