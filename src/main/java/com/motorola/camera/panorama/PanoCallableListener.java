/*
 * Callback pair for reporting either a task's result value or its failure.
 */
package com.motorola.camera.panorama;

public abstract interface PanoCallableListener<T>
{
    public abstract void onComplete(T paramObject);

    public abstract void onError(Exception paramException);
}
