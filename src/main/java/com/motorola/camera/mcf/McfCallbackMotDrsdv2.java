/*
 * Holds a DRSD v2 result, an int detection flag and three double confidence scores, in a nested
 * mutable result created once and kept final; toString prints all four values for logs.
 */
package com.motorola.camera.mcf;

public final class McfCallbackMotDrsdv2
{
    //==============================================================================
    //
    // Subclasses
    //
    //==============================================================================

    /**
     * DRSD result
     */
    public static final class MotDRSDv2Result
    {
        /**
         * An int rather than a boolean; it starts at 0, and this class gives no meaning to other
         * values.
         */
        public int isHdrDetected;
        public double hdrConfidence_dre_nn;
        public double hdrConfidence_gmd;
        public double hdrConfidence_lmd;

        public MotDRSDv2Result()
        {
            isHdrDetected = 0;
            hdrConfidence_dre_nn = 0.0;
            hdrConfidence_gmd = 0.0;
            hdrConfidence_lmd = 0.0;
        }
    }

    //==============================================================================
    //
    // Fields
    //
    //==============================================================================

    /** DRSD result */
    public final MotDRSDv2Result result;

    //==============================================================================
    //
    // Constructor(s)
    //
    //==============================================================================

    public McfCallbackMotDrsdv2()
    {
        // The reference is fixed at construction; the values inside are changed in place.
        this.result = new MotDRSDv2Result();
    }

    //----------------------------------------------------------------------
    //
    @Override
    public String toString()
    {
        // Doubles go through Double.toString, so 0.75 prints as 0.75 but 0.0001 prints as 1.0E-4.
        return "{McfCallbackMotDrsdv2:{"
                + "hdr-detected" + this.result.isHdrDetected
                + ",hdr-confidence-dre-nn=" + this.result.hdrConfidence_dre_nn
                + ",hdr-confidence-gmd=" + this.result.hdrConfidence_gmd
                + ",hdr-confidence-lmd=" + this.result.hdrConfidence_lmd
                + ",}";
    }
}
