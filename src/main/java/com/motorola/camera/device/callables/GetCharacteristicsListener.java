/*
 * Listener type passed to the characteristics query callable.
 */
package com.motorola.camera.device.callables;

public interface GetCharacteristicsListener extends CallableListener {
}
