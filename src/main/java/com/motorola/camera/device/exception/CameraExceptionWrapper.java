/*
 * Holds an exception together with a state key and an integer error code, all fixed at
 * construction and never changed.
 */
package com.motorola.camera.device.exception;

import com.motorola.camera.fsm.camera.StateKey;

public final class CameraExceptionWrapper
{
    public final StateKey mState;
    public final Exception mException;
    public final int mHalErrorCode;

    public CameraExceptionWrapper(final StateKey state, final Exception exception, final int halErrorCode)
    {
        mException = exception;
        mState = state;
        mHalErrorCode = halErrorCode;
    }
}
