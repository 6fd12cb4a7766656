/*
 * Builds the burst file-name suffix: "_BURST" plus a zero-padded three-digit index, with "_COVER"
 * appended for the cover frame.
 */
package com.motorola.camera;

import java.util.Locale;

public abstract class BurstShotFileUtils {
    public static final String FORMAT_BURST_SUFFIX = "_BURST".concat("%03d");

    public static String generateBurstSuffix(int index, boolean cover) {
        StringBuilder sb = new StringBuilder();
        // Index 7 with cover true gives "_BURST007_COVER"; indexes above 999 just use more digits.
        sb.append(String.format(Locale.ENGLISH, FORMAT_BURST_SUFFIX, new Object[]{index}));
        if (cover) {
            sb.append("_COVER");
        }
        return sb.toString();
    }
}
