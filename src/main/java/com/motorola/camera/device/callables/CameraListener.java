/*
 * Marker subtype of CallableListener that the camera callables take as their listener.
 */
package com.motorola.camera.device.callables;

public interface CameraListener<T> extends CallableListener<T> {

}
