/*
 * Checked exception that wraps a RuntimeException as its cause, so code handling checked
 * exceptions can catch it.
 */
package com.motorola.camera.device.exception;

public final class DriveStateUnknownException extends Exception
{
    public DriveStateUnknownException(final RuntimeException runtimeException)
    {
        super(runtimeException);
    }
}
