/*
 * Holds one DRSD result in a nested mutable DRSDResult that the outer object creates once and
 * keeps final, and formats it for logs, leaving out fields still at their unset defaults.
 */
package com.motorola.camera.mcf;

import java.util.Arrays;

public final class McfCallbackArcsoftDrsd
{
    public static final class DRSDResult
    {
        public int hdrMode;
        public int countHist;
        public int countHistThresh;
        public double[] evBracket;
        public int needEnhancedNR;
        public int motionLevel;

        public DRSDResult()
        {
            hdrMode = 0;
            countHist = 0;
            countHistThresh = 0;
            evBracket = new double[0];
            // -1 means not reported: toString prints need-enhanced-nr and motion-level only when
            // they are 0 or more, so a reported 0 still appears.
            needEnhancedNR = -1;
            motionLevel = -1;
        }
    }

    public final DRSDResult result;

    public McfCallbackArcsoftDrsd()
    {
        result = new DRSDResult();
    }

    public String toString()
    {
        String s = "{McfCallbackArcsoftDrsd:{hdr-mode=" + result.hdrMode
                + ",count-hist=" + result.countHist
                + ",count-hist-thresh=" + result.countHistThresh;
        // The empty default bracket is left out.
        if (result.evBracket.length > 0)
            s += ",ev-bracket=" + Arrays.toString(result.evBracket);
        if (result.needEnhancedNR >= 0) {
            s += ",need-enhanced-nr=" + result.needEnhancedNR;
        }
        if (result.motionLevel >= 0) {
            s += ",motion-level=" + result.motionLevel;
        }
        s += "}";
        return s;
    }
}
