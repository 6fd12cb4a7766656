/*
 * Mutable record reporting that a model finished loading, with its identity, version and status,
 * formatted for logs.
 */
package com.motorola.camera.mcf;

import com.motorola.camera.shared.ai.model.McfMlModel;

public final class McfCallbackModelLoadComplete
{
    //==============================================================================
    //
    // Fields
    //
    //==============================================================================

    /** Model identification */
    public McfMlModel mModel;

    /** Model version */
    public String mVersion;

    /** Status of model load */
    public int mStatus;


    //==============================================================================
    //
    // Constructor
    //
    //==============================================================================
    public McfCallbackModelLoadComplete()
    {
        // Defaulting to McfMlModel.UNDEFINED lets toString call mModel.toString() on a fresh
        // object; if a caller assigns null, toString throws NullPointerException. mVersion stays
        // null and prints as null, and mStatus starts at 0.
        this.mModel = McfMlModel.UNDEFINED;
    }

    //==============================================================================
    //
    // Overrides
    //
    //==============================================================================
    @Override
    public String toString() {
        return "{McfCallbackModelLoadComplete:{"
                + "model=" + mModel.toString()
                + ",version=" + mVersion
                + ",status=" + mStatus
                + "}";
    }
}
