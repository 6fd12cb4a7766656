/*
 * Holds a BgServiceCompanion created with argument 0 as its result, in a final field, and prints
 * that object's getClassId() value for logs.
 */
package com.motorola.camera.mcf;

import com.motorola.camera.background.service.jms.coprocessor.saveimageService.BgServiceCompanion;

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
    public final BgServiceCompanion result;

    //==============================================================================
    //
    // Constructor
    //
    //==============================================================================
    public McfCallbackBandingDetect()
    {
        this.result = new BgServiceCompanion(0);
    }

    //==============================================================================
    //
    // Overrides
    //
    //==============================================================================
    @Override
    public String toString() {
        // getClassId() is read on each call, so the text follows whatever the result object
        // returns at that moment, placed directly after the banding-detected label.
        return "{McfCallbackBandingDetect:{"
                + "banding-detected" + this.result.getClassId()
                + "}";
    }
}
