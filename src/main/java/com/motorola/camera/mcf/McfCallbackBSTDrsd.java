/*
 * Holds a BST DRSD result as three flags and an EV bracket inside a nested DRSDResult, which the
 * outer object creates once and keeps in a final field so callers fill its fields in place;
 * toString prints every field, including the defaults.
 */
package com.motorola.camera.mcf;

import java.util.Arrays;

public final class McfCallbackBSTDrsd
{
    //==============================================================================
    //
    // Subclasses
    //
    //==============================================================================

    /**
     * DRSD result for BST
     */
    public static final class DRSDResult
    {
        public boolean hdrDetected;
        public boolean isOverexposed;
        public boolean isUnderexposed;
        public double[] evBracket;

        public DRSDResult()
        {
            this.hdrDetected    = false;
            this.isOverexposed  = false;
            this.isUnderexposed = false;
            // Starts as an empty array, not null, so toString prints ev-bracket=[] on a fresh
            // result; if a caller sets null, Arrays.toString prints null rather than throwing.
            this.evBracket      = new double[0];
        }
    }

    //==============================================================================
    //
    // Fields
    //
    //==============================================================================

    /**
     * DRSD result
     */
    public final DRSDResult result;

    //==============================================================================
    //
    // Constructor(s)
    //
    //==============================================================================

    public McfCallbackBSTDrsd()
    {
        // The reference can't be replaced after construction, but any holder of this object can
        // change the fields inside it.
        this.result = new DRSDResult();
    }

    //----------------------------------------------------------------------
    //
    @Override
    public String toString()
    {
        return "{McfCallbackBSTDrsd:{"
                + "hdr-detected=" + this.result.hdrDetected
                + ",is-overexposed=" + this.result.isOverexposed
                + ",is-underexposed=" + this.result.isUnderexposed
                + ",ev-bracket=" + Arrays.toString(this.result.evBracket)
                + "}"
                + "}";
    }
}
