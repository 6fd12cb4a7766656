/*
 * Mutable record of one model run, holding model identity, version, status, timestamp and a raw
 * list of results, formatted by toString for logs with the list shown only when it has entries.
 */
package com.motorola.camera.mcf;

import com.motorola.camera.shared.ai.model.McfMlModel;

import java.util.ArrayList;

public final class McfCallbackModelResults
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

    /** Model status */
    public int mStatus;

    /** Timestamp of result (nanoseconds) */
    public long mTimestampNs;

    /** Model results */
    public ArrayList mResults;


    //==============================================================================
    //
    // Constructor
    //
    //==============================================================================
    public McfCallbackModelResults()
    {
        mModel   = McfMlModel.UNDEFINED;
        mStatus  = 0;
        // No results until a caller sets the list; the list is raw, so its elements can be of any
        // type and are printed through their own toString.
        mResults = null;
    }

    //==============================================================================
    //
    // Overrides
    //
    //==============================================================================
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("{McfCallbackModelResults:");
        builder.append("{model=" + mModel.toString());
        builder.append(",version=" + mVersion);
        builder.append(",status=" + mStatus);
        builder.append(",timestamp=" + mTimestampNs);
        // Both null and empty lists are skipped, so a fresh object ends at timestamp=0 with no
        // results key; mModel must be non-null, since mModel.toString() is called directly.
        if (mResults != null && !mResults.isEmpty()) {
            builder.append(",results=" + mResults.toString());
        }
        builder.append("}");

        return builder.toString();
    }
}
