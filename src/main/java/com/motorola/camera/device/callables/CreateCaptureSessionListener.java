package com.motorola.camera.device.callables;

/**
 * Listens for {@link CreateCaptureSessionCallable} callbacks
 */
public abstract class CreateCaptureSessionListener {

}
