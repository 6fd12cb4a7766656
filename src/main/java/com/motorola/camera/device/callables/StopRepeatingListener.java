/*
 * Single callback that StopRepeatingRequestCallable stores on a camera's info.
 */
package com.motorola.camera.device.callables;

public interface StopRepeatingListener
{
    void onStopRepeating();
}
