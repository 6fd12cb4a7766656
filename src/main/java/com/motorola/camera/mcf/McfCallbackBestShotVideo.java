/*
 * Mutable record of a video capture's start and stop timestamps and its job id, formatted for
 * logs.
 */
package com.motorola.camera.mcf;

import java.util.Locale;

public final class McfCallbackBestShotVideo
{
    //==============================================================================
    //
    // Fields
    //
    //==============================================================================

    /** Video Capture Start timestamp */
    public long videoStartTs = 0;

    /** Video Capture Stop timestamp */
    public long videoStopTs = 0;

    /** Job ID for Video Capture */
    public int jobId = 0;

    //----------------------------------------------------------------------
    //
    @Override
    public String toString()
    {
        // Timestamps print as plain decimal longs; jobId prints as unsigned hex in upper case, so
        // 255 gives jobId=0xFF and -1 gives jobId=0xFFFFFFFF.
        return "{McfCallbackBestShotVideo:{"
                + "vStartTs="+ this.videoStartTs
                + ",vStopTs=" + this.videoStopTs
                + ",jobId=0x" + Integer.toHexString(this.jobId).toUpperCase(Locale.getDefault())
                + "}}";
    }
}
