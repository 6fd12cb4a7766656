/*
 * Holds a DRSD result (HDR flag, camera id, EV bracket) in a nested mutable DRSDResult kept in a
 * final field, and prints the flag and bracket for logs.
 */
package com.motorola.camera.mcf;

import java.util.Arrays;

public final class McfCallbackJGDrsd
{
    public static final class DRSDResult
    {
        public boolean hdrDetected;
        public String globalCamId;
        public double[] evBracket;

        public DRSDResult() {
            hdrDetected         = false;
            // globalCamId defaults to unknown and isn't part of toString.
            globalCamId         = "unknown";
            evBracket           = new double[0];
        }
    }

    public final DRSDResult result;

    public McfCallbackJGDrsd() {
        result = new DRSDResult();
    }

    public String toString()
    {
        return "{McfCallbackJGDrsd:{hdr-detected=" + result.hdrDetected
                + ",ev-bracket=" + Arrays.toString(result.evBracket)
                + "}}";
    }
}
