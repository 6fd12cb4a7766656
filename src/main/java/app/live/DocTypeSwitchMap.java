/*
 * Builds a table from each DetectedDocType ordinal to a fixed case number so an int switch can
 * dispatch on the enum: 1 for document, 2 for not-document and 3 for fuzzy.
 */
package app.live;

import com.adobe.magic_clean.DocDetectionUtils;

public abstract class DocTypeSwitchMap {
    public static final int[] $SwitchMap$com$adobe$magic_clean$DocDetectionUtils$DetectedDocType;

    static {
        // Maps enum ordinals to the case labels of switches over DetectedDocType
        int[] map = new int[DocDetectionUtils.DetectedDocType.values().length];
        // A constant missing at run time raises NoSuchFieldError, which is swallowed, so its slot
        // stays 0 and matches no case.
        try {
            map[DocDetectionUtils.DetectedDocType.kDetectedDocTypeDocument.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[DocDetectionUtils.DetectedDocType.kDetectedDocTypeNotDocument.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[DocDetectionUtils.DetectedDocType.kDetectedDocTypeFuzzy.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$adobe$magic_clean$DocDetectionUtils$DetectedDocType = map;
    }
}
