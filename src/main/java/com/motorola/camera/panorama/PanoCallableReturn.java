/*
 * Holds either a result value or an exception; each constructor sets the other field to null.
 */
package com.motorola.camera.panorama;

public final class PanoCallableReturn
{
    public final Object value;
    public final Exception exception;

    public PanoCallableReturn(Object result) {
        value = result;
        exception = null;
    }

    public PanoCallableReturn(Exception error) {
        value = null;
        exception = error;
    }
}
