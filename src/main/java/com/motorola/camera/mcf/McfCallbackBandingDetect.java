package com.motorola.camera.mcf;

import com.google.android.gms.dynamite.zzh;

public final class McfCallbackBandingDetect
{
    //==============================================================================
    //
    // Fields
    //
    //==============================================================================

    /**
     * Anti-banding result
     */
    public final zzh result;

    //==============================================================================
    //
    // Constructor
    //
    //==============================================================================
    public McfCallbackBandingDetect()
    {
        // The result object is created once here with argument 0 and is never replaced.
        this.result = new zzh(0);
    }

    //==============================================================================
    //
    // Overrides
    //
    //==============================================================================
    @Override
    public String toString() {
        // No "=" follows the label, so the value is glued straight onto the text, as in
        // "banding-detected1".
        return "{McfCallbackBandingDetect:{"
                + "banding-detected" + this.result.$r8$classId
                + "}";
    }
}
