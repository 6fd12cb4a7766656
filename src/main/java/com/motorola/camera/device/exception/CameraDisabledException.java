/*
 * Checked exception carrying no message, cause or extra data.
 */
package com.motorola.camera.device.exception;

public final class CameraDisabledException extends Exception {}
