/*
 * Checked exception whose message is always "Camera session is not opened"; the integer argument
 * does not affect it.
 */
package com.motorola.camera.device.exception;

public final class CameraNotOpenException extends Exception
{
    public CameraNotOpenException()
    {
        this(0);
    }

    public CameraNotOpenException(final int i)
    {
        super("Camera session is not opened");
    }
}
