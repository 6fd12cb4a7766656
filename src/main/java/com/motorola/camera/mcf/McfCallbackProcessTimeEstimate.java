/*
 * Mutable record of a processing time estimate, a timestamp plus frame collection, miscellaneous
 * and total estimates, printed on one line by toString.
 */
package com.motorola.camera.mcf;

public final class McfCallbackProcessTimeEstimate
{
    //==============================================================================
    //
    // Fields
    //
    //==============================================================================

    /** Timestamp */
    public long mTimeStamp;

    /** Frame collection time estimate */
    public int mFrameCollectionTimeEst;

    /** Miscellaneous time estimate */
    public int mMiscTimeEst;

    /** Total time estimate */
    public int mTotalTimeEst;

    //==============================================================================
    //
    // Constructor
    //
    //==============================================================================
    public McfCallbackProcessTimeEstimate()
    {
        // All four start at 0; the total is stored as given and isn't computed from the other two
        // here.
        mTimeStamp = 0;
        mFrameCollectionTimeEst = 0;
        mMiscTimeEst = 0;
        mTotalTimeEst = 0;
    }

    //==============================================================================
    //
    // Overrides
    //
    //==============================================================================

    @Override
    public String toString() {
        // A fresh object prints McfCallbackProcessTimeEstimate: mTimeStamp: 0,
        // mFrameCollectionTimeEst: 0, mMiscTimeEst: 0, mTotalTimeEst: 0, with no enclosing braces.
        return "McfCallbackProcessTimeEstimate: " + "mTimeStamp: " + mTimeStamp
                + ", mFrameCollectionTimeEst: " + mFrameCollectionTimeEst
                + ", mMiscTimeEst: " + mMiscTimeEst
                + ", mTotalTimeEst: " + mTotalTimeEst;
    }
}
