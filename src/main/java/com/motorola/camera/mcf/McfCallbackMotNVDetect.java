/*
 * Holds an NV detection result, an int detection flag plus a DRE prediction and BOD and LLC
 * scores, in a nested mutable result created once and kept final; toString prints all four values
 * for logs.
 */
package com.motorola.camera.mcf;

public final class McfCallbackMotNVDetect
{
    //==============================================================================
    //
    // Subclasses
    //
    //==============================================================================

    /**
     * NV detection result
     */
    public static final class MotNVDetectResult
    {
        /**
         * The flag starts at 0 and the three doubles at 0.0 until a caller fills them; nonzero
         * flag values carry no meaning defined here.
         */
        public int isNVdetected;
        public double nvDetect_dre_prediction;
        public double nvDetect_bod_score;
        public double nvDetect_llc_score;

        public MotNVDetectResult()
        {
            isNVdetected = 0;
            nvDetect_dre_prediction = 0.0;
            nvDetect_bod_score = 0.0;
            nvDetect_llc_score = 0.0;
        }
    }

    //==============================================================================
    //
    // Fields
    //
    //==============================================================================

    /** NV detection result */
    public final MotNVDetectResult result;

    //==============================================================================
    //
    // Constructor(s)
    //
    //==============================================================================

    public McfCallbackMotNVDetect()
    {
        // Fixed reference; callers write the result's fields in place.
        this.result = new MotNVDetectResult();
    }

    //----------------------------------------------------------------------
    //
    @Override
    public String toString()
    {
        // Each double is formatted by Double.toString, so 12.5 prints as 12.5 and 0.00001 as
        // 1.0E-5.
        return "{McfCallbackMotNVDetect:{"
                + "nv-detected" + this.result.isNVdetected
                + ",nv-confidence-dre-prediction=" + this.result.nvDetect_dre_prediction
                + ",nv-confidence-bod=" + this.result.nvDetect_bod_score
                + ",nv-confidence-llc=" + this.result.nvDetect_llc_score
                + ",}";
    }
}
