/*
 * Result receiver for callables: onComplete takes the value and onError takes the failure.
 */
package com.motorola.camera.device.callables;

public interface CallableListener<T> {
    void onComplete(T obj);

    void onError(Exception exc);
}
