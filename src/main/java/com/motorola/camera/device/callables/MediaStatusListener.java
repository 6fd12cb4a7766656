package com.motorola.camera.device.callables;

/**
 * Empty marker type. The status kinds live in MediaStatusListener$Status$TYPE.
 */
public interface MediaStatusListener {
}
