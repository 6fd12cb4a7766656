package com.motorola.camera.device.callables;

/**
 * Carries either a value or an exception from a callable; each constructor leaves the other field
 * null.
 */
public final class CallableReturn<T> {
    /** The return value. */
    public final T value;
    /** The exception, if there is one. */
    public final Exception exception;

    public CallableReturn(T aValue) {
        this.value = aValue;
        this.exception = null;
    }

    /**
     * Passing a null exception gives the same shape as a null-value success.
     */
    public CallableReturn(Exception aException) {
        this.value = null;
        this.exception = aException;
    }
}
